/*
 * Holds the SDK's shared state in static fields and starts its screens. The state is the live and
 * OCR configs, the last best face image and the live activity class to fall back on. The launch
 * methods store the config they are given, choose an activity, clear the face image and start the
 * activity. setFaceResult and setAntiSpoofing send results back over an in-process
 * LocalBroadcastManager broadcast. The deprecated instance setters write into the same static
 * liveConfig, so any Builder instance changes the config every caller sees.
 */
package cn.lansatec.libproject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lansatec.FaceDetector;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.callback.FrontLiveCallback;
import cn.lansatec.libproject.callback.ResultCallBack;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Sdk主类
 */
public class Builder {
    /**
     * Result codes that setFaceResult puts in the "resultCode" extra; the deprecated FACE_VERFY_
     * constants reuse values 1 and 2.
     */
    public static final int FACE_LIVE_PASS = 1;
    public static final int FACE_LIVE_FAIL = 2;
    public static final int FACE_STOP = 3;
    public static final int FACE_RESTART = 4;

    /**
     * 活体通过
     */
    @Deprecated
    public static final int FACE_VERFY_PASS = 1;
    /**
     * 活体不通过
     */
    @Deprecated
    public static final int FACE_VERFY_FAIL = 2;

    /**
     * Extra key under which startLiveActivity puts the caller's Bundle into the launch intent.
     */
    public static String KEY_LIVE_PARAMS = "bundle";
    /**
     * Reset to null by clearFaceInfo before each live-activity launch, so data from an earlier
     * session is not read in a new one.
     */
    public static byte[] serverBestFace = null;

    /**
     * Static, so each Builder instance and each SDK screen works on the same config object until a
     * setter or launch method replaces it.
     */
    private static CwLiveConfig liveConfig = new CwLiveConfig();
    private static CwOcrConfig ocrConfig = new CwOcrConfig();

    /**
     * Changed only by the two live launch methods. startLiveActivity can store null here, which is
     * why the getter falls back to LiveActivity.
     */
    private static Class<?> liveActivityClass = LiveActivity.class;

    /**
     * Resets all static state to fresh defaults, so making a Builder throws away any config set
     * before it.
     */
    public Builder() {
        clear(false);
    }

    public static void clear(boolean isClearConfig) {
        clearFaceInfo();
        clearConfig(isClearConfig);
    }

    /**
     * With true, both configs become null and both getters return null until a setter or launch
     * method stores a new one. With false, both are replaced by newly built defaults.
     */
    public static void clearConfig(boolean isClearConfig) {
        if (isClearConfig){
            ocrConfig = null;
            liveConfig = null;
        }else {
            liveConfig = new CwLiveConfig();
            ocrConfig = new CwOcrConfig();
        }
    }

    public static void clearFaceInfo() {
        serverBestFace = null;
    }

    /**
     * Uses a short-lived detector, built, initialised with the given model dir and licence,
     * queried and destroyed. The string concatenation turns a null version into "null".
     */
    public static String getAlgorithmVersion(Context context, String modelDir, String licece) {
        FaceDetector faceDetecter = new FaceDetector();
        faceDetecter.init(context, modelDir, licece);
        String version = faceDetecter.getVersion();
        faceDetecter.destroy();
        return "" + version;
    }

    public static CwLiveConfig getCwLiveConfig() {
        return liveConfig;
    }

    public static CwOcrConfig getCwOcrConfig(){
        return ocrConfig;
    }

    public static Class getLiveActivityClass() {
        return liveActivityClass != null ? liveActivityClass : LiveActivity.class;
    }

    public static String getSdkVersion() {
        return "CWE-liveness-Android-V5.2.9.20220314";
    }

