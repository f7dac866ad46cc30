/*
 * Collects the settings for a liveness session through chained setters that store a value and
 * return the same instance; startActivty then passes the instance to Builder. Several defaults and
 * setters depend on VersionUtil checks, so the same calls can leave different values in different
 * builds. clone() builds a copy that adjusts flashType, actionCount and maxHackParamSize and gets
 * its own lists, while callbacks, classes and the UI config stay shared references.
 * getRandomActionList() combines actionList, actionCount, randomAction and mustBlink into the
 * action sequence, always led by code 1.
 */
package cn.lansatec.libproject.config;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.VersionUtil;
import cn.lansatec.libproject.callback.FaceStageCallback;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.callback.FrontLiveCallback;
import cn.lansatec.libproject.callback.ResultCallBack;
import cn.lansatec.libproject.callback.ResultPageCallback;
import cn.lansatec.libproject.enc.DefaultEnc;
import cn.lansatec.libproject.enc.IEnc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Only non-transient fields survive Java serialization. A deserialized instance has null callbacks
 * and classes, and faceParamsEnc and liveUiConfig are null too, because field initializers do not
 * run when an object is read back.
 */
public class CwLiveConfig implements Serializable {

    /**
     * These are the values for flashType. FLASH_PREPARE also makes clone() give the copy an
     * actionCount of 0.
     */
    public static final int FLASH_ACTION = 2;
    public static final int FLASH_NONE = 0;
    public static final int FLASH_PREPARE = 1;

    private static final long serialVersionUID = 1L;

    private transient Class fragmentClass;
    private transient Class faceTrackClass;
    private String licence = "";
    private String packageLicence = "";
    /**
     * 补光类型
     */
    private int flashType = FLASH_ACTION;
    /**
     * 活体组数
     */
    private int actionGroupCount = 1;
    /**
     * 每组动作个数
     */
    private int actionCount = 3;
    /**
     * 是否每组都必须做眨眼动作
     */
    private boolean mustBlink = VersionUtil.isBOCVersion();
    /**
     * 活体动作
     */
    private List<Integer> actionList = defaultActions;
    /**
     * 是否乱序做活体 默认是
     */
    private boolean randomAction = true;
    private boolean returnActionPic = false;
    /**
     * 准备阶段超时时间 0为不超时
     */
    private int prepareStageTimeout = 0;
    /**
     * 动作阶段超时时间 0为不超时
     */
    private int actionStageTimeout = VersionUtil.isBODGLVersion() ? 0 : 8;
    /**
     * 播放动作语音
     */
    private boolean playSound = true;
    /**
     * 显示箭头
     */
    private boolean showArrow = false;
    /**
     * 防劫持模式
     */
    private int hackMode = 2;
    /**
     * The default is 150 under isBeiJingZhongDunVersion() and 500 otherwise. clone() raises
     * anything below 300 to 300, so the 150 default shows up as 300 in a copy.
     */
    private int maxHackParamSize = VersionUtil.isBeiJingZhongDunVersion() ? 150 : 500;

    /**
     * 是否显示准备页面
     */
    private boolean showReadyPage = true;
    /**
     * 是否显示成功结果页面
     */
    private boolean showSuccessResultPage = true;
    /**
     * 是否显示失败结果页面
     */
    private boolean showFailResultPage = true;
    /**
     * 是否显示失败重启按钮
     */
    private boolean showFailRestartButton = true;
    /**
     * 是否检测运行环境
     */
    private boolean checkRuntimeEnvironment = true;
    /**
     * 是否检测busybox
     */
    private boolean checkBusyBox = true;
    /**
     * 是否拦截非安全的运行环境
     */
    private boolean interceptUnsafeRuntimeEnvironment = true;

