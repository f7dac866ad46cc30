/*
 * Launch screen for the liveness check. onCreate requests permissions. On a grant, passPermissions
 * builds a CwLiveConfig, stores it in Builder and wires the start button that opens LiveActivity.
 * On a denial, forbidPermissions finishes with 710. The config's callbacks log each outcome to the
 * ResultRecod log and close this activity through finishWithResult, which returns code, message
 * and two image paths. On success, saveFaceImages writes the best and clipped face JPEGs into a
 * new timestamped folder and returns 618. Back returns 712.
 */
package cn.quabelor.liveface;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.libproject.callback.FaceStageCallback;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.util.FileUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.ResultRecod;
import cn.lansatec.util.TimeUtil;
import cn.lansatec.util.Util;

import io.dcloud.uniplugin.TestModule;

import java.io.File;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 主启动页面
 * 配置参数
 * 启动活体检测页面
 * 并处理验证结果并保存人脸图像
 */
public class StartLiveActivity extends CwBaseActivity {
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_live);
        // The start button is wired only in passPermissions, so it does nothing until permissions
        // are granted.
        requestPermissions();
    }

    /**
     * Every exit path goes through here, so the caller always gets the same four extras; the image
     * paths are null for every code except 618.
     */
    private void finishWithResult(int code, String msg, String bestFacePath, String clipFacePath) {
        Intent i = new Intent();
        i.putExtra("code", code);
        i.putExtra("msg", msg);
        i.putExtra("bestFace", bestFacePath);
        i.putExtra("clipFace", clipFacePath);
        // The result code is TestModule.REQUEST_CODE rather than a standard result constant, so
        // the receiving side must compare against that value.
        setResult(TestModule.REQUEST_CODE, i);
        finish();
    }

    // 保存人脸图像并返回结果
    private void saveFaceImages(LiveInfo liveInfo) {
        // The folder name ends in the current time string, so each successful check writes into
        // its own folder instead of overwriting earlier images.
        String filePath = Util.getPackageFileBaseDir(StartLiveActivity.this) + File.separator
                + "Lansatec" + File.separator + "SaveImage"
                + File.separator + "人脸安全核验" + File.separator + TimeUtil.getNowString();
        File f = new File(filePath);
        if (!f.exists()) {
            // If the folder cannot be created, the method returns before finishWithResult, so no
            // result is set and the activity stays open.
            if (!f.mkdirs()) {
                // The toast is posted to the UI thread because this method runs from the success
                // callback, which may be on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StartLiveActivity.this, "创建文件夹失败，取消存图", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }
        String bestFacePath = filePath + File.separator + "bestface.jpg";
        String clipFacePath = filePath + File.separator + "clipface.jpg";
        // Both files are written before finishing, so the paths returned to the caller already
        // point at the saved images.
        FileUtil.writeByteArrayToFile(liveInfo.getBestFace(), bestFacePath);
        FileUtil.writeByteArrayToFile(liveInfo.getClipedBestFace(), clipFacePath);

        // 返回客户端验证结果
        finishWithResult(618, CwLiveCode.getMessageByCode(618), bestFacePath, clipFacePath);
    }

    @Override
    protected void onLeftClick(View v) {
        onBackPressed();
    }

    /**
     * Back is replaced by a 712 result with no images, so the caller gets a code instead of a bare
     * cancel.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(712, CwLiveCode.getMessageByCode(712), null, null);
    }

    @Override
    protected void passPermissions() {
        super.passPermissions();
        // When the "licence" extra is missing or empty, the built-in value below is used.
        String licence = getIntent().getStringExtra("licence");
        licence = TextUtils.isEmpty(licence)
                ? "NDQyNDE3bm9kZXZpY2Vjd2F1dGhvcml6Zfzn5+bn5ubm++bl5uDl5+X/5ebm5ufg5qPg5ebm6+XmxObr5ebm6+WI5ubr5ebm65Hl5ubr5ebm1+Dm5+vn6+eu6+fg5+vn673n6+fm5ubk/eXn"
                : licence;
        // The JPEG compression defaults to 90 when the caller passes no "compression" extra.
        int compression = getIntent().getIntExtra("compression", 90);
        // The log is initialised before any callback is registered, because every callback below
        // records into it.
        ResultRecod.init(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator
                + "Lansatec" + File.separator + "ResultLog");
        CwLiveConfig cwLiveConfig = new CwLiveConfig();
        cwLiveConfig
                .licence(licence)//激活码
                .facing(Camera.CameraInfo.CAMERA_FACING_FRONT)//人脸验证摄像头
                .hackMode(1)//验证模式
                .actionList(cwLiveConfig.getActionList())
                .actionCount(3)//设置验证动作个数
                .randomAction(true)//是否随机活体检测动作
                .prepareStageTimeout(15)//设置准备阶段人脸检测超时时间
                .actionStageTimeout(15)//设置验证阶段超时时间
                .playSound(true)//是否播放声音开关
                .showReadyPage(false)//是否开启人脸准备页
                .showSuccessResultPage(false)//是否开启成功结果页
                .showFailResultPage(true)//是否开启失败结果页
                .imageCompressionRatio(compression)
                .landscape(false)
                .frontDetectCallback(new FrontDetectCallback() {
                    // The finish is posted to the UI thread, since this callback may arrive on
                    // another thread.
                    @Override
                    public void onLivenessCancel(int errCode) {
                        Log.i("LPF", "onLivenessCancel:" + errCode);
                        ResultRecod.recod("live detect result:" + errCode + "\n");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult(errCode, CwLiveCode.getMessageByCode(errCode), null, null);
                            }
                        });
                    }

                    @Override
                    public void onLivenessFail(ErrorInfo errorInfo) {
                        Log.w("LPF", "onLivenessFail:" + errorInfo.getErrorCode() + " - " + errorInfo.getErrorMsg());
                        ResultRecod.recod("live detect result:" + errorInfo.getErrorCode() + " - " + errorInfo.getErrorMsg() + "\n");
                        // On the main thread it finishes at once; on any other thread it posts the
                        // same finish to the UI thread.
                        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                            finishWithResult(errorInfo.getErrorCode(), errorInfo.getErrorMsg(), null, null);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult(errorInfo.getErrorCode(), errorInfo.getErrorMsg(), null, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLivenessSuccess(LiveInfo liveInfo) {
                        // A null LiveInfo is treated as a failure: it records 706, marks the face
                        // result as failed and returns without finishing.
                        if (liveInfo == null) {
                            Builder.setFaceResult(getContext(), Builder.FACE_LIVE_FAIL);
                            ResultRecod.recod("live detect result:706\n");
                            return;
                        }
                        Log.i("LPF", "onLivenessSuccess:" + liveInfo.getActions());
                        // The pass state is recorded before the images are saved, so it is set
                        // even if creating the folder fails.
                        Builder.setFaceResult(getContext(), Builder.FACE_LIVE_PASS);
                        ResultRecod.recod("live detect result:618\n");
                        saveFaceImages(liveInfo);
                    }
                })
                .faceStageCallback(new FaceStageCallback() {
                    @Override
                    public void onFaceStage(final int stage, final int stageValue) {
                        // Stage codes are only logged; the message lookup happens on the UI
                        // thread, and the check itself is not affected.
                        Log.i("LPF", "onFaceStage:" + stage + "," + stageValue);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoggerUtil.e("onFaceStage", CwLiveCode.getMessageByCode(stage));
                            }
                        });
                    }
                });

        // The config is kept in Builder's static holder, where attachBaseContext also reads it
        // when this activity is next created.
        Builder.setCwLiveConfig(cwLiveConfig);
//      打开SDK实名活体验证页面
        findViewById(R.id.cw_start_live_button).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 清除所有缓存的人脸图像数据
                Builder.clearFaceInfo();
                // A new LiveActivity is started on each accepted tap; its outcome comes back only
                // through the callbacks configured above.
                Intent i = new Intent(StartLiveActivity.this, LiveActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void forbidPermissions() {
        // On permission denial, finishes with code 710 and no images. This activity's fail
        // callback is set only in passPermissions, so the one in Builder is not used here.
        finishWithResult(710, CwLiveCode.getMessageByCode(710), null, null);
    }

    /**
     * This runs before onCreate, so it sees only a config that Builder already held; with no
     * config or no locale, the base context is used unchanged.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (Builder.getCwLiveConfig() != null && Builder.getCwLiveConfig().getLocale() != null) {
            super.attachBaseContext(updateLanguage(base, Builder.getCwLiveConfig().getLocale()));
        } else {
            super.attachBaseContext(base);
        }
    }

    /**
     * Key events are logged and then handled by the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("LPF", "onKeyDown:" + keyCode + "," + event);
        return super.onKeyDown(keyCode, event);
    }
}
