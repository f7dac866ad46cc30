/*
 * Stand-in for the native card capture engine entry that cn.lansatec.WorkCardFrontProcessor uses
 * (lansatec.ocr.api.OcrResourceContract, a JNI library that cannot be had here). It does the work
 * in Java from the input: the card is the bounding box of the bright pixels (luminance >= 128)
 * inside the recognition rectangle; out go the card crop as BGR with its width and height, and
 * the score, the share of the rectangle that the card covers. Frame formats: 0 grey, 1 BGR,
 * 2 BGRA, 3-5 YUV 4:2:0 (3 I420, 4 NV21 as OcrPresenter passes the camera's NV21 frames, 5 NV12;
 * the first w*h bytes are the luminance), 6 JPEG.
 * Any non-zero handle works (handles come from CardCaptureApi.cwCreateHandle, which refuses every
 * licence); a zero handle is an error (-1).
 */
package lansatec.ocr.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lansatec.CaptureMode;
import cn.lansatec.CardOutput;
import cn.lansatec.IntHolder2;
import cn.lansatec.NativeHandle;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 卡片检测
 */
public class OcrResourceContract {

    /** 成功 */
    public static final int CARD_OK = 0;

    /** 句柄为空 */
    public static final int CARD_HANDLE_ERR = -1;

    /** 识别框内没有卡片 */
    public static final int CARD_NOT_FOUND = 1;

    /** 图像数据为空、与格式和宽高不符或无法解码 */
    public static final int CARD_FRAME_ERR = 2;

    /** 授权未通过（创建句柄时） */
    public static final int CARD_LICENCE_ERR = 718;

    /** 亮度不低于此值的像素属于卡片 */
    private static final int CARD_LUMA = 128;

    private static final OcrResourceContract INSTANCE = new OcrResourceContract();

    /** 句柄对应的抓拍模式 */
    private final Map<Long, Integer> modes = new ConcurrentHashMap<>();

    public static OcrResourceContract getInstance() {
        return INSTANCE;
    }

    /**
     * 设置抓拍模式（卡面），按句柄保存
     */
    public int setMode(NativeHandle handle, CaptureMode mode) {
        if (0 == handle.getHandle()) return CARD_HANDLE_ERR;
        modes.put(handle.getHandle(), mode.getValue());
        return CARD_OK;
    }

    /** 忘掉句柄（CardCaptureApi.cwDestroyHandle） */
    void forget(long handle) {
        modes.remove(handle);
    }

