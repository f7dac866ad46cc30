/*
 * Runs a multi-step face liveness flow on a camera preview: the SDK is initialised on a worker
 * thread, then each time the camera opens a fresh action list is generated and each action is
 * started in turn, with its step view, voice, countdown and detection start all scheduled as
 * delayed messages on one handler. Camera frames go to the presenter, which reports back through
 * onActionFinish, onLightFinish, onAttack, onSwitchTips and the onFrontVerify callbacks. After the
 * last action, the optional screen-capture check and the front anti-hack result are merged into
 * one result code. doCallback delivers that code once, to the configured callback or a result
 * page. Most protected methods only log, so subclasses override them to draw the UI.
 */
package cn.lansatec.libproject.live;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lansatec.live.define.CwImageAngle;
import lansatec.live.define.CwImageFormat;
import lansatec.live.define.CwImageMirror;

import cn.lansatec.CheckFrame;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.Constants;
import cn.lansatec.libproject.MainHandler;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.VersionUtil;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.CwGLSurfaceCamera;
import cn.lansatec.libproject.camera.CwVideoRecordView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.ColorInfo;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.util.DeviceUtil;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.PermissionUtil;
import cn.lansatec.util.RootUtil;
import cn.lansatec.util.ThreadManager;
import cn.lansatec.util.UiUtil;
import cn.lansatec.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 活体检测Fragment基类，封装了基本业务处理和逻辑代码，dispatch...系列函数为预留函数，可重写扩展
 * 1、adjustPreviewView ：调整相机预览控件
 * 2、startPreviewAnim ：预览动画
 * 3、stopPreviewAnim ：停止预览动画
 * 4、updateProgressBar ：更新进度条
 * 5、setMaxProgress ：设置最大进度
 * 6、dismissProgress ：隐藏进度条
 * 7、startTipsVoice ：播放提示音
 * 8、stopTipsVoice ：停止播放提示音
 * 9、updateTipsView ：更新提示信息
 * 10、updateStepView：更新步骤View
 */
public class CwBaseLiveFragment extends CwBaseFragment implements LiveContract.LiveView {
    /**
     * 动作检测默认延迟时间
     */
    private static final int DEFAULT_DEALY_ACTION_DETECT = 1300;

    /**
     * UI更新默认延迟时间
     */
    private static final int DEFAULT_DEALY_UPDATE_UI = 1000;

    /**
     * 更新TIPS消息
     */
    private final int MESSAGE_UPDATE_TIPS = 2000;

    /**
     * 动作完成消息
     */
    private final int MESSAGE_ACTION_FINISH = 2001;

    /**
     * 显示hack loading框消息
     */
    private final int MESSAGE_SHOW_HACK_DIALOG = 2002;

    /**
     * 倒计时消息
     */
    private final int MESSAGE_COUNT_DOWN = 2003;

    /**
     * 更新步骤View消息
     */
    private final int MESSAGE_STEP_VIEW = 2004;

    /**
     * 播放音效
     */
    private final int MESSAGE_PLAY_VOICE = 2005;

    /**
     * 设置最大进度
     */
    private final int MESSAGE_SET_MAX_PROGRESS = 2006;

    /**
     * 取消进度显示
     */
    private final int MESSAGE_DISMISS_PROGRESS = 2007;

    /**
     * 初始化失败
     */
    private final int MESSAGE_INIT_FAIL = 2008;

    /**
     * 设备环境不安全
     */
    private final int MESSAGE_ROOT_FAIL = 2009;

    /**
     * 延迟退出
     */
    private final int MESSAGE_DELAYED_EXIT = 2010;

    /**
     * 开启闪灯
     */
    private final int MESSAGE_START_FLASH = 2011;

    /**
     * 提示音类型：动作通过
     */
    public static final int VOICE_TYPE_PASS = 6;

    protected CwCameraView cwCameraView;
    /**
     * 加载的布局View
     */
    protected View rootView;

    /**
     * 配置类
     */
    protected CwLiveConfig mConfig;

    /**
     * Injected through setPresenter, which rejects null; every detection start, stop, frame push,
     * SDK init and release goes through it, so it must be set before the fragment is created.
     */
    protected LiveContract.LivePresenter mPresenter;
    /**
     * 最佳人脸及准备阶段截图
     */
    private byte[] bestFace;
    /**
     * Filled only when the capture taken for action 1 arrives, via getPrepareScreenData, and
     * handed to LiveInfo on the success path of doCallback; restartActionDetect clears it.
     */
    private byte[] screenCaptureData;

    /**
     * When non-null, several failure and exit paths are delayed so that a recording that has only
     * just started is not cut off, and doCallback attaches its video bytes to the result.
     */
    protected CwVideoRecordView cwVideoRecordView;

    /**
     * 默认颜色
     */
    public ColorInfo getDefaultColor() {
        // Always sits at index 0 of colorInfos, so bgcIndex 0 means no flash colour is shown and
        // its RGB of all zeros is passed with each frame.
        return new ColorInfo(Color.parseColor("#000000"), new int[]{0, 0, 0}, R.drawable.cw_live_round_mask_black);
    }

    /**
     * Read on the camera thread in onPreviewFrame and written from startFlashLive and from
     * runnables posted on the main thread, so it is volatile; 0 selects the default colour and 1
     * to 6 select the shuffled flash colours.
     */
    private volatile int bgcIndex;
    protected volatile List<ColorInfo> colorInfos;

    /**
     * COLORS, RGB_COLORS and LOW_VERSION_MASK are parallel arrays: entry i of each describes the
     * same colour, and resetColorIndex combines them by index into one ColorInfo.
     */
    private int[] COLORS = new int[]{Color.parseColor("#EAFE34"), Color.parseColor("#3A29E3"), Color.parseColor("#EF0B0A"),
            Color.parseColor("#01FCE6"), Color.parseColor("#35DF17"), Color.parseColor("#FFFFFF")};

    private int[][] RGB_COLORS = new int[][]{{234, 254, 52}, {58, 41, 227}, {239, 11, 10},
            {1, 252, 230}, {53, 223, 23}, {255, 255, 255}};

