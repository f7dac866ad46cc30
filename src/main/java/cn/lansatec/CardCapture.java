/*
 * Wraps one native card-capture engine. init copies the card_capture_models folder from the
 * assets, frees any earlier handle while keeping the listener, and creates a new handle.
 * captureCard runs one camera frame through the engine and, on success, packs the cropped card
 * image, its size, and a stripe image with its size into a CardInfo. Errors go to the
 * ResultCallback with category 2.
 */
package cn.lansatec;

import android.content.Context;

import lansatec.ocr.api.CardCaptureApi;

import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 卡片抓拍
 */
public class CardCapture {

    /** 模型路径 */
    public static final String CARD_MODEL_DIR = "card_capture_models";

    /**
     * Returned by init when creation succeeds with a 0 handle, and used as the error code when no
     * handle exists.
     */
    private static final int DEFAULT_HANDLE = -1;

    /** native handle */
    private volatile long handle;

    /**
     * 异常回调
     */
    private ResultCallback listener;

    private void notifyError(int errCode, String method, String param) {
        if (null != listener) listener.onResult(2, errCode, method, param);
    }

    /**
     * 初始化
     * @param context 上下文
     * @param userId  用户标识
     * @param licence 授权信息
     * @return 错误码
     */
    public int init(Context context, String userId, String licence) {
        String newCardModelPath = context.getFilesDir().getAbsolutePath() + File.separator;
        AssetsUtil.copyAsset(context, CARD_MODEL_DIR, newCardModelPath);

        //销毁之前的旧handle
        if (0 != handle) {
            // destroy clears the listener, so it is set again for this init and later errors.
            ResultCallback callback = listener;
            destroy();
            setListener(callback);
        }

        NativeHandle hCardCapture = new NativeHandle();
        int errCode = CardCaptureApi.getInstance().cwCreateHandle(hCardCapture, userId, context.getPackageName(), licence,
                newCardModelPath + CARD_MODEL_DIR);
        if (errCode != 0){
            notifyError(errCode, "cwCreateHandle", "cwCreateHandle");
            return errCode;
        }
        handle = hCardCapture.getHandle();
        return 0 == handle ? DEFAULT_HANDLE : 0;
    }

    /**
     * The handle argument is used, not the field; the capture mode is set on that handle on every
     * call before capturing.
     */
    public CardInfo captureCard(long handle, byte[] data, int w, int h, int format,
                                int iAngle, int iMirror, int ops, int oldMode, int mode){
        if (0 == handle) {
            notifyError(DEFAULT_HANDLE, "cwCaptureCard", "NULL");
            return null;
        }
        NativeHandle hCardCapture = new NativeHandle();
        hCardCapture.setHandle(handle);
        CardCaptureApi.getInstance().cwSetCardMode(hCardCapture, new CaptureMode(mode));

        CardOutput cardOut = new CardOutput();
        // The engine fills these output streams and holders with the card image and its size and
        // the stripe image and its size.
        ByteArrayOutputStream cardImage = new ByteArrayOutputStream();
        IntHolder2 cardWidth = new IntHolder2();
        IntHolder2 cardHeight = new IntHolder2();
        ByteArrayOutputStream cardStripeImage = new ByteArrayOutputStream();
        IntHolder2 cardStripeWidth = new IntHolder2();
        IntHolder2 cardStripeHeight = new IntHolder2();

        // Stays -1 if cwCaptureCard throws, so a thrown exception also leads to a null result.
        int result = -1;
        try {
            result = CardCaptureApi.getInstance().cwCaptureCard(hCardCapture, data, w, h, format, iAngle, iMirror,
                    ops, oldMode, cardImage, cardWidth, cardHeight, cardOut, cardStripeImage, cardStripeWidth,
                    cardStripeHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (0 == result) {
            // mode and the 0 result code are stored in the CardInfo along with the outputs.
            return new CardInfo(mode, result, cardOut.getValue(), cardImage.toByteArray(), cardWidth.getValue(), cardHeight.getValue(),
                    cardStripeImage.toByteArray(), cardStripeWidth.getValue(), cardStripeHeight.getValue());
        }else {
            return null;
        }
    }

    /**
     * 获取LIB版本号
     * @return 版本号
     */
    public String getVersion() {
        StringBuilder version = new StringBuilder();
        // The native status is ignored, so a failure returns whatever the builder holds, possibly
        // an empty string.
        CardCaptureApi.getInstance().cwGetVersion(version);
        return version.toString();
    }

    /**
     * 设置处理监听
     *
     * @param listener 监听回调接口
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 释放资源
     */
    public boolean destroy() {
        if (0 == handle) {
            notifyError(DEFAULT_HANDLE, "cwDestroyHandle", "NULL");
            return false;
        }
        NativeHandle hCardCapture = new NativeHandle();
        hCardCapture.setHandle(handle);
        boolean result = 0 == CardCaptureApi.getInstance().cwDestroyHandle(hCardCapture);

        // handle and listener are cleared even when native destroy fails, and false is returned
        // then.
        handle = 0;
        setListener(null);
        return result;
    }

    public final long getHandle() {
        return handle;
    }

}