    /**
     * 镜头朝向
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private String saveLogoPath = "";
    /**
     * JPEG图片压缩质量
     */
    private int imageCompressionRatio = VersionUtil.isBeiJingZhongDunVersion() ? 75 : 90;
    /**
     * h5页面宽度（单位整型数字）
     */
    private int pageWidth;
    private String hiddenWatermask;
    /**
     * 底部提示文字
     */
    private String bottomTipsString;
    /**
     * 语言
     */
    private Locale locale = Locale.SIMPLIFIED_CHINESE;
    /**
     * 横屏检测
     */
    private boolean landscape;
    /**
     * 活体失败是否提示并且退出
     */
    private boolean errorDialog = VersionUtil.isBODGLVersion() || VersionUtil.isBODLLVersion();
    /**
     * 提示并且退出的错误码
     */
    private List<Integer> interceptErrorCode = interceptErrorCodes;
    /**
     * 防翻拍检测
     */
    private boolean checkScreen = VersionUtil.isShanDongVersion() || VersionUtil.isFantifraudVersion();
    /**
     * 是否开启美颜
     */
    private boolean beauty = false;
    /**
     * Stored as given with no range check, like beautyType below; clone() copies both.
     */
    private int beautyLevel = 2;
    private int beautyType = 6;

    /**
     * 是否检测多人脸
     */
    private boolean checkMultiFace = false;

    /**
     * The default is 6 under isBeiJingZhongDunVersion() and 0 otherwise; encryptType() overwrites
     * it without validation.
     */
    private int encryptType = VersionUtil.isBeiJingZhongDunVersion() ? 6 : 0;

    private boolean recordVideo = true;
    private boolean recordAudio = false;
    /**
     * 人脸丢失时间阈值（ms）
     */
    private int faceMissingMillisecond = 100;

    /**
     * Starts as a new DefaultEnc on each construction, including the one clone() does before it
     * overwrites the field with the source's encoder.
     */
    private transient IEnc faceParamsEnc = new DefaultEnc();
    private transient FrontLiveCallback frontLiveCallback;
    private transient ResultCallBack resultCallBack;
    private transient FrontDetectCallback frontDetectCallback;
    private transient ResultPageCallback resultPageCallback;
    private transient FaceStageCallback faceStageCallback;
    /**
     * clone() copies this reference, not the object, so a copy and its source point at the same UI
     * config.
     */
    private transient CwBaseUiConfig liveUiConfig = CwBaseUiConfig.getDefaultUiConfig();

    private String publicKey;
    private int publicKeyIndex;
    /**
     * Set only through voiceprint(boolean, String), which can force it to false whatever the
     * caller asked for.
     */
    private boolean voiceprint;
    private String voiceprintText;

    /**
     * These are declared after the instance fields that point at them, which works because static
     * initialization finishes before any instance initializer runs. Every new instance's
     * actionList and interceptErrorCode reference these same two lists until a setter replaces
     * them, and clone() gives copies their own ArrayList.
     */
    private static final List<Integer> defaultActions = new ArrayList<>();
    private static final List<Integer> interceptErrorCodes = new ArrayList<>();

    static {
        // Runs once when the class loads. The order 16, 8, 2, 4 matters for the non-random path,
        // which takes the first actionCount entries: with the default count of 3 and randomAction
        // off, getRandomActionList() returns [1, 16, 8, 2].
        defaultActions.add(16);
        defaultActions.add(8);
        defaultActions.add(2);
        defaultActions.add(4);

        // The intercept default differs by build: 4 codes under isBODLLVersion() and 10 otherwise.
        if (VersionUtil.isBODLLVersion()) {
            interceptErrorCodes.add(704);
            interceptErrorCodes.add(736);
            interceptErrorCodes.add(737);
            interceptErrorCodes.add(735);
        } else {
            interceptErrorCodes.add(700);
            interceptErrorCodes.add(702);
            interceptErrorCodes.add(704);
            interceptErrorCodes.add(736);
            interceptErrorCodes.add(737);
            interceptErrorCodes.add(735);
            interceptErrorCodes.add(708);
            interceptErrorCodes.add(714);
            interceptErrorCodes.add(707);
            interceptErrorCodes.add(705);
        }
    }

    public CwLiveConfig licence(String licence) {
        this.licence = licence;
        return this;
    }

    public CwLiveConfig packageLicence(String packageLicence) {
        this.packageLicence = packageLicence;
        return this;
    }

    /**
     * 关闭补光 {@link #FLASH_NONE};
     * 开启端补光 {@link #FLASH_PREPARE};
     *
     * @param flashType
     * @return
     */
    public CwLiveConfig flashType(int flashType) {
        // The argument is stored only under isFantifraudVersion(); other builds keep the current
        // value, and clone() gives their copies FLASH_NONE anyway.
        if (VersionUtil.isFantifraudVersion()) {
            this.flashType = flashType;
        }

        return this;
    }

