package cn.lansatec;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

/**
 * Reports each detection pass with the frame size and the detected faces.
 */
public interface FaceDetectCallback {
    void onFaceDetected(int frameWidth, int frameHeight, int faceCount, FaceInfo[] faces, FaceDetectFrame detectFrame);
}