    private int[] LOW_VERSION_MASK = new int[]{R.drawable.cw_live_round_mask_yellow, R.drawable.cw_live_round_mask_blue,
            R.drawable.cw_live_round_mask_red, R.drawable.cw_live_round_mask_lightblue,
            R.drawable.cw_live_round_mask_lightgreen, R.drawable.cw_live_round_mask_white};

    /**
     * 中斷标识符
     */
    protected volatile boolean isInterruptedLive;
    /**
     * 是否设置了结果，防止多次设置结果
     */
    protected volatile boolean isSetResult;
    /*
     * 防止重复跳转到结果页
     * */
    protected volatile boolean isStartActivity;

    /**
     * Set by startVideoRecord even when there is no record view; onBackPressed and
     * onActivityRestart compare against it to delay exits that happen within 1000 ms of recording
     * starting.
     */
    private long startTime;

    /**
     * 检测事件回调
     */
    private CwLiveCallback mCwLiveCallback = null;

    /**
     * 截屏检测的图片集合
     */
    private final List<CheckFrame> mListScreenImage = new ArrayList<>(8);

    /**
     * 动作图片数据映射
     */
    private final HashMap<Integer, byte[]> liveDataMap = new LinkedHashMap<>(8);

    /**
     * A single empty Rect shared by every getRecogRect call; subclasses override getRecogRect to
     * supply a real region.
     */
    private final Rect emptyRect = new Rect();

    /**
     * 活体检测动作Action列表
     */
    private List<Integer> actionsList;

    /**
     * 活体检测执行动作列表
     */
    private List<Integer> execActionList;

    /**
     * 最近一次更新Tips的时间
     */
    private long lastTipsTime;

    /**
     * 最近一次更新的Tips信息
     */
    private int lastTipsId;

    /**
     * 记录执行到第几步骤
     */
    private int currentStep = 0;

    /**
     * Starts at 0x0, so the first camera that opens with a different resolution triggers
     * adjustPreviewView; after that, only a resolution change triggers it.
     */
    private Size size = new Size(0, 0);

    /**
     * 注册广播
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered with the local broadcast manager in onAttach and unregistered in onDetach, so
     * results can only arrive while the fragment is attached.
     */
    private LiveBroadcastReceiver liveBroadcastReceiver;

