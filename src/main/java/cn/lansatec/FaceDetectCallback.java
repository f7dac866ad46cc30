package cn.lansatec;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

/**
 * Reports each detection pass with the next-stage flag, the error code and the detected faces.
 */
public interface FaceDetectCallback {
    void onFaceDetected(int toNextStage, int errCode, int faceCount, FaceInfo[] faces, FaceDetectFrame detectFrame);
}
