/*
 * Stand-in for the native bank card reader entry that cn.lansatec.BankCardRecognizer2 uses
 * (lansatec.ocr.api.OcrContract, a JNI library that cannot be had here). Like IdCardOcrContract
 * it reads a QR code in the card image with com.google.zxing:core; the code's text is key=value
 * lines whose keys are the names of the result fields an app reads from
 * cn.lansatec.sdk.entity.ocr.BankCardInfo (bankName, cardName, cardType, cardNumber). Each value
 * goes into the BankCardInfo2 slot that BankCardInfo's constructor copies that field from
 * (BANK_CARD_SLOTS); unknown keys are skipped. Any non-zero handle works (handles come from
 * BankCardApi.cwCreateBankCardRecog, which refuses every licence); a zero handle is an error (-1).
 */
package lansatec.ocr.api;

import cn.lansatec.BankCardInfo2;
import cn.lansatec.NativeHandle;

import java.util.Map;

/**
 * 银行卡识别
 */
public class OcrContract {

    /** 二维码的键（应用读取的 BankCardInfo 字段名）→ BankCardInfo 复制该字段所用的 BankCardInfo2 槽 */
    static final Map<String, String> BANK_CARD_SLOTS = IdCardOcrContract.slots(
            "bankName", "bankName", "cardName", "validDate", "cardType", "cardType", "cardNumber", "cardNumber");

    private static final OcrContract INSTANCE = new OcrContract();

    public static OcrContract getInstance() {
        return INSTANCE;
    }

    /**
     * 识别银行卡。data 为卡片图（BGR，width*height*3 字节），optional 为1时细读（TRY_HARDER）；
     * 二维码文本的每行 key=value 按 BANK_CARD_SLOTS 写入 info，不认识的键略过。
     * 读到二维码返回0，读不到返回1，数据不符返回2，句柄为0返回-1。
     */
    public int recognize(NativeHandle handle, byte[] data, int width, int height, int optional, BankCardInfo2 info) {
        if (0 == handle.getHandle()) return IdCardOcrContract.RECOG_HANDLE_ERR;
        if (null == data || width <= 0 || height <= 0 || data.length < width * height * 3) {
            return IdCardOcrContract.RECOG_FRAME_ERR;
        }
        String text = IdCardOcrContract.readCode(data, width, height, 1 == optional);
        if (null == text) return IdCardOcrContract.RECOG_NO_CODE;
        IdCardOcrContract.fill(info, text, BANK_CARD_SLOTS);
        return IdCardOcrContract.RECOG_OK;
    }
}
