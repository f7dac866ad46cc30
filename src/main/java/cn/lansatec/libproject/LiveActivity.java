/*
 * Hosts the live check. Once CwBaseActivity reports the camera permission as granted, the activity
 * builds the fragment class named in the global CwLiveConfig, or a CwLiveFragment when none is
 * named. It gives that fragment the intent's live params, binds a LivePresenter to it and shows
 * it. If the permission is denied, it reports error 710 through the FrontDetectCallback and
 * closes.
 */
package cn.lansatec.libproject;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.libproject.live.LivePresenter;
import cn.lansatec.ui.CwLiveFragment;

/**
 * 活体检测页面：读取 Builder 中的配置，获得相机权限后显示配置指定的检测Fragment（默认 CwLiveFragment）
 */
public class LiveActivity extends CwBaseActivity {

    private CwBaseLiveFragment cwBaseLiveFragment;

    private void initFragment() {
        CwLiveConfig cwLiveConfig = Builder.getCwLiveConfig();
        if (cwLiveConfig.getFragmentClass() != null) {
            //使用自定义活体Fragment
            cwBaseLiveFragment = (CwBaseLiveFragment) createFragment(cwLiveConfig.getFragmentClass().getName());
        } else {
            cwBaseLiveFragment = new CwLiveFragment();
        }
        // The bundle that the starter put under Builder.KEY_LIVE_PARAMS becomes the fragment's
        // arguments unchanged.
        cwBaseLiveFragment.setArguments(getIntent().getBundleExtra(Builder.KEY_LIVE_PARAMS));
        //presenter构造函数已经绑定依附
        new LivePresenter(getContext(), cwLiveConfig, cwBaseLiveFragment);
        showFragment(cwBaseLiveFragment);
    }

    @Override
    protected void attachBaseContext(Context base) {
        CwLiveConfig config = Builder.getCwLiveConfig();
        // The locale is applied here because resources come from the base context; a missing
        // config or locale keeps the system language.
        super.attachBaseContext(config != null && config.getLocale() != null ? updateLanguage(base, config.getLocale()) : base);
    }

    @Override
    protected void forbidPermissions() {
        super.forbidPermissions();
        // 无相机权限时以 710 回调失败并关闭页面
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessFail(new ErrorInfo(710));
        }
        finish();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.cw_activity_live);
        //动态申请权限
        requestPermissions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (cwBaseLiveFragment != null) {
            cwBaseLiveFragment.onActivityRestart();
        }
    }

    @Override
    protected void passPermissions() {
        super.passPermissions();
        // The fragment is created only after the permission is granted, so no detection screen
        // exists without camera access.
        initFragment();
    }
}
