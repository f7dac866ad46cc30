/*
 * Drives the on-screen side of a face liveness check on top of CwBaseLiveFragment. It inflates and
 * styles the preview, round mask, countdown and action hints, then reacts to base-class callbacks
 * that report the current action, progress, tips and failures. Step changes set the hint text,
 * animation and voice, and progress updates restyle the countdown and play a retry clip once per
 * step. Failures either count down the remaining action groups or post a handler message that
 * opens a modal dialog offering exit or restart. A local broadcast can replace the action list and
 * restarts detection through tryAgain, which resets the shared counters and flags; the receiver is
 * registered in onAttach and removed in onDetach.
 */
package cn.lansatec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lansatec.libproject.Constants;
import cn.lansatec.libproject.LiveResultActivity;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.dialog.LiveTimeOutDialog;
import cn.lansatec.libproject.dialog.OnDialogClickListener;
import cn.lansatec.libproject.entity.ColorInfo;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.libproject.view.RoundMaskView;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.VoiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CwLiveFragment extends CwBaseLiveFragment {

    /**
     * Delay in milliseconds between rotations of the waiting text; each MESSAGE_UPDATE_TIPS_TEXT
     * message reposts itself after this period.
     */
    private static final int UODATE_TIPS_PERIOD = 500;
    /**
     * What codes for the handler messages this class posts; dispatchHandleMessage handles them
     * after the base class has seen the message.
     */
    private static final int MESSAGE_UPDATE_TIPS_TEXT = 3001;
    private static final int MESSAGE_SOHW_TIPS_DIALOG = 3002;

    private RoundMaskView roundMaskView;
    private TextSwitcher tipsTextSwitcher; // 动作提示文字
    private TextView timeoutTextView; // 倒计时
    private ImageView tipsImageView; // 动作提示图片
    private AnimationDrawable actionAnimation;
    private CwLiveUiConfig cwLiveUiConfig;

    private TextView liveDialogTitle;
    private TextView liveDialogContent;
    private TextView liveDialogExit;
    private TextView liveDialogRestart;
    private LiveTimeOutDialog liveTimeOutDialog;

    /**
     * Remaining action groups before a failure ends the attempt. It is loaded from mConfig in
     * initView and tryAgain and decremented in dispatchFail; volatile makes writes visible to any
     * thread that reads it.
     */
    private volatile int actionGroupCount;
    /**
     * Last value passed to setMaxProgress; updateProgressBar compares the current progress against
     * half of it.
     */
    private int maxProjress;
    private int mColorIndex = 0;

    private boolean isPlayedAgainVoice; // 当前环节是否播放过 '请再试一次' 语音
    /**
     * Lets startPreviewAnim run the preview-start mask animation only on its first call.
     */
    private boolean showPrepareViewAnim = true;

    private LiveAntiBroadcastReceiver liveAntiBroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Reads the group count and UI config from mConfig, binds views and wires listeners.
     * onCreateView calls it before the base onCreateView, so cwCameraView is already assigned
     * then. The cast throws ClassCastException if the configured UI config is not a
     * CwLiveUiConfig.
     */
    private void initView(View root) {
        actionGroupCount = mConfig.getActionGroupCount();

        cwLiveUiConfig = (CwLiveUiConfig) mConfig.getCwBaseUiConfig();
        root.setBackgroundColor(cwLiveUiConfig.liveBackgroundColor);
        View actionBar = root.findViewById(R.id.cw_live_action_bar);

        cwCameraView = root.findViewById(R.id.cw_live_preview_view);
        roundMaskView = root.findViewById(R.id.cw_live_mask_view);
        timeoutTextView = root.findViewById(R.id.cw_live_time_out);
        tipsImageView = root.findViewById(R.id.cw_live_tips_imageview);
        tipsTextSwitcher = root.findViewById(R.id.cw_live_tips_textswitcher);

        // Only one of the action bar and the standalone back button is visible; both get the same
        // back listener below.
        if (cwLiveUiConfig.showActionbar) {
            root.findViewById(R.id.cw_live_back).setVisibility(View.INVISIBLE);
            actionBar.setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.cw_live_back).setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.INVISIBLE);
        }

        // Builds each TextView the switcher cycles between, styled from cwLiveUiConfig,
        // single-line and centred to fill the switcher.
        tipsTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.actionTipsTextSize);
                textView.setTextColor(cwLiveUiConfig.actionTipsTextColor);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return textView;
            }
        });

        // The dialog is created once per view and reused; showTipsDialog rewrites its title,
        // content and listener on every show.
        liveTimeOutDialog = new LiveTimeOutDialog(getContext(), R.layout.cw_dialog_live_time_out);
        liveDialogTitle = liveTimeOutDialog.getRootView().findViewById(R.id.cw_live_dialog_title);
        liveDialogContent = liveTimeOutDialog.getRootView().findViewById(R.id.cw_live_dialog_content);
        liveDialogExit = liveDialogContent.getRootView().findViewById(R.id.cw_live_cancel);
        liveDialogRestart = liveDialogContent.getRootView().findViewById(R.id.cw_live_restart);

        timeoutTextView.setPadding(0, 0, 0, cwLiveUiConfig.timeoutTextMarginBottom);
        // The mask ring starts in the page background colour; setBgcColor later replaces it with
        // the colour for the chosen index.
        roundMaskView.setRoundColor(cwLiveUiConfig.liveBackgroundColor);

        // Shared by both back controls so either one calls onBackPressed, with
        // NoDoubleClickListener filtering repeated taps.
        NoDoubleClickListener backClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        };

        root.findViewById(R.id.cw_live_back).setOnClickListener(backClickListener);
        actionBar.findViewById(R.id.cw_action_bar_left_image).setOnClickListener(backClickListener);

        ImageView voiceControl = actionBar.findViewById(R.id.cw_action_bar_right_image);
        voiceControl.setImageResource(mConfig.isPlaySound() ? R.drawable.cw_live_voice_open : R.drawable.cw_live_voice_close);
        voiceControl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Flips the sound flag on mConfig itself, so later startTipsVoice and
                // updateProgressBar calls see the new value; turning sound off also cuts off any
                // clip that is playing now.
                mConfig.playSound(!mConfig.isPlaySound());
                if (mConfig.isPlaySound()) {
                    voiceControl.setImageResource(R.drawable.cw_live_voice_open);
                } else {
                    voiceControl.setImageResource(R.drawable.cw_live_voice_close);
                    VoiceUtil.stopVoice();
                }
            }
        });

        // 初始化摄像头位置（前置/后置）
        int facing = mConfig.getFacing();
        // setFacing is only called for the back camera. Other values keep the camera view's default.
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cwCameraView.setFacing(facing);
        }

    }

    /**
     * 将动作编码字符串（以"A"开头）转换为动作集合
     *
     * @param actionCodeString
     * @return 动作集合，字符串无效时返回null
     */
    private List<Integer> resortActionList(String actionCodeString) {
        // Example: "A1342" drops the leading A and maps '1','3','4','2' to [8, 2, 4, 16].
        // Characters other than '1' to '4' are skipped, so "A" or "A9" yields an empty list rather
        // than null, while null, empty or strings without the leading A return null.
        if (!TextUtils.isEmpty(actionCodeString) && actionCodeString.startsWith("A")) {
            char[] chars = actionCodeString.substring(1).toCharArray();
            List<Integer> codeList = new ArrayList<>(chars.length);
            for (char c : chars) {
                switch (c) {
                    case '1':
                        codeList.add(8); // 眨眼
                        break;
                    case '2':
                        codeList.add(16); // 张嘴
                        break;
                    case '3':
                        codeList.add(2); // 左转头
                        break;
                    case '4':
                        codeList.add(4); // 右转头
                        break;
                }
            }

            return codeList;
        }
        return null;
    }

    /**
     * Reached through MESSAGE_SOHW_TIPS_DIALOG. If the dialog is already showing the call is
     * dropped, so only the first error is shown until it closes. Each code picks a title and
     * message; 703 alone gets the timeout title, and unlisted codes get the failure title with the
     * generic tips text.
     */
    private void showTipsDialog(final int errorCode) {

        if (liveTimeOutDialog.isShowing()) {
            return;
        }

        int messageResId;
        switch (errorCode) {
            case 703:
                liveDialogTitle.setText(R.string.cw_live_tips_dialog_timeout);
                messageResId = R.string.cw_live_tips_dialog_tips;
                break;
            case 700:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_no_face;
                break;
            case 714:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_initerr;
                break;
            case 704:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_action_not_standard_2;
                break;

            case 702:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_change_face;
                break;
            case 735:
            case 736:
            case 737:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_action_not_standard_2;
                break;

            case 705:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_action_restart_live;
                break;
            case 707:
            case 708:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_result_fail;
                break;
            default:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                messageResId = R.string.cw_live_tips_dialog_tips;
                break;
        }
        liveDialogContent.setText(messageResId);

        // The listener is replaced on each show so it captures the current errorCode. Exit
        // finishes the activity and then reports an ErrorInfo with the same code to the
        // front-detect callback if one is set. Restart dismisses the dialog except for 714, where
        // it stays open while tryAgain runs.
        liveTimeOutDialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int viewId) {
                if (viewId == R.id.cw_live_cancel) {
                    finishActivity();
                    if (mConfig.getFrontDetectCallback() != null) {
                        mConfig.getFrontDetectCallback().onLivenessFail(new ErrorInfo(errorCode));
                    }
                } else if (viewId == R.id.cw_live_restart) {
                    if (errorCode != 714) {
                        dialog.dismiss();
                    }
                    tryAgain();
                }
            }
        });

        liveTimeOutDialog.show(LiveTimeOutDialog.MODE_MODAL);
    }

    /**
     * Resets state for a new attempt: stops the waiting-text loop, reloads the group count, clears
     * the retry-voice and result flags and restarts detection. isInterruptedLive keeps its value
     * while restartActionDetect runs and is cleared only afterwards; startTipsVoice stays silent
     * while it is true.
     */
    private void tryAgain() {
        handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);

        actionGroupCount = mConfig.getActionGroupCount();

        isPlayedAgainVoice = false;

        isSetResult = false;
        isStartActivity = false;
        restartActionDetect();

        isInterruptedLive = false;
    }

    @Override
    protected void adjustPreviewView(Size previewSize, Point windowSize, int orientation) {
        super.adjustPreviewView(previewSize, windowSize, orientation);
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) cwCameraView.getLayoutParams();
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // 页面宽度是否设置成自适应大小
            if (mConfig.getPageWidth() == 0) {
                int windowWidth = windowSize.x;
                // Wide portrait windows are halved: 1600x1800 has ratio about 0.89, so x becomes
                // 800 and the side becomes 600.
                if (windowWidth * 1.0 / windowSize.y > 0.8) {
                    windowSize.x = windowWidth / 2;
                }
            } else {
                windowSize.x = mConfig.getPageWidth();
            }
            // 计算mask的大小，预览view和mask使用相同的大小
            int minSideMask = Math.min(windowSize.x, windowSize.y) * 3 / 4;
            previewLayoutParams.width = minSideMask;
            previewLayoutParams.height = (int) (minSideMask * 1.0 * previewSize.getWidth() / previewSize.getHeight());
        } else {
            // Landscape scales the height instead: 1920x1080 with page width 0 gives y = 720 and
            // side 540, and a 640x480 preview gets width 540*640/480 = 720 with height 540.
            windowSize.y = mConfig.getPageWidth() == 0 ? (int) (windowSize.y / 1.5) : mConfig.getPageWidth();
            // 计算mask的大小，预览view和mask使用相同的大小
            int minSideMask = Math.min(windowSize.x, windowSize.y) * 3 / 4;
            previewLayoutParams.width = (int) (minSideMask * 1.0 * previewSize.getWidth() / previewSize.getHeight());
            previewLayoutParams.height = minSideMask;
        }
        cwCameraView.setLayoutParams(previewLayoutParams);
        roundMaskView.setLayoutParams(previewLayoutParams);
        // Once both views share the size, the preview is rounded with the mask drawable over
        // black.
        cwCameraView.roundPreview(R.drawable.cw_live_round_mask, R.color.cw_black, null);
    }

    @Override
    protected void dismissHackDialog() {
        super.dismissHackDialog();
        roundMaskView.stopAnim();
        handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);
    }

    @Override
    protected void dismissProgress(int visibility) {
        super.dismissProgress(visibility);
        // The countdown text takes the same visibility the base class gives the progress view.
        timeoutTextView.setVisibility(visibility);
    }

    @Override
    protected boolean dispatchFail(int eventId, int extra) {
        if (mConfig.getActionGroupCount() == 1) {
            if (eventId == 703 || mConfig.isErrorDialog() && mConfig.getInterceptErrorCode().contains(eventId)) {
                handler.obtainMessage(MESSAGE_SOHW_TIPS_DIALOG, eventId, extra).sendToTarget();
                return false;
            } else {
                return true;
            }
        }

        isInterruptedLive = false;

        if (eventId != 705) {
            restartActionDetect();
        }

        actionGroupCount--;
        return actionGroupCount == 0;
    }

    @Override
    protected void dispatchHandleMessage(Message msg) {
        super.dispatchHandleMessage(msg);
        switch (msg.what) {
            case MESSAGE_UPDATE_TIPS_TEXT:
                // arg1 is a counter and the shown text is arg1 % 3, so the texts cycle 1, 2, 3, 1
                // and so on. Example: arg1 4 shows process_2 and queues the next message with 5.
                int count = msg.arg1 % 3;
                if (count == 0) {
                    tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_process_1));
                } else if (count == 1) {
                    tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_process_2));
                } else {
                    tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_process_3));
                }

                // The loop never ends by itself; dismissHackDialog and tryAgain remove pending
                // messages to stop it.
                Message message = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, ++msg.arg1, 0);
                handler.sendMessageDelayed(message, UODATE_TIPS_PERIOD);
                break;
            case MESSAGE_SOHW_TIPS_DIALOG:
                showTipsDialog(msg.arg1);
                break;
        }
    }

    @Override
    public ColorInfo getDefaultColor() {
        return new ColorInfo(Color.parseColor("#000000"), new int[]{0, 0, 0}, R.drawable.cw_live_round_mask_black);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_BROADCAST_LIVE_ANTI);
        liveAntiBroadcastReceiver = new LiveAntiBroadcastReceiver();
        localBroadcastManager.registerReceiver(liveAntiBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cw_fragment_live, container, false);
        initView(rootView);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionAnimation != null && actionAnimation.isRunning()) {
            actionAnimation.stop();
        }

        if (liveTimeOutDialog != null && liveTimeOutDialog.isShowing()) {
            liveTimeOutDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null checks skip unregistering when the manager or receiver was never set.
        if (localBroadcastManager != null && liveAntiBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(liveAntiBroadcastReceiver);
        }
    }

    @Override
    protected void setBgcColor(int index) {
        super.setBgcColor(index);

        roundMaskView.setRoundColor(colorInfos.get(index).getDefaultColor());
        cwCameraView.setLowAndroidVersionMask(colorInfos.get(index).getLowVersionColor(), colorInfos.get(index).getDefaultColor());
    }

    @Override
    protected void setMaxProgress(int maxProgress) {
        super.setMaxProgress(maxProgress);
        this.maxProjress = maxProgress;
    }

    /**
     * Maps the current action to a mask hint; left turn passes true as the first flag and right
     * turn as the second, while actions 1 and 512 leave the message as it is.
     */
    public void setTipsMessage() {
        int action = getCurrentAction();
        if (action == 8) { // 眨眼
            roundMaskView.setTipsMessage(getString(R.string.cw_live_action_blink_eye), false, false);
        } else if (action == 16) { // 张嘴
            roundMaskView.setTipsMessage(getString(R.string.cw_live_action_open_mouth), false, false);
        } else if (action == 4) { // 右转头
            roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_right), false, true);
        } else if (action == 2) { // 左转头
            roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_left), true, false);
        }
    }

    @Override
    protected void showHackDialog() {
        super.showHackDialog();
        roundMaskView.startAnim(RoundMaskView.ANIM_TYPE_WAIT);
        Message message = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, 0, 0);
        handler.sendMessageDelayed(message, UODATE_TIPS_PERIOD);
    }

    @Override
    protected void start2ResultPage(final int result) {
        super.start2ResultPage(result);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (result == 618 && !mConfig.isShowSuccessResultPage()) {
            activity.finish();
            return;
        }

        if (result != 618 && !mConfig.isShowFailResultPage()) {
            activity.finish();
            return;
        }

        LiveResultActivity.start2LiveFrontResultActivity(activity, result, mConfig.isFrontHack(),
                getBestFace());
        activity.finish();
    }

    @Override
    protected void startPreviewAnim() {
        super.startPreviewAnim();
        if (showPrepareViewAnim) {
            showPrepareViewAnim = false;
            roundMaskView.startAnim(RoundMaskView.ANIM_TYPE_START_PREVIEW);
        }
    }

    @Override
    protected void startTipsVoice(int action) {
        super.startTipsVoice(action);
        if (!mConfig.isPlaySound() || isInterruptedLive) {
            return;
        }

        switch (action) {
            case 2: // 左转头
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_left);
                break;
            case 4: // 右转头
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_right);
                break;
            case VOICE_TYPE_PASS:
                // During the prepare step (1), the pass event plays no "good" clip.
                if (getCurrentAction() == 1) {
                    break;
                }
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_good);
                break;
            case 8: // 眨眼
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_eye);
                break;
            case 16: // 张嘴
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_mouth);
                break;
            case 1: // 准备
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_main);
                break;

        }
    }

    @Override
    protected void stopTipsVoice() {
        super.stopTipsVoice();
        VoiceUtil.stopVoice();
    }

    @Override
    protected void updateProgressBar(int currentProgress) {
        super.updateProgressBar(currentProgress);
        boolean largeProgress = currentProgress > maxProjress / 2;
        if (largeProgress) {
            timeoutTextView.setTextColor(cwLiveUiConfig.timeoutTextNormalColor);
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.timeoutNormalTextSize);
        } else {
            timeoutTextView.setTextColor(cwLiveUiConfig.timeoutTextBigColor);
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.timeoutBigTextSize);
        }
        timeoutTextView.setText(String.format(Locale.CHINA, getString(R.string.cw_live_tips_timeout), currentProgress));

        int action = getCurrentAction();
        // Actions 1 and 512 only update the countdown and never play the retry voice.
        if (action == 1 || action == 512) {
            return;
        }
        // 进度不超过一半时，每个环节只播放一次“请再试一次”
        if (!largeProgress && !isPlayedAgainVoice && mConfig.isPlaySound()) {
            // The flag is set before playing so later ticks of the same step skip the clip;
            // updateStepView and tryAgain clear it. Open mouth gets its own clip, and every other
            // action gets the generic one.
            isPlayedAgainVoice = true;
            if (action == 16) {
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_open_widely);
            } else {
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_again);
            }
        }
    }

    @Override
    protected void updateStepView(int action) {
        super.updateStepView(action);
        isPlayedAgainVoice = false; // 重置再试一次状态
        // 如果不显示提示，此处需要还原为空字符串
        if (!mConfig.isShowArrow()) {
            roundMaskView.setTipsMessage("");
        }
        switch (action) {
            case 1: // 准备
                tipsImageView.setVisibility(View.GONE);
                tipsImageView.setImageDrawable(null);
                // Step 1 clears the image, so the animation block below finds no drawable to
                // start.
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_ready));
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_center));
                }
                break;
            case 8: // 眨眼
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_blink_eye));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_eye_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_blink_eye));
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            case 16: // 张嘴
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_open_mouth));
                } else {
                    roundMaskView.setTipsMessage("");
                }
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_open_mouth));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_mouth_anim);
                break;
            case 2: // 左转头
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_left));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_left_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_left), true, false);
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            case 4: // 右转头
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_right));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_right_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_right), false, true);
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            case 512:
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_center));
                }
                tipsImageView.setVisibility(View.GONE);
                tipsImageView.setImageDrawable(null);
                // setCurrentText changes the text without the switcher animation, unlike setText
                // in the other branches.
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_ready));
                startFlashLive();
                break;
        }

        // When the image view holds no AnimationDrawable, for example when hidden and emptied for
        // steps 1 and 512, the cast or start throws and is ignored. In that case startAnim(1) is
        // skipped too.
        try {
            // The previous animation is stopped before the new drawable is taken, so only one runs
            // across a step change.
            if (actionAnimation != null && actionAnimation.isRunning()) {
                actionAnimation.stop();
            }
            actionAnimation = (AnimationDrawable) tipsImageView.getDrawable();
            actionAnimation.start();
            roundMaskView.startAnim(RoundMaskView.ANIM_TYPE_NEXT_ACTION);
        } catch (Exception e) {
        }
    }

    @Override
    protected void updateTipsView(int tipsId, int action) {
        super.updateTipsView(tipsId, action);
        if (tipsId != 0) { // 处理页面Tips文字提示
            int resId;
            switch (tipsId) {
                case 2: // too far
                    resId = R.string.cw_live_tips_too_far;
                    break;
                case 3: // too close
                    resId = R.string.cw_live_tips_too_close;
                    break;
                case 4: // face location not center
                case 8:
                case 9:
                    resId = R.string.cw_live_tips_not_center;
                    break;
                case 5: // 不稳定
                    resId = R.string.cw_live_tips_not_stable;
                    break;
                case 6: // too dark
                    resId = R.string.cw_live_tips_too_dark;
                    break;
                case 7: // too bright
                    resId = R.string.cw_live_tips_too_bright;
                    break;
                case 10: // occlusion face, 脸部遮挡
                    resId = R.string.cw_live_tips_occlusion;
                    break;
                case 16: // mask
                    resId = R.string.cw_live_tips_mask;
                    break;
                case 15: // balck-glass
                    resId = R.string.cw_live_tips_balck_glass;
                    break;
                case 701: // muliple face
                    resId = R.string.cw_live_tips_muliple_face;
                    break;
                default:
                    return;
            }
            roundMaskView.setTipsMessage(getString(resId));
        } else { // 处理箭头提示
            if (mConfig.isShowArrow()) {
                if (getCurrentAction() != 1) {
                    setTipsMessage();
                }
            } else {
                // 如果不显示提示，此处需要还原为空字符串
                roundMaskView.setTipsMessage("");
            }
        }
    }

    /**
     * Reads the "actions" extra and converts it with resortActionList. A non-empty list replaces
     * the configured action list and count and turns random order off. tryAgain runs for every
     * broadcast, even when the extra is missing or invalid, so detection then restarts with the
     * existing config.
     */
    public class LiveAntiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String randomActionCode = intent.getStringExtra("actions");
            LoggerUtil.d("CwLiveFragment.onReceive 接收到广播结果：  " + randomActionCode);
            List<Integer> randomActionList = resortActionList(randomActionCode);
            if (randomActionList != null && randomActionList.size() > 0) {
                mConfig.actionList(randomActionList);
                // 指定动作顺序不使用随机逻辑
                mConfig.actionCount(randomActionList.size());
                mConfig.randomAction(false);
            }
            tryAgain();
        }
    }
}