    /**
     * 活体组数
     *
     * @param count
     * @return
     */
    public CwLiveConfig actionGroupCount(int count) {
        return this;
    }

    /**
     * 每组活体动作个数
     *
     * @param count
     * @return
     */
    public CwLiveConfig actionCount(int count) {
        // Stored as given. getRandomActionList() later clamps it to the action list size and
        // writes the clamped value back. clone() sets it to 0 when flashType is FLASH_PREPARE.
        this.actionCount = count;
        return this;
    }

    /**
     * 是否每组都必须做眨眼动作
     *
     * @param mustBlink
     * @return
     */
    public CwLiveConfig mustBlink(boolean mustBlink) {
        // The default comes from isBOCVersion(). When true, getRandomActionList() puts code 8 in
        // place of the first pick if the selection lacks it.
        this.mustBlink = mustBlink;
        return this;
    }

    /**
     * 活体动作
     *
     * @param actionList
     * @return
     */
    public CwLiveConfig actionList(List<Integer> actionList) {
        // Keeps the caller's list by reference. getRandomActionList() never reorders it, because
        // the random path shuffles a copy, but a null list is replaced there by an empty immutable
        // list.
        this.actionList = actionList;
        return this;
    }

    /**
     * 是否乱序做活体
     *
     * @param randomAction
     * @return
     */
    public CwLiveConfig randomAction(boolean randomAction) {
        // false makes getRandomActionList() take the first actionCount entries in list order
        // instead of shuffling.
        this.randomAction = randomAction;
        return this;
    }

    /**
     * 是否返回动作截图
     *
     * @param returnActionPic
     * @return
     */
    public CwLiveConfig returnActionPic(boolean returnActionPic) {
        this.returnActionPic = returnActionPic;
        return this;
    }

    /**
     * 准备阶段超时时间
     *
     * @param time 0为不超时 单位 s
     * @return
     */
    public CwLiveConfig prepareStageTimeout(int time) {
        // Negative input is clamped, so -5 is stored as 0.
        this.prepareStageTimeout = Math.max(time, 0);
        return this;
    }

    /**
     * 动作阶段超时时间
     *
     * @param time 0为不超时 单位s
     * @return
     */
    public CwLiveConfig actionStageTimeout(int time) {
        // Under isCEBGVLVersion() a zero or negative time becomes 8, so that build always keeps an
        // action timeout. Elsewhere the value is stored as given. The default is 0 under
        // isBODGLVersion() and 8 otherwise.
        if (time <= 0 && VersionUtil.isCEBGVLVersion()) {
            time = 8;
        }

        this.actionStageTimeout = time;
        return this;
    }

    /**
     * 是否播放活体动作提示声音
     *
     * @param playSound
     * @return
     */
    public CwLiveConfig playSound(boolean playSound) {
        this.playSound = playSound;
        return this;
    }

    /**
     * 是否显示箭头
     *
     * @param showArrow
     * @return
     */
    public CwLiveConfig showArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    /**
     * 自定义ui
     *
     * @param fragmentClass
     * @return
     */
    public CwLiveConfig ui(Class fragmentClass) {
        // Kept as a transient reference, returned by getFragmentClass() and passed along by
        // clone().
        this.fragmentClass = fragmentClass;
        return this;
    }

    /**
     * 防劫持模式，1 为返回前端，需开发者处理劫持的人脸数据，有一定的安全风险
     *
     * @param hackMode
     * @return
     */

    public CwLiveConfig hackMode(int hackMode) {
        // isFrontHack() is true only when this is 1; the default of 2 gives false.
        this.hackMode = hackMode;
        return this;
    }

    public CwLiveConfig maxHackParamSize(int maxHackParamSize) {
        // A value below 300 is kept on this object but raised in clone(): 150 stays 150 here and
        // becomes 300 on the copy.
        this.maxHackParamSize = maxHackParamSize;
        return this;
    }

    /**
     * 是否显示准备页面
     *
     * @param showReadyPage
     * @return
     */
    public CwLiveConfig showReadyPage(boolean showReadyPage) {
        this.showReadyPage = showReadyPage;
        return this;
    }