    /**
     * The action list string goes in the "actions" extra of an ACTION_BROADCAST_LIVE_ANTI intent.
     * Only receivers registered with this process's LocalBroadcastManager get it.
     */
    public static void setAntiSpoofing(Context context, String listvalus) {
        Intent intent = new Intent(Constants.ACTION_BROADCAST_LIVE_ANTI);
        intent.setClassName(context.getPackageName(), "LiveAntiBroadcastReceiver");
        intent.putExtra("actions", listvalus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setCwLiveConfig(CwLiveConfig config) {
        liveConfig = Util.checkNotNull(config);
    }

    public static void setCwOcrConfig(CwOcrConfig config) {
        ocrConfig = Util.checkNotNull(config);
    }

    /**
     * SDK结束调用
     *
     * @param context 调用的activity
     * @param resultcode 结果码
     */
    public static void setFaceResult(Context context, int resultcode) {
        // resultcode is expected to be one of the FACE_ codes above, e.g. FACE_LIVE_PASS (1). The
        // broadcast stays inside this app process.
        Intent intent = new Intent(Constants.ACTION_BROADCAST_LIVE);
        intent.setClassName(context.getPackageName(), "LiveBroadcastReceiver");
        intent.putExtra("resultCode", resultcode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Launches with whatever liveConfig is stored at the time of the call. The class passed in is
     * started only when the ready page is on; otherwise the orientation default is used.
     */
    public static void startActivity(Context context,
                                     Class<?> liveActivityClazz) {
        clearFaceInfo();
        //支持自定义Landscape以及readyPage界面
        startLiveActivty(context,liveConfig,liveActivityClazz);
    }

    /**
     * Without the ready page, the orientation default is both launched and stored (landscape true
     * gives LiveActivityLandscape). With it, liveActivityClazz is launched and
     * liveStartActivityClazz is stored as the fallback class.
     */
    public static void startLiveActivity(Context context, final CwLiveConfig liveConfig, final Class<?> liveActivityClazz,
                                        final Class<?> liveStartActivityClazz, Bundle bundle) {
        Builder.liveConfig = Util.checkNotNull(liveConfig);
        //默认全局liveActivity,避免页面切换失败时候查找不到liveActivity
        Class activityClass;
        if (!liveConfig.isShowReadyPage()) {
            activityClass = liveConfig.isLandscape() ? LiveActivityLandscape.class : LiveActivity.class;
            Builder.liveActivityClass = activityClass;
        } else {
            activityClass = liveActivityClazz;
            Builder.liveActivityClass = liveStartActivityClazz;
        }
        clearFaceInfo();
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(Builder.KEY_LIVE_PARAMS, bundle);
        // An Activity is a ContextThemeWrapper. Any other context, such as the Application, must
        // start activities with FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof ContextThemeWrapper) && !(context instanceof androidx.appcompat.view.ContextThemeWrapper)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike startLiveActivity, this adds no Bundle extra, and when the ready page is on it leaves
     * the stored liveActivityClass unchanged.
     */
    public static void startLiveActivty(Context context,
                                        CwLiveConfig liveConfig,
                                        Class liveActivityClass) {
        Builder.liveConfig = Util.checkNotNull(liveConfig);
        //默认全局liveActivity,避免页面切换失败时候查找不到liveActivity
        if (!liveConfig.isShowReadyPage()){
            // Overwrites the parameter, so the class the caller passed is ignored whenever the
            // ready page is off.
            liveActivityClass =  liveConfig.isLandscape() ? LiveActivityLandscape.class : LiveActivity.class;
            Builder.liveActivityClass = liveActivityClass;
        }
        clearFaceInfo();
        Intent intent = new Intent(context, liveActivityClass);
        // Same rule as in startLiveActivity: contexts that are not Activities need
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof ContextThemeWrapper) && !(context instanceof androidx.appcompat.view.ContextThemeWrapper)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Card types 4 and 5 open MacaoOcrCameraActivity and every other type opens OcrActivity; both
     * read the config back through getCwOcrConfig.
     */
    public static void startOcrActivity(Context context,CwOcrConfig ocrConfig) {
        Builder.ocrConfig = Util.checkNotNull(ocrConfig);
        Intent intent;
        if (ocrConfig.getCardType() == 4 || ocrConfig.getCardType() == 5){
            intent = new Intent(context, MacaoOcrCameraActivity.class);
        }else {
            intent = new Intent(context, OcrActivity.class);
        }
        if (!(context instanceof ContextThemeWrapper) && !(context instanceof androidx.appcompat.view.ContextThemeWrapper)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * true maps to hack mode 1 and false to mode 2. isServerLive uses the opposite mapping, so
     * isFrontHack(true) has the same effect as isServerLive(false).
     */
    @Deprecated
    public Builder isFrontHack(boolean isFrontHack) {
        int hackMode = isFrontHack ? 1 : 2;
        liveConfig.hackMode(hackMode);
        return this;
    }

    /**
     * 是否展示结果页面
     */
    @Deprecated
    public Builder isResultPage(boolean isResultPage) {
        // A single flag drives both the success and the failure result page.
        liveConfig.showSuccessResultPage(isResultPage);
        liveConfig.showFailResultPage(isResultPage);
        return this;
    }

    @Deprecated
    public Builder isServerLive(boolean isServerLive) {
        int hackMode = isServerLive ? 2 : 1;
        liveConfig.hackMode(hackMode);
        return this;
    }


    @Deprecated
    public Builder setAntiHackMethod(int type) {
        liveConfig.hackMode(type);
        return this;
    }

    @Deprecated
    public Builder setEnterGuidePage(boolean flag) {
        liveConfig.showReadyPage(flag);
        return this;
    }

    /**
     * Only fv is broadcast as the result code; param is not used.
     */
    @Deprecated
    public void setFaceLiveResult(Context context, int param, int fv) {
        Builder.setFaceResult(context,fv);
    }
    /**
     * param is broadcast as the result code; v, path and s are not used.
     */
    @Deprecated
    public void setFaceResult(Context applicationContext, int param, double v, String path, String s) {
        Builder.setFaceResult(applicationContext,param);
    }
    /**
     * 正面动作活体检测的回调接口
     */
    @Deprecated
    public Builder setFrontDetectCallback(FrontDetectCallback frontDetectCallback) {
        liveConfig.frontDetectCallback(frontDetectCallback);
        return this;
    }

    /**
     * sdk算法注册接口
     */
    @Deprecated
    public Builder setFrontLiveFace(FrontLiveCallback frontLiveCallback) {
        liveConfig.frontLiveCallback(frontLiveCallback);
        return this;
    }

    /**
     * 设置检测license
     */
    @Deprecated
    public Builder setLicence(String licence) {
        liveConfig.licence(licence);
        return this;
    }

    @Deprecated
    public Builder setLiveCount(int liveCount) {
        liveConfig.actionCount(liveCount);
        return this;
    }
    @Deprecated
    public Builder setLiveList(ArrayList<Integer> list) {
        liveConfig.actionList(list);
        return this;
    }

    @Deprecated
    public Builder setLiveTime(int liveTime) {
        liveConfig.actionStageTimeout(liveTime);
        return this;
    }
    @Deprecated
    public Builder setLives(List<Integer> lives, int liveCount, boolean randomLive, boolean isReturnLivePic, int LiveTime) {
        // Each config setter returns the config, so the five values are applied in one chain.
        liveConfig.actionList(lives)
                .actionCount(liveCount)
                .randomAction(randomLive)
                .returnActionPic(isReturnLivePic)
                .actionStageTimeout(LiveTime);
        return this;
    }
    @Deprecated
    public Builder setLivesPicReturn(boolean flag) {
        liveConfig.returnActionPic(flag);
        return this;
    }

    /**
     * 设置log保存自定义地址
     */
    @Deprecated
    public Builder setLogImagePath(String logImagePath) {
        liveConfig.saveLogoPath(logImagePath);
        return this;
    }

    /**
     * 是否播放动作语音
     **/
    @Deprecated
    public Builder setPlaySound(boolean playSound) {
        liveConfig.playSound(playSound);
        return this;
    }

    /**
     * 检测结果回调类，返回类型为ResultCallBack
     */
    @Deprecated
    public Builder setResultCallBack(ResultCallBack resultCallBack) {
        liveConfig.resultCallBack(resultCallBack);
        return this;
    }
}
