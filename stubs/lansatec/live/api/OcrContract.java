/*
 * Stand-in for the native face engine entry that cn.lansatec.libproject.sdk.FaceClipSdk uses
 * (lansatec.live.api.OcrContract, a JNI library that cannot be had here). It is the same engine
 * as LiveApi under other names: detect is LiveApi.cwFaceDetectTrack, setParam is
 * LiveApi.cwSetParam, releaseHandle is LiveApi.cwDestroyHandle (a handle shares its session
 * between the two). The licence check stays in force: createHandle refuses every licence
 * (no handle, 718).
 */
package lansatec.live.api;

import cn.lansatec.CheckFrame;
import cn.lansatec.FloatParam;
import cn.lansatec.IntHolder;
import cn.lansatec.LiveData;
import lansatec.live.define.CwFaceErrcode;

/**
 * 人脸检测引擎（抠图用）
 */
public class OcrContract {

    private static final OcrContract INSTANCE = new OcrContract();

    public static OcrContract getIntrance() {
        return INSTANCE;
    }

    /**
     * 创建句柄。授权一律不通过：返回0（无句柄），错误码718。
     */
    public long createHandle(CwFaceErrcode error, int type, String userId, String packageName, String licence,
                             String detectModelPath, String keyPtDetectModelPath, String keyPtTrackModelPath,
                             String qualityModelPath, String livenessModelPath) {
        error.setValue(CwFaceErrcode.CW_FACE_LICENCE_ERR);
        return 0;
    }

    /**
     * 设置参数，同 LiveApi.cwSetParam
     */
    public CwFaceErrcode setParam(long handle, String param, FloatParam value) {
        return LiveApi.getInstance().cwSetParam(handle, param, value);
    }

    /**
     * 检测，同 LiveApi.cwFaceDetectTrack
     */
    public CwFaceErrcode detect(long handle, CheckFrame frame, LiveData[] out, int maxNum,
                                IntHolder faceNum, IntHolder statusCode, int ops) {
        return LiveApi.getInstance().cwFaceDetectTrack(handle, frame, out, maxNum, faceNum, statusCode, ops);
    }

    /**
     * 释放句柄，同 LiveApi.cwDestroyHandle
     */
    public int releaseHandle(long handle) {
        return LiveApi.getInstance().cwDestroyHandle(handle);
    }
}
