/*
 * Runs one detection round. startDetect sets the current action, pushFrame wraps each camera frame
 * with that action and the count of finished steps, and onFaceDetected turns each detector result
 * into view calls. A round begins with the prepare action, which recomputes the step counts. Each
 * passed non-flash action increments finishedSteps, and reaching totalSteps, or finishing the last
 * flash colour, runs frontVerify, which stops detection and hands a LiveInfo to the view. An
 * attack code stops detection at once.
 */
package cn.lansatec.libproject.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lansatec.BooleanValue;
import cn.lansatec.CheckFrame;
import cn.lansatec.FaceDetectCallback;
import cn.lansatec.FaceDetector;
import cn.lansatec.ResultCallback;
import cn.lansatec.libproject.callback.FaceStageCallback;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.libproject.sdk.FaceClipSdk;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.sdk.entity.live.FaceLivingImg;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * 活体检测 Presenter：用 FaceDetector 逐帧检测当前动作，驱动 LiveView 的提示、动作完成、攻击与前端验证
 */
public class LivePresenter implements LiveContract.LivePresenter, FaceDetectCallback, ResultCallback {
    /**
     * 准备动作与炫彩动作
     */
    private static final int ACTION_PREPARE = 1;
    private static final int ACTION_FLASH = 512;
    /**
     * 算法返回的攻击码
     */
    private static final List<Integer> ATTACK_CODES = Arrays.asList(702, 704, 706, 707, 708, 735, 736, 737);
    /**
     * 多人脸提示码
     */
    private static final int TIPS_MULTIPLE_FACE = 701;

    private final Context appContext;
    private final CwLiveConfig config;
    private final LiveContract.LiveView view;
    private FaceDetector faceDetector;
    private FaceClipSdk faceClipSdk;

    /**
     * These are volatile so that a write by startDetect or stopDetect on one thread is seen by
     * onFaceDetected running on another.
     */
    private volatile int currentAction;
    private volatile boolean detecting;
    /**
     * 本轮已通过的步骤数与总步骤数（准备 + 动作 + 炫彩）
     */
    private int finishedSteps;
    private int totalSteps;

    public LivePresenter(Context context, CwLiveConfig config, LiveContract.LiveView view) {
        this.appContext = Util.checkNotNull(context);
        this.config = Util.checkNotNull(config);
        this.view = Util.checkNotNull(view);
        view.setLiveConfig(this.config);
        view.setPresenter(this);
    }

    @Override
    public int initSdk() {
        faceDetector = new FaceDetector();
        faceDetector.setResultListener(this);
        faceDetector.setErrorListener(this);
        int code = faceDetector.init(appContext, config.getPackageLicence(), config.getLicence());
        if (code != 0) {
            return code;
        }
        faceClipSdk = new FaceClipSdk();
        // On a detector failure its code is returned unchanged and faceClipSdk stays null. If the
        // clip engine fails, 714 is returned while faceDetector stays set, so releaseSdk still
        // destroys it.
        return faceClipSdk.cwInit(appContext, config.getPackageLicence(), config.getLicence()) ? 0 : 714;
    }

    @Override
    public void startDetect(int action) {
        // Before a successful initSdk, this does nothing.
        if (faceDetector == null) return;
        // 准备动作是每一轮的第一步：重新计算本轮步骤并清空算法中的历史目标
        if (action == ACTION_PREPARE) {
            finishedSteps = 0;
            // For example, with three configured actions and flash enabled, totalSteps is 1+3+1 =
            // 5. With a null or empty action list and no flash it is 1, so passing prepare alone
            // ends the round.
            int actionCount = config.getActionList() == null || config.getActionList().isEmpty() ? 0 : config.getActionCount();
            totalSteps = 1 + actionCount + (config.getFlashType() != CwLiveConfig.FLASH_NONE ? 1 : 0);
            faceDetector.resetLivenessTarget();
        }
        currentAction = action;
        detecting = true;
        faceDetector.setRunning(true);
    }

    @Override
    public void stopDetect() {
        detecting = false;
        if (faceDetector != null) {
            faceDetector.setRunning(false);
        }
    }

    @Override
    public void pushFrame(byte[] data, int width, int height, int format, int orientation, int mirror, int r, int g, int b) {
        // Frames are ignored before initSdk or when data is null.
        if (faceDetector == null || data == null) return;
        // currentAction and finishedSteps are read at push time, so a frame pushed just before
        // startDetect changes the action carries the old one.
        FaceDetectFrame frame = new FaceDetectFrame(data, data.length, width, height, mirror, format, orientation,
                currentAction, finishedSteps, config.isCheckMultiFace() ? 2 : 1);
        frame.setRgb(r, g, b);
        faceDetector.pushFrame(frame);
    }

