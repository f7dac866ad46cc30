/*
 * Stand-in for the native card capture engine as cn.lansatec.CardCapture calls it
 * (lansatec.ocr.api.CardCaptureApi, a JNI library that cannot be had here). The capture is
 * OcrResourceContract.detect over the whole frame (CardCapture passes no recognition rectangle).
 * The licence check stays in force: cwCreateHandle refuses every licence (no handle, 718).
 */
package lansatec.ocr.api;

import cn.lansatec.CaptureMode;
import cn.lansatec.CardOutput;
import cn.lansatec.IntHolder2;
import cn.lansatec.NativeHandle;

import java.io.ByteArrayOutputStream;

/**
 * 卡片抓拍
 */
public class CardCaptureApi {

    /** 引擎版本号 */
    private static final String VERSION = "lansatec-card-capture-java-standin-1.0";

    private static final CardCaptureApi INSTANCE = new CardCaptureApi();

    public static CardCaptureApi getInstance() {
        return INSTANCE;
    }

    /**
     * 创建句柄。授权一律不通过：句柄保持0，返回718。
     */
    public int cwCreateHandle(NativeHandle handle, String userId, String packageName, String licence, String modelDir) {
        return OcrResourceContract.CARD_LICENCE_ERR;
    }

    /**
     * 设置抓拍模式，同 OcrResourceContract.setMode
     */
    public int cwSetCardMode(NativeHandle handle, CaptureMode mode) {
        return OcrResourceContract.getInstance().setMode(handle, mode);
    }

    /**
     * 抓拍卡片：整帧作识别框的 OcrResourceContract.detect。cardImage 为卡片裁剪图（BGR），
     * cardWidth、cardHeight 为其宽高，out.score 为卡片面积占整帧的比例；条带图不产出。
     * 角度、镜像、ops、oldMode 不参与检测。
     */
    public int cwCaptureCard(NativeHandle handle, byte[] data, int width, int height, int format,
                             int angle, int mirror, int ops, int oldMode,
                             ByteArrayOutputStream cardImage, IntHolder2 cardWidth, IntHolder2 cardHeight, CardOutput out,
                             ByteArrayOutputStream stripeImage, IntHolder2 stripeWidth, IntHolder2 stripeHeight) {
        return OcrResourceContract.getInstance().detect(handle, data, width, height, format, 0, 0, width, height,
                cardImage, cardWidth, cardHeight, out, stripeImage, stripeWidth, stripeHeight);
    }

    /**
     * 版本号，追加到 version，返回0
     */
    public int cwGetVersion(StringBuilder version) {
        version.append(VERSION);
        return OcrResourceContract.CARD_OK;
    }

    /**
     * 销毁句柄：忘掉它的抓拍模式
     */
    public int cwDestroyHandle(NativeHandle handle) {
        if (0 == handle.getHandle()) return OcrResourceContract.CARD_HANDLE_ERR;
        OcrResourceContract.getInstance().forget(handle.getHandle());
        return OcrResourceContract.CARD_OK;
    }
}
