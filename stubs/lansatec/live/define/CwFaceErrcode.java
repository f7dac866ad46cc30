/*
 * Stand-in for the error-code holder of the native face engine (lansatec.live.define.CwFaceErrcode),
 * which cannot be had here. It carries one int code; the constants are the codes that
 * cn.lansatec.FaceDetector reports itself (20000, 20001, 20009), the licence refusal that the
 * screens single out (718), and the few the stand-in engine adds.
 */
package lansatec.live.define;

import java.io.Serializable;

/**
 * 人脸引擎错误码
 */
public class CwFaceErrcode implements Serializable {

    /** 成功 */
    public static final int CW_FACE_OK = 0;

    /** 授权未通过（创建句柄时） */
    public static final int CW_FACE_LICENCE_ERR = 718;

    /** 图像数据为空 */
    public static final int CW_FACE_EMPTY_FRAME_ERR = 20000;

    /** 图像数据与格式、宽高不符（或无法解码） */
    public static final int CW_FACE_FRAME_ERR = 20001;

    /** 图像中没有人脸 */
    public static final int CW_FACE_NO_FACE = 20002;

    /** 参数名为空或参数未设置 */
    public static final int CW_FACE_PARAM_ERR = 20003;

    /** 本次会话还没有最佳人脸 */
    public static final int CW_FACE_NO_BEST_FACE = 20004;

    /** 句柄为空 */
    public static final int CW_FACE_HANDLE_ERR = 20009;

    private int value;

    public CwFaceErrcode() {
        this.value = CW_FACE_OK;
    }

    public CwFaceErrcode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