    /**
     * 检测卡片。识别框为 left、top、right、bottom（right、bottom 不含），裁到帧内，为空时取整帧。
     * 有卡片时返回0：cardImage 写入卡片裁剪图（BGR），cardWidth、cardHeight 为其宽高，
     * out.score 为卡片面积占识别框的比例；人脸图不产出（faceImage 为空，宽高为0）。
     * 没有卡片返回1，数据不符返回2，句柄为0返回-1。
     */
    public int detect(NativeHandle handle, byte[] data, int width, int height, int format,
                      int left, int top, int right, int bottom,
                      ByteArrayOutputStream cardImage, IntHolder2 cardWidth, IntHolder2 cardHeight, CardOutput out,
                      ByteArrayOutputStream faceImage, IntHolder2 faceWidth, IntHolder2 faceHeight) {
        if (0 == handle.getHandle()) return CARD_HANDLE_ERR;
        out.score = 0;
        faceWidth.setValue(0);
        faceHeight.setValue(0);
        if (null == data) return CARD_FRAME_ERR;
        int[] argb;
        int[] luma;
        if (6 == format) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (null == bitmap) return CARD_FRAME_ERR;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            bitmap.recycle();
        } else {
            argb = toArgb(data, width, height, format);
            if (null == argb) return CARD_FRAME_ERR;
        }
        luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            // YUV的前w*h字节即亮度
            luma[i] = (3 <= format && format <= 5) ? data[i] & 0xff
                    : (299 * ((argb[i] >> 16) & 0xff) + 587 * ((argb[i] >> 8) & 0xff) + 114 * (argb[i] & 0xff)) / 1000;
        }

        int rectLeft = Math.max(0, left);
        int rectTop = Math.max(0, top);
        int rectRight = Math.min(width, right);
        int rectBottom = Math.min(height, bottom);
        if (rectRight <= rectLeft || rectBottom <= rectTop) {
            rectLeft = 0;
            rectTop = 0;
            rectRight = width;
            rectBottom = height;
        }

        int cardLeft = rectRight;
        int cardTop = rectBottom;
        int cardRight = -1;
        int cardBottom = -1;
        for (int y = rectTop; y < rectBottom; y++) {
            for (int x = rectLeft; x < rectRight; x++) {
                if (luma[y * width + x] >= CARD_LUMA) {
                    if (x < cardLeft) cardLeft = x;
                    if (x > cardRight) cardRight = x;
                    if (y < cardTop) cardTop = y;
                    if (y > cardBottom) cardBottom = y;
                }
            }
        }
        if (cardRight < 0) return CARD_NOT_FOUND;

        int w = cardRight - cardLeft + 1;
        int h = cardBottom - cardTop + 1;
        byte[] bgr = new byte[w * h * 3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = argb[(cardTop + y) * width + cardLeft + x];
                int i = (y * w + x) * 3;
                bgr[i] = (byte) color;
                bgr[i + 1] = (byte) (color >> 8);
                bgr[i + 2] = (byte) (color >> 16);
            }
        }
        cardImage.write(bgr, 0, bgr.length);
        cardWidth.setValue(w);
        cardHeight.setValue(h);
        out.score = (float) (w * h) / ((rectRight - rectLeft) * (rectBottom - rectTop));
        return CARD_OK;
    }

    /**
     * 格式0-5的像素颜色（ARGB）；数据与格式、宽高不符时为null
     */
    private static int[] toArgb(byte[] data, int width, int height, int format) {
        if (width <= 0 || height <= 0) return null;
        int count = width * height;
        int[] need = {count, count * 3, count * 4, count * 3 / 2, count * 3 / 2, count * 3 / 2};
        if (format < 0 || format >= need.length || data.length < need[format]) return null;
        int[] argb = new int[count];
        int cw = width / 2;
        int ch = height / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                switch (format) {
                    case 0:
                        argb[i] = rgb(data[i] & 0xff, data[i] & 0xff, data[i] & 0xff);
                        break;
                    case 1:
                        argb[i] = rgb(data[i * 3 + 2] & 0xff, data[i * 3 + 1] & 0xff, data[i * 3] & 0xff);
                        break;
                    case 2:
                        argb[i] = rgb(data[i * 4 + 2] & 0xff, data[i * 4 + 1] & 0xff, data[i * 4] & 0xff);
                        break;
                    default:
                        // 3 为 I420（U、V平面），4 为 NV21（VU交错），5 为 NV12（UV交错）
                        int u = 128;
                        int v = 128;
                        if (cw > 0 && ch > 0) {
                            int cx = Math.min(x / 2, cw - 1);
                            int cy = Math.min(y / 2, ch - 1);
                            if (3 == format) {
                                u = data[count + cy * cw + cx] & 0xff;
                                v = data[count + cw * ch + cy * cw + cx] & 0xff;
                            } else {
                                int c = count + cy * cw * 2 + cx * 2;
                                u = data[4 == format ? c + 1 : c] & 0xff;
                                v = data[4 == format ? c : c + 1] & 0xff;
                            }
                        }
                        float l = 1.164f * Math.max(0, (data[i] & 0xff) - 16);
                        argb[i] = rgb(clamp(l + 1.596f * (v - 128)),
                                clamp(l - 0.813f * (v - 128) - 0.391f * (u - 128)),
                                clamp(l + 2.018f * (u - 128)));
                        break;
                }
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int rgb(int r, int g, int b) {
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