    @Override
    public boolean checkScreenImages(List<CheckFrame> images) {
        // Without a detector the check counts as passed. Otherwise a true flag gives false, and a
        // false or null flag gives true.
        if (faceDetector == null) return true;
        BooleanValue isScreen = new BooleanValue(false);
        faceDetector.screenCheck(images, isScreen);
        return !Boolean.TRUE.equals(isScreen.getFlag());
    }

    @Override
    public void releaseSdk() {
        // Stopping first clears detecting, so callbacks that arrive while the engines are freed
        // are ignored.
        stopDetect();
        if (faceDetector != null) {
            faceDetector.destroy();
            faceDetector = null;
        }
        if (faceClipSdk != null) {
            faceClipSdk.cwRelease();
            faceClipSdk = null;
        }
    }

    /**
     * 检测线程回调：nextStage 非 0 表示当前动作通过，errCode 为 0 表示人脸正常，否则为提示码或攻击码
     */
    @Override
    public void onFaceDetected(int nextStage, int errCode, int faceCount, FaceInfo[] faces, FaceDetectFrame detectFrame) {
        // Results that arrive after stopDetect are dropped before any view call.
        if (!detecting) return;
        // The action is read once so that every view call below uses the same value even if
        // startDetect changes it during this callback.
        int action = currentAction;
        view.onFaceInfo(faces, errCode);
        FaceStageCallback stageCallback = config.getFaceStageCallback();
        if (stageCallback != null) {
            stageCallback.onFaceStage(action, errCode);
        }
        if (ATTACK_CODES.contains(errCode)) {
            stopDetect();
            view.onAttack(errCode);
            return;
        }
        // More than one face replaces errCode with the multi-face tip; otherwise errCode goes as
        // is, and 0 restores the action prompt.
        view.onSwitchTips(faceCount > 1 ? TIPS_MULTIPLE_FACE : errCode, action);
        // The round only advances when the stage moved on and no tip or error code came with it.
        if (nextStage == 0 || errCode != 0) return;
        // Flash passes never increment finishedSteps. With flash on, the earlier example stops at
        // 4 of 5, and only isAllLightColor can trigger verification.
        if (action == ACTION_FLASH) {
            view.onLightFinish(action, detectFrame);
            // 炫彩颜色轮换完毕，炫彩是最后一步
            if (view.isAllLightColor()) {
                frontVerify();
            }
            return;
        }
        finishedSteps++;
        view.onActionFinish(action, detectFrame);
        // Once prepare and every action have passed without flash, finishedSteps reaches
        // totalSteps and verification runs.
        if (finishedSteps >= totalSteps) {
            frontVerify();
        }
    }

    @Override
    public void onResult(int sdkType, int errorCode, String jniMethodName, String algoMethodName) {
        // Errors reported by the detector are only logged here and do not change the round.
        LoggerUtil.e("LivePresenter", String.format("%s(%s) 错误码：%d", jniMethodName, algoMethodName, errorCode));
    }

    /**
     * 前端验证：取最佳人脸、防Hack参数及裁剪后的人脸
     */
    private void frontVerify() {
        // Detection stops first so that no further result re-enters this method; the detector
        // itself stays usable for the verification calls below.
        stopDetect();
        view.onFrontVerifyStart();
        // This result is passed to the view as hackResult. A null living image leaves the best
        // face, the clipped face and the hack parameters all null.
        boolean verified = faceDetector.verifyBestFace();
        FaceLivingImg livingImg = faceDetector.getLivingImage(0, 0, 0);
        byte[] bestFace = livingImg == null ? null : livingImg.getImageData();
        String hackParams = livingImg == null ? null : livingImg.getText();
        view.onFrontVerifyEnd(new LiveInfo(bestFace, clipFace(bestFace), hackParams), verified);
    }

    private byte[] clipFace(byte[] bestFace) {
        if (bestFace == null || faceClipSdk == null) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bestFace, 0, bestFace.length);
        Bitmap[] faces = faceClipSdk.cwClipFace(bitmap, 1, 0.6f, 1.25f);
        // Only the first clipped face is used. No result or an empty one gives null; otherwise it
        // is JPEG-compressed at the configured ratio.
        if (faces == null || faces.length == 0) return null;
        return ImgUtil.bitmapToByte(faces[0], Bitmap.CompressFormat.JPEG, config.getImageCompressionRatio());
    }
}
