/*
 * Stand-in for the native ID card reader as cn.lansatec.IdCardRecognizer calls it
 * (lansatec.ocr.api.IdCardApi, a JNI library that cannot be had here). Recognition is
 * IdCardOcrContract.recognize (a QR code of key=value lines keyed by the IdCardInfo field names).
 * The licence check stays in force: cwCreateIdCardRecog refuses every licence (no handle, 718).
 */
package lansatec.ocr.api;

import cn.lansatec.IdCardInfo2;
import cn.lansatec.NativeHandle;

/**
 * 身份证识别
 */
public class IdCardApi {

    /** 引擎版本号 */
    private static final String VERSION = "lansatec-idcard-java-standin-1.0";

    private static final IdCardApi INSTANCE = new IdCardApi();

    public static IdCardApi getInstance() {
        return INSTANCE;
    }

    /**
     * 创建句柄。授权一律不通过：句柄保持0，返回718。
     */
    public int cwCreateIdCardRecog(NativeHandle handle, String userId, String packageName, String licence,
                                   String modelDir) {
        return IdCardOcrContract.RECOG_LICENCE_ERR;
    }

    /**
     * 识别身份证，同 IdCardOcrContract.recognize
     */
    public int cwRecogIdCard(NativeHandle handle, byte[] data, int width, int height, int optional, int side,
                             IdCardInfo2 info) {
        return IdCardOcrContract.getInstance().recognize(handle, data, width, height, optional, side, info);
    }

    /**
     * 版本号，追加到 version，返回0
     */
    public int cwGetIdCardVersion(StringBuilder version) {
        version.append(VERSION);
        return IdCardOcrContract.RECOG_OK;
    }

    /**
     * 销毁句柄（不持有状态）；句柄为0返回-1
     */
    public int cwDestroyIdCardRecog(NativeHandle handle) {
        return 0 == handle.getHandle() ? IdCardOcrContract.RECOG_HANDLE_ERR : IdCardOcrContract.RECOG_OK;
    }
}
