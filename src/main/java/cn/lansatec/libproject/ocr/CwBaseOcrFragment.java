/*
 * Base fragment for card OCR that connects a camera view to an OCR presenter and turns presenter
 * callbacks into UI work on the main thread. Opening the camera registers cameraCallback, whose
 * onCameraOpened starts capture and whose onPreviewFrame pushes each frame, cropped to
 * getRecogRect(), to the presenter. The presenter reports capture status, captured cards and
 * recognition results back through the OcrView methods, which post messages to mainHandler.
 * setOcrConfig and setPresenter must be called before onCreateView, which reads both and starts
 * SDK initialization on a worker thread. Subclasses supply the recognition rectangle and rotation
 * flag and may override the empty UI hooks.
 */
package cn.lansatec.libproject.ocr;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.MainHandler;
import cn.lansatec.libproject.VersionUtil;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.PermissionUtil;
import cn.lansatec.util.ThreadManager;
import cn.lansatec.util.UiUtil;
import cn.lansatec.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

public abstract class CwBaseOcrFragment extends CwBaseFragment implements OcrContract.OcrView {
    /**
     * 显示离线识别进度
     */
    private static final int MESSAGE_SHOW_RECOG_PROGRESS = 1000;
    /**
     * 关闭离线识别进度
     */
    private static final int MESSAGE_DISMISS_RECOG_PROGRESS = 1001;
    /**
     * 离线识别失败
     */
    private static final int MESSAGE_RECOG_FAIL = 1002;
    /**
     * OCR SDK初始化失败
     */
    private static final int MESSAGE_INIT_FAIL = 1003;
    /**
     * 抓拍状态
     */
    private static final int MESSAGE_CAPTURE_STATUS = 1004;
    /**
     * Set by onRecogBegin and read by both recognition callbacks to work out how long the progress
     * indicator has already been shown.
     */
    private long offlineStartRecogTime;
    /**
     * Last status forwarded to the tips view; starts at 0, so an initial status of 0 is never
     * forwarded by onCaptureStatus.
     */
    private int lastCaptureStatus;
    private long lastTipsTime;
    protected OcrContract.Presenter mPresenter;
    protected CwOcrConfig mConfig;
    protected boolean isIdCardOcr;//是否是身份证识别
    protected CwCameraView cwCameraView;
    /**
     * Every presenter callback is routed through this handler, so the UI hooks run on the main
     * thread. Message codes it does not handle are passed to dispatchHandleMessage.
     */
    protected MainHandler mainHandler = new MainHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_RECOG_PROGRESS:
                    showRecogProgrss();
                    break;
                case MESSAGE_DISMISS_RECOG_PROGRESS:
                    disMissRecogProgress();
                    // Progress is hidden first, then onRecogSuccess decides whether the hosting
                    // activity closes.
                    boolean isFinished = onRecogSuccess();//是否结束识别界面
                    if (isFinished) {
                        finishActivity();
                    }
                    break;
                case MESSAGE_RECOG_FAIL:
                    onRecogFail();
                    break;
                case MESSAGE_CAPTURE_STATUS:
                    adjustTipsView(msg.arg1);
                    break;
                case MESSAGE_INIT_FAIL:
                    onInitFail(msg.arg1);
                    break;
                default:
                    return dispatchHandleMessage(msg);
            }
            // Handled messages also return false, matching the result of the default
            // dispatchHandleMessage.
            return false;
        }
    });
    /**
     * Starts at 0x0 so the first camera open with a real resolution always calls
     * adjustPreviewView; after that it runs again only when the resolution changes.
     */
    private Size size = new Size(0, 0);
    /**
     * 相机回调
     */
    protected CwCameraView.Callback cameraCallback = new CwCameraView.Callback() {
        @Override
        public void onCameraClosed(CwCameraView cameraView) {
            super.onCameraClosed(cameraView);
            // Capture stops whenever the camera closes, so no frames are pushed to a stopped
            // camera.
            mPresenter.stopCapture();                                          //停止抓拍
            LoggerUtil.i("CwBaseOcrFragment.onCameraOpened:停止抓拍");
        }

        @Override
        public void onCameraOpened(CwCameraView cameraView) {
            super.onCameraOpened(cameraView);
            if (!size.equals(cameraView.getResolutionSize())) {
                size = cameraView.getResolutionSize();
                int orientation = getResources().getConfiguration().orientation;
                adjustPreviewView(size, UiUtil.getScreenSize(getContext()), orientation);
            }
            // Capture starts only after the preview size has been applied, so the recognition
            // rectangle matches the new layout.
            mPresenter.startCapture();                                          //开始抓拍
            LoggerUtil.i("CwBaseOcrFragment.onCameraOpened:开始抓拍");
        }

        @Override
        public void onPreviewFrame(CwCameraView cameraView, byte[] bytes, int width, int height, int previewFormat, int angle, int mirror) {
            super.onPreviewFrame(cameraView, bytes, width, height, previewFormat, angle, mirror);
            LoggerUtil.i("CameraPreiview123: angle = " + angle + ", mirror = " + mirror);
            Rect recogRect = getRecogRect();
            // An empty recognition area means the layout is not ready yet, so the frame is dropped
            // instead of being pushed.
            if (recogRect.isEmpty()) {
                return;
            }
            // The rotation flag is read again for every frame, so a subclass can change it while
            // capture is running.
            mPresenter.setRotate90(isNeedRotate90());
            mPresenter.pushFrame(bytes, width, height, previewFormat, recogRect.left, recogRect.top, recogRect.right, recogRect.bottom);
        }
    };

    /**
     * Compresses the bitmap to JPEG at quality 95, then lowers the quality by 15 and compresses
     * again while the size in whole KB is over 512. For example, 600 KB at 95 retries at 80; if
     * that gives 400 KB, the loop stops.
     */
    private byte[] bitmapToBinary(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 95;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] jpegData = baos.toByteArray();
        while (jpegData.length / 1024 > 512) {
            baos.reset();
            quality -= 15;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            jpegData = baos.toByteArray();
        }
        return jpegData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Card types 0 and 1 count as ID-card recognition; resetCardCapture applies the same rule
        // when the type changes.
        isIdCardOcr = (mConfig.getCardType() == 0 || mConfig.getCardType() == 1);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // initSdk runs off the main thread; a non-zero result is sent to mainHandler and
                // handled in onInitFail.
                int errorCode = mPresenter.initSdk();
                if (errorCode != 0) {
                    mainHandler.obtainMessage(MESSAGE_INIT_FAIL, errorCode, 0).sendToTarget();
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setOcrConfig(CwOcrConfig config) {
        // Keeps the config that later decides the card type, online or offline handling, the save
        // directory and the result callbacks.
        this.mConfig = Util.checkNotNull(config);
        LoggerUtil.i("CwBaseOcrFragment.setOcrConfig: ocr config = " + config.toString());
    }

    @Override
    public void setPresenter(OcrContract.Presenter presenter) {
        mPresenter = Util.checkNotNull(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause closes it.
        openCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The SDK is released on a worker thread, matching how onCreateView initializes
                // it.
                mPresenter.releaseSdk();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
        // Drops every pending message and runnable, including the delayed focus, progress and
        // failure messages, so none runs while paused.
        mainHandler.removeCallbacksAndMessages(null);
    }

    protected boolean dispatchHandleMessage(Message msg) {
        return false;
    }

    /**
     * 调整预览视图
     * @param cameraSize 相机输出尺寸
     * @param screen 当前模式下屏幕尺寸
     * @param orientation 屏幕方向
     */
    protected void adjustPreviewView(Size cameraSize, Point screen, int orientation) {

    }

    private void onInitFail(int errorCode) {
        // Error code 718 is kept as it is, and any other code is reported as -701.
        LoggerUtil.e("CwBaseOcrFragment.onCreateView SDK初始化失败:" + (errorCode == 718 ? 718 : -701));
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        // The failure goes to the callback from Builder's global config, not to mConfig.
        if (Builder.getCwOcrConfig().getCardCaptureCallback() != null) {
            Builder.getCwOcrConfig().getCardCaptureCallback().onCaptureFail(errorCode == 718 ? 718 : -701);
        }
    }

    protected void adjustTipsView(int status) {

    }

    protected abstract boolean isNeedRotate90();

    /**
     * 获取识别区域
     * @return 识别区域
     */
    protected abstract Rect getRecogRect();

    protected void showRecogProgrss() {
    }

    protected void disMissRecogProgress() {
    }

    protected void onRecogFail() {
    }

    protected boolean onRecogSuccess() {
        return true;//默认识别成功后结束
    }

    protected final void closeCamera() {
        // Camera work happens only when camera permission is granted; otherwise nothing is done.
        if (PermissionUtil.checkPremissions(getContext(), Manifest.permission.CAMERA)) {
            LoggerUtil.d("CwBaseOcrFragment.closeCamera：关闭相机");
            // Removing the callback before stopping means onCameraClosed is not delivered for this
            // stop.
            cwCameraView.removeCallback(cameraCallback);
            cwCameraView.stop();             //关闭相机
        }
    }

    protected final void openCamera() {
        if (PermissionUtil.checkPremissions(getContext(), Manifest.permission.CAMERA)) {
            LoggerUtil.d("CwBaseOcrFragment.openCamera：打开相机");
            // The callback is added before start so that onCameraOpened reaches it and capture
            // begins.
            cwCameraView.addCallback(cameraCallback);
            cwCameraView.start();            //打开相机
            // Focus is requested 1500 ms after start through mainHandler, so onPause cancels it if
            // it has not run yet.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cwCameraView.focus();
                }
            }, 1500);
        }
    }

    /**
     * 抓拍状态通知
     * @param status 抓拍状态
     */
    @Override
    public void onCaptureStatus(int status) {
        // A status is forwarded only if it differs from the last forwarded one and at least 1000
        // ms have passed since then. For example, status 2 at 0 ms is sent, status 3 at 500 ms is
        // dropped, and lastCaptureStatus stays 2.
        if (lastCaptureStatus != status) {                                               //防止状态刷新太快
            if (System.currentTimeMillis() - lastTipsTime >= 1000) {
                LoggerUtil.i("CwBaseOcrFragment.onCaptureStatus:抓拍状态：" + status);
                lastCaptureStatus = status;
                lastTipsTime = System.currentTimeMillis();
                mainHandler.obtainMessage(MESSAGE_CAPTURE_STATUS, status, 0).sendToTarget();
            }
        }
    }

    /**
     * 卡片抓拍回调
     * @param cardInfo 卡片信息
     * @return 是否处理了抓拍结果
     */
    @Override
    public boolean onCardCapture(CardInfo cardInfo) {
        if (cardInfo == null) {
            return false;
        }
        // Sends status 0 straight to the tips view, skipping the throttle and leaving
        // lastCaptureStatus unchanged.
        mainHandler.obtainMessage(MESSAGE_CAPTURE_STATUS, 0, 0).sendToTarget();
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        LoggerUtil.i("CwBaseOcrFragment.onCardCapture:抓拍成功：");
        // Only in online mode is the card image encoded, the activity finished and the capture
        // callback called; the method still returns true for any non-null card when the activity
        // exists.
        if (mConfig.isOnlineRecog()) {
            Bitmap bmp = ImgUtil.byteArrayBGRToBitmap(cardInfo.getCardData(), cardInfo.getCardWidth(), cardInfo.getCardHeight());
            // The BGR card data is converted to a bitmap and stored on the card as JPEG bytes, no
            // larger than bitmapToBinary allows.
            cardInfo.setJpgData(bitmapToBinary(bmp));
            if (onRecogSuccess()) {
                activity.finish();
            }
            if (mConfig.getCardCaptureCallback() != null) {
                mConfig.getCardCaptureCallback().onCardCaptureCallback(cardInfo, saveOutImage(bmp, String.format(Locale.CHINA, "CardCapture_%d.jpg", cardInfo.getCardType())));
            }
        }
        return true;
    }

    /**
     * 输出的底图保存
     * @param bmp 卡片图像
     * @param fileName 文件名称
     */
    private String saveOutImage(Bitmap bmp, String fileName) {
        // Returns an empty path when no save directory is set or it cannot be created; callbacks
        // then get an empty string instead of a file path.
        if (TextUtils.isEmpty(mConfig.getSaveRecogImage())) {
            return "";
        }
        File saveFile = new File(mConfig.getSaveRecogImage());
        if (!saveFile.exists()) {
            if (!saveFile.mkdirs()) {
                return "";
            }
        }
        String imgPath = mConfig.getSaveRecogImage() + File.separator + fileName;
        // The saved file is written at quality 100, separate from the compressed bytes stored on
        // the result.
        ImgUtil.saveJPGE_After(bmp, imgPath, 100);
        return imgPath;
    }

    /**
     * 设置OCR SDK刷卡抓拍类型
     * @param type 卡片类型
     */
    protected final void resetCardCapture(int type) {
        if (getActivity() == null) {
            return;
        }
        // The ID-card flag is updated for the new type using the same rule as onCreateView.
        isIdCardOcr = (type == 0 || type == 1);
        // Capture stops before the type changes and starts again afterwards, so the presenter
        // never captures while the type is being switched.
        mPresenter.stopCapture();                                                                        //这里要先停止刷卡抓拍
        mConfig.cardType(type);
        mPresenter.setCardType(type);
        mPresenter.startCapture();
        LoggerUtil.i("CwBaseOcrFragment.resetCardCapture:重置抓拍类型：" + type);
    }

    @Override
    public void onRecogBegin() {
        offlineStartRecogTime = System.currentTimeMillis(); //记录开始离线识别的时间
        // Shows progress through the handler, which is later hidden by
        // MESSAGE_DISMISS_RECOG_PROGRESS.
        mainHandler.sendEmptyMessage(MESSAGE_SHOW_RECOG_PROGRESS);
        LoggerUtil.i("CwBaseOcrFragment.onRecogBegin:开始离线识别：" + offlineStartRecogTime);
    }

    @Override
    public boolean onIdCardRecog(CardInfo cardInfo, IdCardInfo idCardInfo) {
        // A null result, or type 0 with an empty ID, counts as failure; onRecogFail runs 1000 ms
        // later.
        if (idCardInfo == null || (idCardInfo.getCardType() == 0 && TextUtils.isEmpty(idCardInfo.getId()))) {
            Message message = mainHandler.obtainMessage(MESSAGE_RECOG_FAIL);
            mainHandler.sendMessageDelayed(message, 1000);
            return false;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        String imgPath = "";
        if (cardInfo.getCardData() != null) {
            Bitmap bmp = ImgUtil.byteArrayBGRToBitmap(cardInfo.getCardData(),
                    cardInfo.getCardWidth(), cardInfo.getCardHeight());
            idCardInfo.setJpgData(bitmapToBinary(bmp));                                //将图像压缩为jpg二进制数组
            imgPath = saveOutImage(bmp, "IdCard.jpg");
            // The bitmap is recycled only after both the JPEG bytes and the saved file have been
            // produced from it.
            bmp.recycle();
        }
        long delayMillis = 0;
        if (VersionUtil.isLRCULVersion()) { //如果是LRCUL版本
            // Keeps progress visible for at least 1416 ms from onRecogBegin. For example, after
            // 400 ms the dismissal waits 1016 ms; after 2000 ms the result is negative and is
            // clamped to 0.
            delayMillis = 1416 - (System.currentTimeMillis() - offlineStartRecogTime);                     // 保证识别进度至少显示1416毫秒
            delayMillis = delayMillis < 0 ? 0 : delayMillis;
        }
        mainHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_RECOG_PROGRESS, delayMillis);
        // The result callback runs right away, before the delayed dismissal message hides progress
        // and may finish the activity.
        if (mConfig.getIdCardOcrResultCallback() != null) {                           //识别回调
            mConfig.getIdCardOcrResultCallback().onIDCardOcrDetFinished(idCardInfo, imgPath);
        }
        LoggerUtil.i("CwBaseOcrFragment.onIdCardRecog:身份证离线识别成功");
        return true;
    }

    @Override
    public boolean onBankCardRecog(CardInfo cardInfo, BankCardInfo bankCardInfo) {
        // Unlike the ID-card path, a missing activity is checked before the result is validated,
        // so no failure message is sent in that case.
        if (getActivity() == null) {
            return false;
        }

        // An empty card number or the literal "unknown" counts as failure and, as for ID cards,
        // triggers onRecogFail after 1000 ms.
        if (bankCardInfo == null || TextUtils.isEmpty(bankCardInfo.getCardNumber()) || "unknown".equals(bankCardInfo.getCardNumber())) {
            Message message = mainHandler.obtainMessage(MESSAGE_RECOG_FAIL);
            mainHandler.sendMessageDelayed(message, 1000);
            return false;
        }
        String imgPath = "";
        if (cardInfo.getCardData() != null) {
            Bitmap bmp = ImgUtil.byteArrayBGRToBitmap(cardInfo.getCardData(),
                    cardInfo.getCardWidth(), cardInfo.getCardHeight());
            bankCardInfo.setJpgData(bitmapToBinary(bmp));
            imgPath = saveOutImage(bmp, "BankCard.jpg");
            bmp.recycle();
        }
        // Uses the same minimum progress time as ID-card recognition, measured from onRecogBegin.
        long delayMillis = 0;
        if (VersionUtil.isLRCULVersion()) {//如果是LRCUL版本
            delayMillis = 1416 - (System.currentTimeMillis() - offlineStartRecogTime);                                            // 保证识别进度至少显示1416毫秒
            delayMillis = delayMillis < 0 ? 0 : delayMillis;
        }
        mainHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_RECOG_PROGRESS, delayMillis);
        if (mConfig.getBankOcrResultCallback() != null) {                                             //识别回调
            mConfig.getBankOcrResultCallback().onBankOcrDetFinished(bankCardInfo, imgPath);
        }
        LoggerUtil.i("CwBaseOcrFragment.onIdCardRecog:银行卡离线识别成功");
        return true;
    }
}
