/*
 * Stand-in for the native bank card reader as cn.lansatec.BankCardRecognizer calls it
 * (lansatec.ocr.api.BankCardApi, a JNI library that cannot be had here). Recognition is
 * OcrContract.recognize (a QR code of key=value lines keyed by the BankCardInfo field names). The
 * licence check stays in force: cwCreateBankCardRecog refuses every licence (no handle, 718).
 */
package lansatec.ocr.api;

import cn.lansatec.BankCardInfo2;
import cn.lansatec.NativeHandle;

/**
 * 银行卡识别
 */
public class BankCardApi {

    /** 引擎版本号 */
    private static final String VERSION = "lansatec-bankcard-java-standin-1.0";

    private static final BankCardApi INSTANCE = new BankCardApi();

    public static BankCardApi getInstance() {
        return INSTANCE;
    }

    /**
     * 创建句柄。授权一律不通过：句柄保持0，返回718。
     */
    public int cwCreateBankCardRecog(NativeHandle handle, String userId, String packageName, String licence,
                                     String modelDir) {
        return IdCardOcrContract.RECOG_LICENCE_ERR;
    }

    /**
     * 识别银行卡，同 OcrContract.recognize
     */
    public int cwRecogBacnkCard(NativeHandle handle, byte[] data, int width, int height, int optional,
                                BankCardInfo2 info) {
        return OcrContract.getInstance().recognize(handle, data, width, height, optional, info);
    }

    /**
     * 版本号，追加到 version，返回0
     */
    public int cwGetBankVersion(StringBuilder version) {
        version.append(VERSION);
        return IdCardOcrContract.RECOG_OK;
    }

    /**
     * 销毁句柄（不持有状态）；句柄为0返回-1
     */
    public int cwDestroyBankCardRecog(NativeHandle handle) {
        return 0 == handle.getHandle() ? IdCardOcrContract.RECOG_HANDLE_ERR : IdCardOcrContract.RECOG_OK;
    }
}
