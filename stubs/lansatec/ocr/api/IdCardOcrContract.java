/*
 * Stand-in for the native ID card reader entry that cn.lansatec.IdCardRecognizer2 uses
 * (lansatec.ocr.api.IdCardOcrContract, a JNI library that cannot be had here). Reading printed
 * fields is beyond any package at hand, so the stand-in reads a QR code in the card image with
 * com.google.zxing:core; the code's text is key=value lines whose keys are the names of the result
 * fields an app reads from cn.lansatec.sdk.entity.ocr.IdCardInfo (name, gender, race, birth, address,
 * id, authority, validdate1, validdate2). Each value goes into the IdCardInfo2 slot
 * that IdCardInfo's constructor copies that field from (ID_CARD_SLOTS); unknown keys are skipped.
 * Any non-zero handle works (handles come from IdCardApi.cwCreateIdCardRecog, which refuses every
 * licence); a zero handle is an error (-1).
 */
package lansatec.ocr.api;

import cn.lansatec.IdCardInfo2;
import cn.lansatec.NativeHandle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份证识别
 */
public class IdCardOcrContract {

    /** 成功 */
    public static final int RECOG_OK = 0;

    /** 句柄为空 */
    public static final int RECOG_HANDLE_ERR = -1;

    /** 图像中没有可读的二维码 */
    public static final int RECOG_NO_CODE = 1;

    /** 图像数据为空或与宽高不符（需 BGR，w*h*3 字节） */
    public static final int RECOG_FRAME_ERR = 2;

    /** 授权未通过（创建句柄时） */
    public static final int RECOG_LICENCE_ERR = 718;

    /** 二维码的键（应用读取的 IdCardInfo 字段名）→ IdCardInfo 复制该字段所用的 IdCardInfo2 槽 */
    static final Map<String, String> ID_CARD_SLOTS = slots(
            "name", "name", "gender", "sex", "race", "ethnicity", "birth", "birthDate",
            "address", "address", "id", "idNumber", "authority", "issueOffice",
            "validdate1", "validFrom", "validdate2", "validTo");

    private static final IdCardOcrContract INSTANCE = new IdCardOcrContract();

    public static IdCardOcrContract getInstance() {
        return INSTANCE;
    }

    /**
     * 识别身份证。data 为卡片图（BGR，width*height*3 字节），optional 为1时细读（TRY_HARDER），
     * side 为卡面，写入 info.cardSide；二维码文本的每行 key=value 按 ID_CARD_SLOTS 写入 info，
     * 不认识的键略过。读到二维码返回0，读不到返回1，数据不符返回2，句柄为0返回-1。
     */
    public int recognize(NativeHandle handle, byte[] data, int width, int height, int optional, int side,
                         IdCardInfo2 info) {
        if (0 == handle.getHandle()) return RECOG_HANDLE_ERR;
        if (null == data || width <= 0 || height <= 0 || data.length < width * height * 3) return RECOG_FRAME_ERR;
        String text = readCode(data, width, height, 1 == optional);
        if (null == text) return RECOG_NO_CODE;
        info.cardSide = side;
        fill(info, text, ID_CARD_SLOTS);
        return RECOG_OK;
    }

    /**
     * 读取 BGR 图像中的二维码文本；读不到时为null
     */
    static String readCode(byte[] bgr, int width, int height, boolean tryHarder) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0xff000000 | ((bgr[i * 3 + 2] & 0xff) << 16) | ((bgr[i * 3 + 1] & 0xff) << 8) | (bgr[i * 3] & 0xff);
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** 由成对的键和槽名组成对照表 */
    static Map<String, String> slots(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * 把 key=value 行的值写入 target 中对照表给出的公有字符串字段，表中没有的键略过
     */
    static void fill(Object target, String text, Map<String, String> slots) {
        for (String line : text.split("\r?\n")) {
            int eq = line.indexOf('=');
            String slot = eq <= 0 ? null : slots.get(line.substring(0, eq).trim());
            if (null == slot) continue;
            try {
                target.getClass().getField(slot).set(target, line.substring(eq + 1).trim());
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