    /**
     * 是否显示成功结果页面
     *
     * @param showSuccessResultPage
     * @return
     */
    public CwLiveConfig showSuccessResultPage(boolean showSuccessResultPage) {
        this.showSuccessResultPage = showSuccessResultPage;
        return this;
    }

    /**
     * 是否显示失败结果页面
     *
     * @param showFailResultPage
     * @return
     */
    public CwLiveConfig showFailResultPage(boolean showFailResultPage) {
        this.showFailResultPage = showFailResultPage;
        return this;
    }

    /**
     * 是否显示失败重启按钮
     *
     * @param showFailRestartButton
     * @return
     */
    public CwLiveConfig showFailRestartButton(boolean showFailRestartButton) {
        this.showFailRestartButton = showFailRestartButton;
        return this;
    }

    /**
     * 是否检测运行环境信息
     *
     * @param checkRuntimeEnvironment
     * @param interceptUnsafeRuntimeEnvironment 是否拦截非安全的环境
     * @return
     */
    public CwLiveConfig checkRuntimeEnvironment(boolean checkRuntimeEnvironment, boolean interceptUnsafeRuntimeEnvironment) {
        // Both flags are written together, and the second is stored even when the first is false.
        this.checkRuntimeEnvironment = checkRuntimeEnvironment;
        this.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;
        return this;
    }

    public CwLiveConfig checkBusyBox(boolean checkBusyBox) {
        this.checkBusyBox = checkBusyBox;
        return this;
    }

    /**
     * 镜头朝向
     *
     * @param facing
     * @return
     */
    public CwLiveConfig facing(int facing) {
        // Defaults to the front camera constant from Camera.CameraInfo; any int is accepted.
        this.facing = facing;
        return this;
    }

    /**
     * 人脸快照的保存路径
     *
     * @param saveLogoPath
     * @return
     */
    public CwLiveConfig saveLogoPath(String saveLogoPath) {
        this.saveLogoPath = saveLogoPath;
        return this;
    }

    /**
     * 图片压缩质量
     *
     * @param imageCompressionRatio
     * @return
     */
    public CwLiveConfig imageCompressionRatio(int imageCompressionRatio) {
        // The default is 75 under isBeiJingZhongDunVersion() and 90 otherwise; the value is stored
        // without a range check.
        this.imageCompressionRatio = imageCompressionRatio;
        return this;
    }