    /**
     * Handler消息处理类
     */
    protected final MainHandler handler = new MainHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // All UI work and step scheduling arrive here as messages; arg1 carries the payload,
            // such as an action code, a remaining second count, a visibility or an error code.
            // Unknown codes are passed on to dispatchHandleMessage.
            switch (msg.what) {
                case MESSAGE_UPDATE_TIPS: //更新Tips提示
                    updateTipsView(msg.arg1, msg.arg2);
                    break;
                case MESSAGE_ACTION_FINISH:  //检测通过，开始下个动作的检测
                    handler.removeMessages(MESSAGE_ACTION_FINISH); //移除之前的动作项，取最新的动作
                    LoggerUtil.d("CwBaseLiveFragment.startNextActionDetect：开始检测下一个动作：" + msg.arg1);

                    mPresenter.startDetect(msg.arg1);
                    break;
                case MESSAGE_SHOW_HACK_DIALOG: //显示后台Hack loading框
                    showHackDialog();
                    break;
                case MESSAGE_COUNT_DOWN: //倒计时
                    // Each message carries the seconds remaining; while it is positive a new
                    // message with one second less is queued 1000 ms later. For a 3-second timeout
                    // the bar shows 3, 2 and 1, and the 0 message arriving 3 s after the start
                    // takes the timeout branch.
                    int report = msg.arg1;
                    if (report > 0) {
                        updateProgressBar(report);
                        msg.arg1--;
                        msg = handler.obtainMessage(MESSAGE_COUNT_DOWN, msg.arg1, 0);
                        handler.sendMessageDelayed(msg, 1000);
                    } else { //动作达到最大时间限制超时，显示动作超时错误
                        updateProgressBar(report);
                        // On timeout the background goes back to the default colour and pending
                        // flash steps are dropped before the failure is reported.
                        setBgcColor(0);
                        bgcIndex = 0;
                        handler.removeMessages(MESSAGE_START_FLASH);
                        detectFail(false, 703);
                    }
                    break;
                case MESSAGE_STEP_VIEW: //更新动作步骤View
                    updateStepView(msg.arg1);
                    break;
                case MESSAGE_PLAY_VOICE: //播放提示音
                    startTipsVoice(msg.arg1);
                    break;
                case MESSAGE_SET_MAX_PROGRESS: //设置倒计时最大时间
                    setMaxProgress(msg.arg1);
                    break;
                case MESSAGE_DISMISS_PROGRESS: //取消显示倒计时
                    dismissProgress(msg.arg1);
                    break;
                case MESSAGE_INIT_FAIL: //算法初始化失败
                    onInitFail(msg.arg1);
                    break;
                case MESSAGE_ROOT_FAIL: //设备环境不安全，拦截
                    Toast.makeText(getContext(), getString(R.string.cw_live_unsafe_environment), Toast.LENGTH_SHORT).show();
                    detectFail(true, 709);
                    break;
                case MESSAGE_DELAYED_EXIT:
                    // 712 is the back-press exit queued by onBackPressed, which only finishes and
                    // notifies cancellation; any other code, such as 705 from onActivityRestart,
                    // goes through detectFail.
                    if (msg.arg1 == 712) {
                        finishActivity(); //结束Activity
                        //直接返回调用者
                        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null)
                            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(712);
                    } else {
                        detectFail(false, msg.arg1);
                    }
                    break;
                case MESSAGE_START_FLASH:
                    // Action 512 is the flash step appended in restartActionDetect; each flash
                    // colour after the first restarts detection of it 200 ms after startFlashLive.
                    mPresenter.startDetect(512);
                    break;
                default:
                    dispatchHandleMessage(msg);
                    break;
            }
            return false;
        }
    });

    /**
     * 检测Root
     */
    private void checkRoot() {
        //检测是否Root或Busybox
        if (mConfig.isCheckRuntimeEnvironment() && RootUtil.isDeviceRooted(mConfig.isCheckBusyBox())) {
            // When interception is on, the failure is queued, delayed 1500 ms when a video record
            // view exists, and then shows a toast and forces a 709 failure; otherwise detection
            // continues and the callback only receives a 709 failure notice.
            if (mConfig.isInterceptUnsafeRuntimeEnvironment()) {
                LoggerUtil.w("当前设备环境不安全！暂时无法使用该功能！");
                handler.sendEmptyMessageDelayed(MESSAGE_ROOT_FAIL, cwVideoRecordView == null ? 0 : 1500);
            } else {
                if (mConfig.getFrontDetectCallback() == null) return;
                LoggerUtil.w("当前设备环境不安全!");
                mConfig.getFrontDetectCallback().onLivenessFail(new ErrorInfo(709));
            }
        }
    }


    /**
     * 检测失败
     */
    private void detectFail(boolean isForceFinish, int errorCode) {
        // Detection and recording stop before any result is built, so no more frames or captures
        // feed the session.
        mPresenter.stopDetect();
        if (cwVideoRecordView != null && cwVideoRecordView.isRecordVideo()) {
            cwVideoRecordView.stopRecord();
        }
        //隐藏倒计时控件
        handler.obtainMessage(MESSAGE_DISMISS_PROGRESS, View.INVISIBLE, 0).sendToTarget();
        // A forced finish always delivers the result; otherwise a subclass can return false from
        // dispatchFail, for example to retry the step, and no callback happens.
        if (isForceFinish || dispatchFail(errorCode, getCurrentAction())) {
            doCallback(true, false, false, errorCode, null);
        }
    }

    /**
     * Hook for failures that are not forced; returning true lets detectFail call doCallback with
     * goResult true.
     */
    protected boolean dispatchFail(int errorCode, int actionCode) {
        return true;
    }

    protected void dispatchHandleMessage(Message msg) {
    }

    private void onInitFail(int code) {
        // Code 718 passes through unchanged; every other non-zero init code is reported as 714.
        int errorCode = (code == 718)
                ? 718
                : 714;
        LoggerUtil.e("CwBaseLiveFragment.onCreateView：SDK初始化失败");
        detectFail(!mConfig.isShowFailResultPage(), errorCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering in onAttach means broadcasts sent while the view is still being created are
        // still received.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_BROADCAST_LIVE);
        liveBroadcastReceiver = new LiveBroadcastReceiver();
        localBroadcastManager.registerReceiver(liveBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化工作放到子线程中，加快Fragment显示
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                //初始化SDK
                int errorCode = mPresenter.initSdk();
                // A non-zero code from initSdk means failure; the failure message is delayed 1500
                // ms when a video record view exists, as for the root check.
                if (errorCode != 0) {
                    Message message = handler.obtainMessage(MESSAGE_INIT_FAIL, errorCode, 0);
                    handler.sendMessageDelayed(message, cwVideoRecordView == null ? 0 : 1500);
                } else {
                    // Both calls run on the worker thread, so overrides of initAlgorithmSuccess
                    // must not touch views directly.
                    initAlgorithmSuccess();
                    checkRoot();
                }
            }
        });

        // Returns at once while SDK init is still running; detection itself only starts when the
        // camera opens and onCameraOpened calls restartActionDetect.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hook called on the worker thread after initSdk returns 0.
     */
    protected void initAlgorithmSuccess() {

    }

    /**
     * 重置colorIndex
     */
    private void resetColorIndex() {
        // Rebuilds the list as the default colour at index 0 followed by the six flash colours in
        // random order, so each run flashes a different colour sequence.
        if (colorInfos == null) {
            colorInfos = new ArrayList<ColorInfo>(12);
        }
        colorInfos.clear();
        // Math.min(6, 12) gives 6, so all six colours are used and the list ends with 7 entries.
        for (int i = 0; i < Math.min(COLORS.length, 12); i++) {
            ColorInfo info = new ColorInfo(COLORS[i], RGB_COLORS[i], LOW_VERSION_MASK[i]);
            colorInfos.add(info);
        }
        Collections.shuffle(colorInfos);
        // Inserted after the shuffle so the default colour always stays at index 0.
        colorInfos.add(0, getDefaultColor());
    }

    /**
     * 截屏检测
     */
    private boolean screenCheck() {
        //等待所有动作截图完成后进行截屏检测
        if (mConfig.isCheckScreen() && cwCameraView.getImpl() instanceof CwGLSurfaceCamera) {
            // Polls every 10 ms until one capture per executed action has arrived, since captures
            // are requested in onActionFinish and come back asynchronously on the camera callback;
            // the caller's thread is blocked until then.
            while (mListScreenImage.size() != execActionList.size()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException oE) {
                    // An interrupt ends the wait and counts as a pass for this check.
                    return true;
                }
            }
            // Without screen checking, or with a camera implementation other than
            // CwGLSurfaceCamera, the check counts as passed.
            return mPresenter.checkScreenImages(mListScreenImage);
        } else {
            return true;
        }
    }

    public class LiveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a resultCode extra is treated as FACE_LIVE_FAIL and leads to the
            // 706 result page.
            int result = intent.getIntExtra("resultCode", Builder.FACE_LIVE_FAIL);
            LoggerUtil.d("CwBaseLiveFragment.onReceive 接收到广播结果：  " + result);
            // Once a result page has been started, every later broadcast is ignored, including
            // stop and restart requests.
            if (isStartActivity) {
                return;
            }
            switch (result) {
                //成功
                case Builder.FACE_LIVE_PASS:
                    start2ResultPage(618);
                    break;
                //失败
                case Builder.FACE_LIVE_FAIL:
                    start2ResultPage(706);
                    break;
                case Builder.FACE_STOP:
                    stopActionDetect();
                    break;
                case Builder.FACE_RESTART:
                    restartActionDetect();
                    break;
                default:
                    start2ResultPage(result);
            }
        }
    }

    /**
     * 相机回调
     */
    protected CwCameraView.Callback cameraCallback = new CwCameraView.Callback() {
        @Override
        public void onCameraCapture(byte[] bytes, int[] pixels, int w, int h) {
            super.onCameraCapture(bytes, pixels, w, h);
            // The nth capture is stored under the nth executed action; the LinkedHashMap keeps
            // them in the order they arrived.
            if (mConfig.isReturnActionPic()) {
                liveDataMap.put(execActionList.get(liveDataMap.size()), ImgUtil.bgrToBinary(bytes, w, h, Bitmap.CompressFormat.JPEG, mConfig.getImageCompressionRatio()));
            }
            // Mirror 0 is used for the front camera and 1 otherwise; two specific single-camera
            // device models always use 0.
            int mirror;
            //单摄像头的特定机型使用固定的镜像方式
            if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel())))
                mirror = 0;
            else mirror = cwCameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 1;
            CheckFrame lScreenImage = new CheckFrame();
            lScreenImage.format = new CwImageFormat(1);
            lScreenImage.mirror = new CwImageMirror(mirror);
            lScreenImage.angle = new CwImageAngle(0);
            lScreenImage.width = w;
            lScreenImage.height = h;
            lScreenImage.data = bytes;
            lScreenImage.dataLength = bytes.length;
            lScreenImage.stage = 0;
            // mListScreenImage.size() is this frame's position in the list, so the frame is tagged
            // with the action that was executing when it was requested.
            lScreenImage.ops = execActionList.get(mListScreenImage.size()); //图片加动作，防止出现序列跟预期不一致
            // Only the last six digits of the millisecond clock are kept.
            lScreenImage.timestamp = System.currentTimeMillis() % 1000000;
            LoggerUtil.i(String.format(Locale.CHINA, "CwBaseLiveFragment.onActionFinish onCameraCapture,mirror = %d,angle = %d,action=%d",
                    lScreenImage.mirror.getValue(), lScreenImage.angle.getValue(), lScreenImage.ops));
            //保存准备阶段的截图
            if (lScreenImage.ops == 1) {
                // Action 1 is the prepare stage; its frame is also converted to a bitmap and
                // passed to getPrepareScreenData, which returns null unless a subclass overrides
                // it.
                screenCaptureData = getPrepareScreenData(ImgUtil.bgrToBitmap(bytes, w, h));
            }
            mListScreenImage.add(lScreenImage);
        }

        @Override
        public void onCameraClosed(CwCameraView cameraView) { //相机关闭后停止录像
            super.onCameraClosed(cameraView);
            stopVideoRecord();
        }

        @Override
        public void onCameraOpened(CwCameraView cameraView) {
            super.onCameraOpened(cameraView);
            //如果已经完成了设置结果，就没有必要再检测有人脸了
            if (isSetResult) {
                return;
            }
            startVideoRecord();
            // Skips adjustPreviewView when the resolution has not changed since the last open.
            if (!size.equals(cameraView.getResolutionSize())) {
                size = cameraView.getResolutionSize();
                adjustPreviewView(size, UiUtil.getScreenSize(getContext()), getResources().getConfiguration().orientation); //更新预览控件大小
            }
            // Each camera open starts a whole new session, so resuming after a pause begins again
            // from the first action.
            restartActionDetect();
        }

        @Override
        public void onPreviewFrame(CwCameraView cameraView, byte[] data, int width, int height, int format, int orientation, int mirror) {
            super.onPreviewFrame(cameraView, data, width, height, format, orientation, mirror);
            //检测中断后，停止继续采集
            if (isInterruptedLive) return;
            //CMR-AL09机型在该摄像头朝向且显示方向不为0时，角度改为0
            if (cameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK
                    && cameraView.getDisplayOrientation() != 0
                    && "CMR-AL09".equals(DeviceUtil.getSystemModel())) {
                // For one device model, with the back camera and a non-zero display orientation,
                // the frame is sent with orientation 0.
                orientation = 0;
            }

            try {
                // The current flash colour's RGB goes with each frame; while bgcIndex is 0 this is
                // the default colour's zeros. Exceptions here, such as colorInfos still being
                // null, are logged and the frame is dropped.
                int[] rgb = colorInfos.get(bgcIndex).getRgbColor();
                mPresenter.pushFrame(data, width, height, format, orientation, mirror, rgb[0], rgb[1], rgb[2]);
            } catch (Exception e) {
                LoggerUtil.e("CwBaseLiveFragment.onPreviewFrame:" + e.getMessage());
            }
        }
    };

    /**
     * 界面重新启动后，中断检测并按失败处理
     */
    @Override
    public void onActivityRestart() {
        super.onActivityRestart();
        // Set before any delay so that onPreviewFrame stops pushing frames at once.
        isInterruptedLive = true;
        //录像刚开始时延迟处理
        if (cwVideoRecordView != null && System.currentTimeMillis() - startTime < 1000) {
            // Within 1000 ms of recording starting, the 705 failure is sent 1200 ms later through
            // MESSAGE_DELAYED_EXIT.
            Message message = handler.obtainMessage(MESSAGE_DELAYED_EXIT, 705, 0);
            handler.sendMessageDelayed(message, 1200);
        } else {
            detectFail(false, 705);
        }
    }

    @Override
    public void onBackPressed() {
        //直接返回调用者并且移除当前Activity
        if (cwVideoRecordView != null && System.currentTimeMillis() - startTime < 1000) {
            // Queues the 712 exit with a 1200 ms delay when recording started less than 1000 ms
            // ago; MESSAGE_DELAYED_EXIT then finishes the activity and reports cancellation.
            Message message = handler.obtainMessage(MESSAGE_DELAYED_EXIT, 712, 0);
            handler.sendMessageDelayed(message, 1200);
        } else {
            super.onBackPressed();
            //直接返回调用者
            if (Builder.getCwLiveConfig().getFrontDetectCallback() != null)
                Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(712);
        }
    }

    /**
     * 暂停时停止检测并关闭相机，当前步骤回退一步
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending message, including countdown, step, voice, detection-start and
        // flash messages, so nothing fires while paused.
        handler.removeCallbacksAndMessages(null);
        mPresenter.stopDetect();
        stopCountDown();
        stopTipsVoice();
        // Steps back one so the step that was interrupted counts as not started; currentStep never
        // goes below 0.
        if (currentStep > 0) {
            currentStep--;
        }
        stopPreviewAnim();
        // Closing the camera removes the callback; onResume reopens it, and onCameraOpened
        // restarts the whole session.
        closeCamera();
    }

    /**
     * 开启相机
     */
    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    /**
     * 动作结束，开始下个动作检测
     */
    @Override
    public final void onActionFinish(int currentAction, FaceDetectFrame lastFrame) {
        // Requests one capture per finished action; onCameraCapture stores it, and screenCheck
        // later waits for all of them.
        if (mConfig.isCheckScreen()) {
            cwCameraView.requestCapture(); //截取预览图片进行安全性检测
        }
        if (mCwLiveCallback != null) mCwLiveCallback.onActionFinished(currentAction);
        LoggerUtil.d("CwBaseLiveFragment.onActionFinish：动作检测通过，当前动作：" + currentAction);
        mPresenter.stopDetect();
        stopCountDown(); //暂停倒计时
        // No pass sound is played when the current action is the prepare action 1.
        if (getCurrentAction() != 1) {
            startTipsVoice(VOICE_TYPE_PASS);
        }
        // After the last step nothing more is scheduled; the presenter then moves on to front
        // verification.
        if (currentStep >= execActionList.size()) return;
        // With sound on, the next step's UI is shown after 1000 ms and its detection starts after
        // 1300 ms; without sound, after 200 ms and 500 ms.
        startNextActionDetect(mConfig.isPlaySound() ? DEFAULT_DEALY_UPDATE_UI : 200,
                mConfig.isPlaySound() ? DEFAULT_DEALY_ACTION_DETECT : 500);
    }

    @Override
    public void onLightFinish(int currentAction, FaceDetectFrame lastFrame) {
        // Each light stage that finishes moves on to the next flash colour.
        startFlashLive();
    }


    /**
     * 动作检测失败
     */
    @Override
    public final void onAttack(int errorCode) {
        LoggerUtil.d("CwBaseLiveFragment.onAttack：检测到攻击，攻击类型：" + errorCode);
        // Cancels the countdown so its timeout cannot report a second failure after this one.
        stopCountDown();
        detectFail(false, errorCode);
    }

    /**
     * 所有动作检测通过，开始前端验证
     */
    @Override
    public final void onFrontVerifyStart() {
        LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyStart：所有动作全部检测通过，开启前端验证");
        // Drops any pending flash step and posts the reset to the default background, so no more
        // flash colours follow.
        handler.removeMessages(MESSAGE_START_FLASH);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBgcColor(0);
                bgcIndex = 0;
            }
        });
        mPresenter.stopDetect();
        stopCountDown();
        // The hack dialog appears 200 ms after detection stops.
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_HACK_DIALOG, 200);
    }

    /**
     * 更新TipsView
     */
    @Override
    public final void onSwitchTips(int info, int action) {
        //避免更新太快闪动的太厉害
        if (lastTipsId != info && System.currentTimeMillis() - lastTipsTime >= 1000) {
            LoggerUtil.d(String.format(Locale.CHINA, "CwBaseLiveFragment.onSwitchTips：更新提示信息（info = %d,antion = %d）", info, action));
            // Updates are throttled: a tip is only shown if it differs from the last one and at
            // least 1000 ms have passed since the last update.
            lastTipsId = info;
            lastTipsTime = System.currentTimeMillis();
            handler.obtainMessage(MESSAGE_UPDATE_TIPS, info, action).sendToTarget();
        }
    }

    @Override
    public boolean isAllLightColor() {
        // True while the default colour is selected, which is both before flashing starts and
        // after the colour cycle wraps back to 0.
        return bgcIndex == 0 ;
    }

    @Override
    public Rect getRecogRect() {
        // Returns the same empty rectangle each time.
        return emptyRect;
    }

    @Override
    public void onFaceInfo(FaceInfo[] faceInfos, int resultFlag) {

    }

    /**
     * 统一接收算法回调的前端防Hack结果
     */

    @Override
    public final void onFrontVerifyEnd(LiveInfo liveInfo, boolean hackResult) {
        LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyEnd：前端防Hack验证结果：" + hackResult);
        // Runs on the caller's thread and may block until every action capture has arrived.
        boolean imageCheck = screenCheck();
        LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyEnd：imageCheck：" + imageCheck);
        // With front hack on: both checks passing gives 618, a failed hack with a passing image
        // check gives 706, and a failed image check gives 719. With front hack off, only the image
        // check counts, giving 618 or 719.
        int code = 618;
        //结合前端防Hack结果与截屏检测结果
        if (mConfig.isFrontHack()) {
            if (hackResult && imageCheck) {
                code = 618;
            } else {
                code = imageCheck ? 706 : 719;
            }
        } else {
            code = imageCheck ? 618 : 719;
        }
        //未获取到最佳人脸时处理为攻击
        if (liveInfo.getBestFace() == null) {
            // A missing best face overrides the code above with 706.
            code = 706;
        }
        if (TextUtils.isEmpty(liveInfo.getHackParams())) {
            // Empty hack params override every earlier code with 738, because this test runs last.
            code = 738;
            LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyEnd：onFrontVerifyEnd：" + liveInfo.getHackParams());
        }
        if (code == 618) {
            // The action pictures are attached only on the 618 code, which is also the only code
            // doCallback treats as success.
            liveInfo.setLiveDataMap(liveDataMap);
        }
        // goResult is true for any code other than 618; on success with a callback, no result page
        // is opened.
        dispatchFrontVerfyEnd(code != 618, hackResult && imageCheck, code, liveInfo);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissHackDialog(); //后台Hack结束，隐藏Loading框
        // SDK release runs on a worker thread, like initSdk in onCreateView.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.releaseSdk();
            }
        });
        if (cwVideoRecordView != null) {
            cwVideoRecordView.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both are null if onAttach never ran, so the check keeps detach from failing in that
        // case.
        if (localBroadcastManager != null && liveBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(liveBroadcastReceiver);
        }
    }

    /**
     * 配置回调
     */
    protected void setCwLiveCallback(CwLiveCallback oCwLiveCallback) {
        this.mCwLiveCallback = oCwLiveCallback;
    }

    /**
     * 重置动作检测，每次预览界面打开时，都进行该操作
     */
    protected final void restartActionDetect() {
        // Resets the colour list and the per-session state, stops detection, generates new actions
        // and starts step 0; it is called on every camera open and every camera switch.
        resetColorIndex();
        LoggerUtil.d("CwBaseLiveFragment.restartActionDetect：重置活体检测：");
        // Pictures and captures from the previous run are discarded so that indexes again line up
        // with the new execActionList.
        liveDataMap.clear();
        mListScreenImage.clear();
        handler.removeMessages(MESSAGE_START_FLASH);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBgcColor(0);
                bgcIndex = 0;
            }
        });
        screenCaptureData = null;
        bestFace = null;
        mPresenter.stopDetect();//重置检测流程
        //每次重置都重新生成一次动作组
        actionsList = execActionList = mConfig.getRandomActionList();
        //开启闪光检测时追加闪光动作
        if (mConfig.getFlashType() != CwLiveConfig.FLASH_NONE) {
            // actionsList and execActionList refer to the same list, so the flash action 512 is
            // added to both; uploadActions skips it because it has no case there.
            execActionList.add(512);
        }
        Builder.clearFaceInfo(); //清空前端保存的人脸信息
        currentStep = 0;
        // The first step's UI appears with no delay; its detection start is then set by
        // startNextActionDetect.
        startNextActionDetect(0, mConfig.isPlaySound() ? DEFAULT_DEALY_ACTION_DETECT : 200);
    }

    /**
     * 重新检测当前步骤，一般用于动作错误时
     */
    protected void restartCurrentActionDetect() {
        // Stepping back one and calling startNextActionDetect runs the action at the same index
        // again, with the same delays as after a finished action.
        if (currentStep > 0) {
            currentStep -= 1;
        }
        startNextActionDetect(mConfig.isPlaySound() ? DEFAULT_DEALY_UPDATE_UI : 200,
                mConfig.isPlaySound() ? DEFAULT_DEALY_ACTION_DETECT : 500);
    }

    /**
     * 开始录像
     */
    protected void startVideoRecord() {
        if (cwVideoRecordView != null) {
            //初始化视频录制控件
            if (!cwVideoRecordView.isInit()) {
                cwVideoRecordView.init(mConfig.isRecordAudio());
            }
            //开始录像
            cwVideoRecordView.startRecord();
        }
        // Recording is only initialised the first time, and recording audio follows the
        // configuration.
        startTime = System.currentTimeMillis();
    }

    /**
     * 检测结束
     */
    protected final void doCallback(boolean goResult, boolean isHackSuccess, boolean isVerifySuccess, int errorCode, LiveInfo liveInfo) {
        // isSetResult makes this run once per fragment; restartActionDetect does not clear it, and
        // onCameraOpened stops restarting once it is set.
        if (this.isSetResult) return; //只设置一次回调结果防止重复回调
        this.isSetResult = true;
        if (liveInfo != null) {
            bestFace = liveInfo.getBestFace();
        }
        // Remains null on the success path; on failure it is created here only when a video record
        // view exists, otherwise in the callback branch.
        ErrorInfo errorInfo = null;
        if (cwVideoRecordView != null) {
            byte[] bytes = cwVideoRecordView.getBytesVideo();
            // On success the video goes on liveInfo, which must not be null for a 618 code; on
            // failure it goes in the ErrorInfo built from the code.
            if (errorCode == 618) {
                liveInfo.setVideoData(bytes);
            } else {
                errorInfo = new ErrorInfo(errorCode);
                errorInfo.setVideoData(bytes);
            }
            cwVideoRecordView.deleteVideoCache();
        }
        // Each LiveInfo sent gets the action string from uploadActions, or null if no actions
        // exist.
        if (liveInfo != null) {
            liveInfo.setActions(uploadActions());
        }
        // Set only when a callback is configured; with no callback the method always goes on to
        // start2ResultPage.
        boolean isCallback = false;
        //设置结果回调
        if (mConfig.getFrontDetectCallback() != null) {
            isCallback = true;
            if (errorCode == 618) {
                try {
                    liveInfo.setScreenCaptureData(screenCaptureData);
                } catch (Exception e) {
                    LoggerUtil.e("CwBaseLiveFragment 生成准备阶段截图出错：" + e.getMessage());
                }
                mConfig.getFrontDetectCallback().onLivenessSuccess(liveInfo);
            } else {
                if (errorInfo == null) errorInfo = new ErrorInfo(errorCode);
                mConfig.getFrontDetectCallback().onLivenessFail(errorInfo);
            }
        }
        // With a callback and goResult false, the callback alone is the result and no result page
        // is opened.
        if (isCallback && !goResult) return; //有回调，并且不跳转结果页面

        start2ResultPage(errorCode);
    }

    /**
     * 获取最佳人脸
     *
     * @return 人脸二进制数据
     */
    protected final byte[] getBestFace() {
        return bestFace;
    }

    /**
     * 获取当前正在检测的动作
     */
    protected final int getCurrentAction() {
        // Returns 1 before the first action list has been generated.
        if (execActionList == null) {
            return 1;
        }
        // startNextActionDetect increments currentStep after reading the action, so the running
        // action is at currentStep - 1; with currentStep 0, index 0 is used.
        return execActionList.get(currentStep != 0 ? currentStep - 1 : currentStep);
    }

    protected final int getCurrentStep() {
        return currentStep;
    }

    /**
     * 跳转结果页面，只执行一次
     */
    protected void start2ResultPage(int resultCode) {
        // The flag is also read by LiveBroadcastReceiver, so once this has run, later broadcasts
        // are ignored.
        if (isStartActivity) return;
        isStartActivity = true;
        LoggerUtil.d("CwBaseLiveFragment.start2ResultPage 跳转至结果页面  " + resultCode);
    }

    protected void dispatchFrontVerfyEnd(boolean goResult, boolean isHackSuccess, int resultCode, LiveInfo liveInfo) {
        // Hook point: the default passes the merged result straight to doCallback with
        // isHackSuccess true.
        doCallback(goResult, true, isHackSuccess, resultCode, liveInfo);
    }

    /**
     * 隐藏loading框
     */
    protected void dismissHackDialog() {
        LoggerUtil.d("CwBaseLiveFragment.dismissHackDialog 隐藏后端Hack loading框 ");
    }

    /**
     * 关闭相机
     */
    protected final void closeCamera() {
        // Does nothing without the camera permission; openCamera uses the same check, so the two
        // stay paired.
        if (!PermissionUtil.checkPremissions(getContext(), Manifest.permission.CAMERA)) return;
        LoggerUtil.d("CwBaseLiveFragment.closeCamera：关闭相机");
        cwCameraView.stop();
        cwCameraView.removeCallback(cameraCallback);
    }

    /**
     * 开启相机
     */
    protected final void openCamera() {
        if (!PermissionUtil.checkPremissions(getContext(), Manifest.permission.CAMERA)) return;
        LoggerUtil.d("CwBaseLiveFragment.openCamera：打开相机");
        // The callback is added before start so that onCameraOpened is not missed.
        cwCameraView.addCallback(cameraCallback);
        cwCameraView.start();
        startPreviewAnim();
    }

    /**
     * 结束录像
     */
    protected void stopVideoRecord() {
        //结束录像
        if (cwVideoRecordView != null) {
            cwVideoRecordView.stopRecord();
        }
    }

    /**
     * 更新Tips提示语
     */
    protected void updateTipsView(int info, int action) {
        LoggerUtil.d(String.format(Locale.CHINA, "CwBaseLiveFragment.updateTipsView：更新提示信息（info = %d,antion = %d）", info, action));
    }

    /**
     * 显示loading框
     */
    protected void showHackDialog() {
        LoggerUtil.d("CwBaseLiveFragment.showHackDialog 显示后端Hack loading框 ");
    }

    /**
     * 倒计时
     */
    protected void updateProgressBar(int report) {
        LoggerUtil.d("CwBaseLiveFragment.updateProgressBar 更新倒计时：" + report);
    }

    /**
     * 更新动作步骤View
     */
    protected void updateStepView(int action) {
        LoggerUtil.d("CwBaseLiveFragment.updateStepView 更新动作提示信息：" + action);
    }

    /**
     * 开始播放显示Tips音
     */
    protected void startTipsVoice(int voiceType) {
        LoggerUtil.d("CwBaseLiveFragment.startTipsVoice 播放提示音：" + voiceType);
    }

    /**
     * 停止播放Tips音
     */
    protected void stopTipsVoice() {
        LoggerUtil.d("CwBaseLiveFragment.stopTipsVoice 停止提示音：");
    }

    /**
     * 停止活体检测
     */
    protected void stopActionDetect() {
        // Unlike detectFail, this stops detection without reporting any result.
        LoggerUtil.d("CwBaseLiveFragment.restartActionDetect：停止活体检测：");
        mPresenter.stopDetect();//重置检测流程
        //结束录像
        if (cwVideoRecordView != null && cwVideoRecordView.isRecordVideo()) {
            cwVideoRecordView.stopRecord();
        }
        stopCountDown(); //停止倒计时
        stopTipsVoice(); //停止播放语音
    }

    /**
     * 设置录像开关
     * isOpen 开启暂停录音
     */
    protected void setVideoRecordStatus(boolean isOpen) {
        if (cwVideoRecordView != null) {
            cwVideoRecordView.setVideoRecordStatus(isOpen);
        }
    }

    /**
     * 显示预览动画
     */
    protected void startPreviewAnim() {
        LoggerUtil.d("CwBaseLiveFragment.startPreviewAnim 开始预览动画");
    }

    /**
     * 清空预览动画
     */
    protected void stopPreviewAnim() {
        LoggerUtil.d("CwBaseLiveFragment.stopPreviewAnim 停止预览动画");
    }

    /**
     * 最大进度
     */
    protected void setMaxProgress(int maxProgress) {
        LoggerUtil.d("CwBaseLiveFragment.setMaxProgress 设置最大倒计时：");
    }

    /**
     * 清空进度条
     */
    protected void dismissProgress(int visibility) {
        LoggerUtil.d("CwBaseLiveFragment.dismissProgress 隐藏或显示倒计时控件：" + visibility);
    }

    /**
     * 调整相机预览尺寸大小（适配各种机型）
     *
     * @param cameraSize  相机尺寸
     * @param displaySize 屏幕尺寸
     * @param orientation 屏幕方向
     */
    protected void adjustPreviewView(Size cameraSize, Point displaySize, int orientation) {
        LoggerUtil.d("CwBaseLiveFragment.adjustPreviewView 更新预览控件大小");
    }

    /**
     * 前后置摄像头切换
     *
     * @param facing 摄像头朝向
     */
    protected final void chooseCamera(int facing) {
        // Does nothing if the requested facing is already active, so no restart happens.
        if (cwCameraView.getFacing() == facing) {
            return;
        }
        mPresenter.stopDetect(); //先停止当前检测，切换摄像头后重新开始检测
        cwCameraView.setFacing(facing); //切换相机
        restartActionDetect();
    }

    /**
     * 设置活体检测配置文件
     *
     * @param config 配置类
     */
    @Override
    public final void setLiveConfig(CwLiveConfig config) {
        // Util.checkNotNull rejects a null config; most methods read mConfig, so it must be set
        // before the fragment is created.
        this.mConfig = Util.checkNotNull(config);
    }

    @Override
    public final void setPresenter(LiveContract.LivePresenter presenter) {
        this.mPresenter = Util.checkNotNull(presenter);
    }

    protected final void startNextActionDetect(int dealyUpdateUi, int dealyStartNextAction) {
        // Returns when every action has been started.
        if (execActionList.size() == currentStep) {
            return;
        }
        // Clears the last tip id so that the first tip of the new step passes the duplicate test
        // in onSwitchTips.
        lastTipsId = -1;
        // Reads the action, then advances currentStep, which getCurrentAction relies on.
        int action = execActionList.get(currentStep++);
        Message message = handler.obtainMessage(MESSAGE_STEP_VIEW, action, 0);//还是延迟显示步骤更好一点
        handler.sendMessageDelayed(message, dealyUpdateUi);

        int reportTime;
        // The prepare action 1 uses the prepare timeout, and its detection start is fixed at 1500
        // ms with sound or 1000 ms without, replacing the value passed in.
        if (action == 1) {
            reportTime = mConfig.getPrepareStageTimeout();
            dealyStartNextAction = mConfig.isPlaySound() ? DEFAULT_DEALY_UPDATE_UI + 500 : DEFAULT_DEALY_UPDATE_UI;
        } else {
            reportTime = mConfig.getActionStageTimeout();
        }

        // The countdown's first message is sent with the same delay as the step UI, so the bar
        // starts when the step view appears.
        startCountDown(dealyUpdateUi, reportTime);

        Message msg1 = handler.obtainMessage(MESSAGE_PLAY_VOICE, action, 0);
        handler.sendMessageDelayed(msg1, dealyUpdateUi);
        //延迟开始检测下一个动作
        Message msg2 = handler.obtainMessage(MESSAGE_ACTION_FINISH, action, 0);
        // When this fires, MESSAGE_ACTION_FINISH removes any older pending start and tells the
        // presenter to detect this action.
        handler.sendMessageDelayed(msg2, dealyStartNextAction);
    }

    /**
     * 开始倒计时
     *
     * @param dealy       延迟
     * @param reportTime 倒计时时间
     */
    private void startCountDown(int dealy, int reportTime) {
        // Cancels any countdown still running, so two countdowns never run at once.
        stopCountDown();
        LoggerUtil.d("CwBaseLiveFragment.startCountDown：开始倒计时，倒计时时间：" + reportTime);
        //倒计时时间<=0时隐藏倒计时控件
        if (reportTime <= 0) {
            // A timeout of 0 or less hides the bar and queues no countdown, so this step can never
            // time out.
            LoggerUtil.d("CwBaseLiveFragment.startCountDown：倒计时时间<=0，隐藏倒计时控件：");
            Message msg1 = handler.obtainMessage(MESSAGE_DISMISS_PROGRESS, View.INVISIBLE, 0);
            handler.sendMessageDelayed(msg1, dealy);
            return;
        }
        //显示倒计时控件
        Message msg1 = handler.obtainMessage(MESSAGE_DISMISS_PROGRESS, View.VISIBLE, 0);
        handler.sendMessageDelayed(msg1, dealy);
        //设置倒计时最大进度
        Message msg2 = handler.obtainMessage(MESSAGE_SET_MAX_PROGRESS, reportTime, 0);
        handler.sendMessageDelayed(msg2, dealy);

        // Visibility, maximum and the first tick are all queued with the same delay, so the
        // handler shows the bar, sets its maximum and then starts counting.
        Message msg3 = handler.obtainMessage(MESSAGE_COUNT_DOWN, reportTime, 0);
        handler.sendMessageDelayed(msg3, dealy);
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        LoggerUtil.d("CwBaseLiveFragment.stopCountDown：停止倒计时");
        // Only pending ticks are removed; the bar's visibility is left unchanged.
        handler.removeMessages(MESSAGE_COUNT_DOWN);
    }

    /**
     * 生成上传的动作序列
     *
     * @return 动作序列字符串，没有动作时返回null
     */
    private String uploadActions() {
        //如果一个动作都没做，不上传actions
        if (actionsList == null || actionsList.size() < 1) {
            // Returns null when actionsList has not been generated or is empty.
            return null;
        }
        // Maps each action code to one digit after the "A" prefix: 2 to 3, 4 to 4, 8 to 1 and 16
        // to 2; any other code, such as 1 or 512, adds nothing. For example, [1, 8, 2, 512] gives
        // "A13".
        StringBuffer result = new StringBuffer("A");
        for (int action : actionsList) {
            switch (action) {
                case 2:
                    result.append(3);
                    break;
                case 4:
                    result.append(4);
                    break;
                case 8:
                    result.append(1);
                    break;
                case 16:
                    result.append(2);
                    break;
            }
        }
        return result.toString();
    }

    protected void setBgcColor(int index) {
        // The background only changes when one of the two version flags is set and flash is
        // enabled; otherwise this does nothing.
        if ((VersionUtil.isFantifraudVersion() || VersionUtil.isShanDongVersion())&&mConfig.getFlashType() != CwLiveConfig.FLASH_NONE) {
            if (rootView != null) {
                rootView.setBackgroundColor(colorInfos.get(index).getDefaultColor());
            }
        }
    }

    protected final void startFlashLive() {
        mPresenter.stopDetect();
        // Advances to the next shuffled colour. When it passes 6, the index wraps to 0, the
        // default colour, and the cycle ends.
        bgcIndex++;
        LoggerUtil.i("CwBaseLiveFragment.startFlashLive：开启光线检测：" + bgcIndex);
        // With 6 flash colours, indexes 1 to 6 are shown in turn; the call that would make it 7
        // resets it to 0 instead.
        if (bgcIndex > Math.min(COLORS.length, 12)) {
            bgcIndex = 0;
        }
        // The colour change is posted to the handler, so the background is updated on its thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBgcColor(bgcIndex);
            }
        });
        // While a flash colour is selected, detection of action 512 restarts 200 ms later; once
        // the index has wrapped to 0, nothing is scheduled.
        if (!isAllLightColor()) {
            handler.sendEmptyMessageDelayed(MESSAGE_START_FLASH, 200);
        }
    }

    protected byte[] getPrepareScreenData(Bitmap bgrToBitmap) {
        // Hook for the prepare-stage screenshot; the default returns null, so LiveInfo then
        // receives null capture data.
        return null;
    }
}