    public CwLiveConfig pageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
        return this;
    }

    public CwLiveConfig hiddenWatermask(String hiddenWatermask) {
        this.hiddenWatermask = hiddenWatermask;
        return this;
    }

    public CwLiveConfig bottomTipsString(String bottomTipsString) {
        this.bottomTipsString = bottomTipsString;
        return this;
    }

    public CwLiveConfig locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public CwLiveConfig landscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public CwLiveConfig errorDialog(boolean errorDialog) {
        // Restores the static default intercept list itself, not a copy, along with the flag.
        return errorDialog(errorDialog, interceptErrorCodes);
    }

    public CwLiveConfig errorDialog(boolean errorDialog, List<Integer> interceptErrorCode) {
        this.errorDialog = errorDialog;
        // The list is kept by reference. clone() copies it with new ArrayList, so a null here
        // makes clone() throw NullPointerException.
        this.interceptErrorCode = interceptErrorCode;
        return this;
    }

    /**
     * 传入自定义Class 介入系统人脸检测流程
     *
     * @param faceTrackClass
     * @return
     */
    public CwLiveConfig faceTrackClass(Class faceTrackClass) {
        this.faceTrackClass = faceTrackClass;
        return this;
    }

    public CwLiveConfig checkScreen(boolean checkScreen) {
        this.checkScreen = checkScreen;
        return this;
    }

    public CwLiveConfig beauty(boolean beauty) {
        this.beauty = beauty;
        return this;
    }

    /**
     * @param beautyLevel 美白等级
     */
    public CwLiveConfig beautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
        return this;
    }

    /**
     * @param beautyType 美颜类型
     */
    public CwLiveConfig beautyType(int beautyType) {
        this.beautyType = beautyType;
        return this;
    }

    public CwLiveConfig checkMultiFace(boolean checkMultiFace) {
        this.checkMultiFace = checkMultiFace;
        return this;
    }

    public CwLiveConfig encryptType(int encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public CwLiveConfig faceMissingMillisecond(int faceMissingMillisecond) {
        this.faceMissingMillisecond = faceMissingMillisecond;
        return this;
    }

    /**
     * 参数加密实现类
     *
     * @param faceParamsEnc
     * @return
     */
    @Deprecated
    public CwLiveConfig faceParamsEnc(IEnc faceParamsEnc) {
        this.faceParamsEnc = faceParamsEnc;
        return this;
    }

    /**
     * 录制活体视频
     *
     * @param recordVideo
     * @return
     */
    public CwLiveConfig recordVideo(boolean recordVideo) {
        this.recordVideo = recordVideo;
        return this;
    }

    /**
     * Builds the copy with the no-arg constructor and assigns each field by hand, so a field added
     * to the class is not copied unless it is also listed here. Most values are copied unchanged;
     * the lines below note the ones that are adjusted.
     */
    @Override
    public CwLiveConfig clone() {
        CwLiveConfig cp = new CwLiveConfig();
        cp.licence = licence;
        cp.packageLicence = packageLicence;
        cp.checkRuntimeEnvironment = checkRuntimeEnvironment;
        cp.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;
        cp.checkBusyBox = checkBusyBox;
        // Outside isFantifraudVersion() the copy always gets FLASH_NONE, so the default
        // FLASH_ACTION becomes FLASH_NONE.
        cp.flashType = VersionUtil.isFantifraudVersion() ? flashType : FLASH_NONE;
        cp.actionGroupCount = actionGroupCount;
        // This tests the source's flashType, not the copy's adjusted one. With FLASH_PREPARE the
        // copy gets 0 actions, and getRandomActionList() on it returns just [1].
        cp.actionCount = flashType == FLASH_PREPARE ? 0 : actionCount;
        cp.mustBlink = mustBlink;
        // The copy gets a fresh list, so later edits on either side stay separate. A null
        // actionList throws NullPointerException here.
        cp.actionList = new ArrayList<>(actionList);
        cp.randomAction = randomAction;
        cp.returnActionPic = returnActionPic;
        cp.prepareStageTimeout = prepareStageTimeout;
        cp.actionStageTimeout = actionStageTimeout;
        cp.playSound = playSound;
        cp.showArrow = showArrow;
        cp.hackMode = hackMode;
        // Puts a floor of 300 on the value: 150 becomes 300 and 500 stays 500.
        cp.maxHackParamSize = Math.max(maxHackParamSize, 300);
        cp.showReadyPage = showReadyPage;
        cp.showSuccessResultPage = showSuccessResultPage;
        cp.showFailResultPage = showFailResultPage;
        cp.showFailRestartButton = showFailRestartButton;
        cp.facing = facing;
        cp.saveLogoPath = saveLogoPath;
        cp.imageCompressionRatio = imageCompressionRatio;
        cp.pageWidth = pageWidth;
        cp.locale = locale;
        cp.landscape = landscape;
        cp.hiddenWatermask = hiddenWatermask;
        cp.bottomTipsString = bottomTipsString;
        cp.errorDialog = errorDialog;
        // Same copying as actionList, with the same NullPointerException if the list is null.
        cp.interceptErrorCode = new ArrayList<>(interceptErrorCode);
        cp.checkScreen = checkScreen;
        cp.beauty = beauty;
        cp.beautyType = beautyType;
        cp.beautyLevel = beautyLevel;
        cp.checkMultiFace = checkMultiFace;
        cp.encryptType = encryptType;
        cp.recordVideo = recordVideo;
        cp.recordAudio = recordAudio;
        cp.faceMissingMillisecond = faceMissingMillisecond;
        // From here on, references are shared with the source, so both configs invoke the same
        // callbacks and use the same classes, encoder and UI config.
        cp.fragmentClass = fragmentClass;
        cp.faceTrackClass = faceTrackClass;
        cp.faceParamsEnc = faceParamsEnc;
        cp.frontLiveCallback = frontLiveCallback;
        cp.resultCallBack = resultCallBack;
        cp.frontDetectCallback = frontDetectCallback;
        cp.resultPageCallback = resultPageCallback;
        cp.faceStageCallback = faceStageCallback;
        cp.liveUiConfig = liveUiConfig;
        cp.publicKey = publicKey;
        cp.publicKeyIndex = publicKeyIndex;
        cp.voiceprint = voiceprint;
        cp.voiceprintText = voiceprintText;
        return cp;
    }

    public CwLiveConfig frontLiveCallback(FrontLiveCallback frontLiveCallback) {
        this.frontLiveCallback = frontLiveCallback;
        return this;
    }

    public CwLiveConfig resultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
        return this;
    }

    public CwLiveConfig frontDetectCallback(FrontDetectCallback frontDetectCallback) {
        this.frontDetectCallback = frontDetectCallback;
        return this;
    }

    public CwLiveConfig resultPageCallback(ResultPageCallback resultPageCallback) {
        this.resultPageCallback = resultPageCallback;
        return this;
    }

    public CwLiveConfig faceStageCallback(FaceStageCallback faceStageCallback) {
        this.faceStageCallback = faceStageCallback;
        return this;
    }

    public CwLiveConfig liveUiConfig(CwBaseUiConfig liveUiConfig) {
        this.liveUiConfig = liveUiConfig;
        return this;
    }

    public CwLiveConfig publicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public CwLiveConfig publicKeyIndex(int publicKeyIndex) {
        this.publicKeyIndex = publicKeyIndex;
        return this;
    }

    public CwLiveConfig voiceprint(boolean voiceprint){
        return voiceprint(voiceprint,"");
    }

    /**
     * The text is stored in every case. The flag ends up true only if requested, isBOXALVersion()
     * holds, and the AudioRecorder class named below can be loaded.
     */
    public CwLiveConfig voiceprint(boolean voiceprint,String voiceprintText){
        this.voiceprintText = voiceprintText;
        try {
            this.voiceprint = voiceprint && VersionUtil.isBOXALVersion();
            // Called only for its exception. If the class is missing, ClassNotFoundException
            // reaches the catch, which clears the flag set on the previous line; that is why the
            // flag is assigned first.
            Class.forName("com.dear.audiotools.AudioRecorder");
        } catch (ClassNotFoundException e) {
            this.voiceprint = false;
        }
        return this;
    }

    public void startActivty(Context context, Class<?> clazz) {
        Builder.startLiveActivty(context, this, clazz);
    }

    public void startActivty(Context context, Class clazz, Class liveStartActivityClazz, Bundle bundle) {
        Builder.startLiveActivity(context, this, clazz, liveStartActivityClazz, bundle);
    }

    /**
     * Static, so no config instance is needed; it only forwards the result code to Builder.
     */
    public static void setFaceResult(Context context, int result) {
        Builder.setFaceResult(context, result);
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getPublicKeyIndex() {
        return publicKeyIndex;
    }

    public CwBaseUiConfig getCwBaseUiConfig() {
        return liveUiConfig;
    }

    public FaceStageCallback getFaceStageCallback() {
        return faceStageCallback;
    }

    public ResultPageCallback getResultPageCallback() {
        return resultPageCallback;
    }

    public FrontDetectCallback getFrontDetectCallback() {
        return frontDetectCallback;
    }

    public ResultCallBack getResultCallBack() {
        return resultCallBack;
    }

    public FrontLiveCallback getFrontLiveCallback() {
        return frontLiveCallback;
    }

    public IEnc getFaceParamsEnc() {
        return faceParamsEnc;
    }

    public int getFaceMissingMillisecond() {
        return faceMissingMillisecond;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public boolean isCheckMultiFace() {
        return checkMultiFace;
    }

    /**
     * Every default comes from the field initializers, including the ones that depend on
     * VersionUtil.
     */
    public CwLiveConfig() {
    }

    public String getLicence() {
        return licence;
    }

    public String getPackageLicence() {
        return packageLicence;
    }

    public int getFlashType() {
        return flashType;
    }

    public int getActionGroupCount() {
        return actionGroupCount;
    }

    public int getActionCount() {
        return actionCount;
    }

    public boolean isMustBlink() {
        return mustBlink;
    }

    /**
     * Returns the stored reference. By default that is the static shared list, so edits made
     * through it reach every instance that still uses the default.
     */
    public List<Integer> getActionList() {
        return actionList;
    }

    public boolean isRandomAction() {
        return randomAction;
    }

    public boolean isReturnActionPic() {
        return returnActionPic;
    }

    public int getPrepareStageTimeout() {
        return prepareStageTimeout;
    }

    public int getActionStageTimeout() {
        return actionStageTimeout;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getHackMode() {
        return hackMode;
    }

    public int getMaxHackParamSize() {
        return maxHackParamSize;
    }

    public boolean isShowReadyPage() {
        return showReadyPage;
    }

    public boolean isShowSuccessResultPage() {
        return showSuccessResultPage;
    }

    public boolean isShowFailResultPage() {
        return showFailResultPage;
    }

    public boolean isShowFailRestartButton() {
        return showFailRestartButton;
    }

    public boolean isCheckRuntimeEnvironment() {
        return checkRuntimeEnvironment;
    }

    public boolean isInterceptUnsafeRuntimeEnvironment() {
        return interceptUnsafeRuntimeEnvironment;
    }

    public boolean isCheckBusyBox() {
        return checkBusyBox;
    }

    public int getFacing() {
        return facing;
    }

    public String getSaveLogoPath() {
        return saveLogoPath;
    }

    public int getImageCompressionRatio() {
        return imageCompressionRatio;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public String getHiddenWatermask() {
        return hiddenWatermask;
    }

    public String getBottomTipsString() {
        return bottomTipsString;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isErrorDialog() {
        return errorDialog;
    }

    public Class getFaceTrackClass() {
        return faceTrackClass;
    }

    /**
     * Like getActionList(), this can return the static shared default list.
     */
    public List<Integer> getInterceptErrorCode() {
        return interceptErrorCode;
    }

    public boolean isFrontHack() {
        return getHackMode() == 1;
    }

    public boolean isCheckScreen() {
        return checkScreen;
    }

    public boolean isBeauty() {
        return beauty;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public int getBeautyType() {
        return beautyType;
    }

    public boolean isRecordVideo() {
        return recordVideo;
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    public boolean isVoiceprint() {
        return voiceprint;
    }

    /**
     * Returns one entry per chosen action plus a leading code 1, or just [1] when the count is 0
     * or the list is empty. Each call draws a new random choice. As side effects, it writes the
     * clamped count back to actionCount and replaces a null actionList with an empty list.
     */
    public List<Integer> getRandomActionList() {
        if (actionList == null) {
            actionList = Collections.emptyList();
        }

        List<Integer> randomActionList;
        // With nothing to choose, selection is skipped. A negative actionCount does not stop here;
        // it reaches subList below and throws.
        if (actionCount == 0 || actionList.isEmpty()) {
            randomActionList = new ArrayList<>(8);
        } else {
            // The clamp is saved in the field. For example, a count of 5 with four actions becomes
            // 4 for this call, for later calls and for getActionCount().
            actionCount = Math.min(actionList.size(), actionCount);
            if (!isRandomAction()) {
                randomActionList = new ArrayList<>(8);
                randomActionList.addAll(actionList.subList(0, actionCount));
                // On the fixed-order path, if 8 is absent the first pick is dropped and 8 goes in
                // its place, so [16, 2] with mustBlink becomes [8, 2].
                if (isMustBlink() && !randomActionList.contains(8)) {
                    randomActionList.remove(0);
                    randomActionList.add(0, 8);
                }
            } else {
                // The shuffles below work on a copy, so the caller's list or the shared default
                // list keeps its order.
                List<Integer> actionList = new ArrayList<>(this.actionList);
                // Records whether one of the preset sets below produced the selection. When it is
                // false, the generic shuffling further down makes the choice.
                boolean specialRandom = true;
                // Four actions always give the set 8, 16, 2, 4 in random order, whatever else
                // actionList holds; the clamp above guarantees the list has at least four entries.
                if (actionCount == 4) {
                    randomActionList = new ArrayList<>(8);
                    randomActionList.add(8);
                    randomActionList.add(16);
                    randomActionList.add(2);
                    randomActionList.add(4);
                    Collections.shuffle(randomActionList);
                } else if (actionCount == 3 && actionList.contains(16) && actionList.contains(8)) {
                    // For three actions when 16 and 8 are in the list: keep both and add 2 or 4
                    // with about even odds. If 2 and 4 are not both present, the partial list is
                    // cleared and the generic path decides.
                    randomActionList = new ArrayList<>(8);
                    randomActionList.add(8);
                    randomActionList.add(16);
                    if (actionList.contains(2) && actionList.contains(4)) {
                        int angle = Math.random() <= 0.5 ? 2 : 4;
                        randomActionList.add(angle);
                    } else {
                        randomActionList.clear();
                        specialRandom = false;
                    }
                    Collections.shuffle(randomActionList);
                } else {
                    // Other counts have no preset.
                    randomActionList = null;
                    specialRandom = false;
                }

                // A preset result is kept as is, and a count of 1 takes one random action. Counts
                // of 2, counts of 3 without a preset, and counts of 5 or more fall to the else
                // branch.
                if (actionCount != 2 && (specialRandom || actionCount <= 1)) {
                    if (!specialRandom) {
                        Collections.shuffle(actionList);
                        randomActionList = new ArrayList<>(actionList.subList(0, actionCount));
                    }
                } else {
                    // Kinds are judged on the whole list: 2 or 4 form one kind, and 16 or 8 the
                    // other. Each loop below reshuffles until the first actionCount entries hold
                    // at least one action of every kind the list has.
                    boolean hasTurnAction = actionList.contains(2) || actionList.contains(4);
                    boolean hasBlinkOrMouthAction = actionList.contains(16) || actionList.contains(8);
                    if (hasTurnAction && hasBlinkOrMouthAction) {
                        boolean complete = false;
                        // Reached only with a count of 2 or more that does not exceed the list
                        // size, so some shuffle can fit one of each kind and the loop ends with
                        // probability 1.
                        while (!complete) {
                            Collections.shuffle(actionList);
                            randomActionList = new ArrayList<>(actionList.subList(0, actionCount));
                            if ((randomActionList.contains(2) || randomActionList.contains(4))
                                    && (randomActionList.contains(16) || randomActionList.contains(8))) {
                                complete = true;
                            }
                        }
                    } else if (hasTurnAction) {
                        boolean complete = false;
                        while (!complete) {
                            Collections.shuffle(actionList);
                            randomActionList = new ArrayList<>(actionList.subList(0, actionCount));
                            if (randomActionList.contains(2) || randomActionList.contains(4)) {
                                complete = true;
                            }
                        }
                    } else if (hasBlinkOrMouthAction) {
                        boolean complete = false;
                        while (!complete) {
                            Collections.shuffle(actionList);
                            randomActionList = new ArrayList<>(actionList.subList(0, actionCount));
                            if (randomActionList.contains(16) || randomActionList.contains(8)) {
                                complete = true;
                            }
                        }
                    } else {
                        // With neither kind present, a single shuffle decides.
                        Collections.shuffle(actionList);
                        randomActionList = new ArrayList<>(actionList.subList(0, actionCount));
                    }
                }

                if (randomActionList == null) {
                    randomActionList = new ArrayList<>();
                }

                // After a random pick, forcing 8 replaces the first entry and then reshuffles, so
                // 8 lands anywhere. For example, [16, 2, 4] becomes [8, 2, 4] before the shuffle.
                if (isMustBlink() && !randomActionList.contains(8)) {
                    randomActionList.remove(0);
                    randomActionList.add(0, 8);
                    Collections.shuffle(randomActionList);
                }
            }
        }

        // Code 1 leads the result on every path.
        randomActionList.add(0, 1);
        return randomActionList;
    }

    @Override
    public String toString() {
        // Prints only some of the fields, and prints showSuccessResultPage under the label
        // showResultPage.
        return "CwLiveConfig{" +
                "licence='" + licence + '\'' +
                ", actionCount=" + actionCount +
                ", actionList=" + actionList +
                ", randomAction=" + randomAction +
                ", returnActionPic=" + returnActionPic +
                ", prepareStageTimeout=" + prepareStageTimeout +
                ", actionStageTimeout=" + actionStageTimeout +
                ", playSound=" + playSound +
                ", showArrow=" + showArrow +
                ", hackMode=" + hackMode +
                ", showReadyPage=" + showReadyPage +
                ", showResultPage=" + showSuccessResultPage +
                ", showFailResultPage=" + showFailResultPage +
                ", facing=" + facing +
                ", saveLogoPath='" + saveLogoPath + '\'' +
                ", imageCompressionRatio=" + imageCompressionRatio +
                '}';
    }
}
