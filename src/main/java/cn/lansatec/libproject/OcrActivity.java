/*
 * Shows the card OCR screen. onCreate makes the window full-screen, keeps the screen on, sets the
 * layout and asks for permissions. If they are granted, passPermissions builds an OCR fragment
 * from Builder's shared OCR config, wires it to an OcrPresenter and adds it; if refused,
 * forbidPermissions reports a failure and finishes. Back presses and restarts are passed on to the
 * fragment once it exists.
 */
package cn.lansatec.libproject;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.libproject.ocr.CwBaseOcrFragment;
import cn.lansatec.libproject.ocr.OcrPresenter;
import cn.lansatec.libproject.ocr.cw.CwOcrFragment;

import java.util.List;

public class OcrActivity extends CwBaseActivity {
    /**
     * Fully qualified name handed to createFragment. The class it names must extend
     * CwBaseOcrFragment, or the cast in initFragment throws ClassCastException.
     */
    private static final String BOSZL = "cn.lansatec.ui.CustomOcrFragment";

    /**
     * Stays null until permissions pass, hence the null checks in onBackPressed and onRestart.
     */
    private CwBaseOcrFragment cwBaseOcrFragment;

    private void initFragment() {
        // Removes any CwBaseOcrFragment already attached, for example one restored after
        // recreation, so a second fragment is not stacked in the container.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList){
                if (fragment instanceof CwBaseOcrFragment){
                    transaction.remove(fragment);
                }
            }
            transaction.commit();
        }
        //创建ocr页面
        CwOcrConfig cwOcrConfig = Builder.getCwOcrConfig();
        // The custom fragment is used only when LRCUL is on, or when BOSZL or ZhengZhou is on and
        // the card type is 0 or 1; any other case gets CwOcrFragment.
        if (VersionUtil.isLRCULVersion() ||
                ((VersionUtil.isBOSZLVersion() && (cwOcrConfig.getCardType() == 0 || cwOcrConfig.getCardType() == 1)) ||
                        VersionUtil.isZhengZhouVersion() && (cwOcrConfig.getCardType() == 1 || cwOcrConfig.getCardType() == 0))) {
            //使用自定义OcrFragment
            cwBaseOcrFragment = (CwBaseOcrFragment) createFragment(BOSZL);
        } else {
            //使用默认OcrFragment
            cwBaseOcrFragment = new CwOcrFragment();
        }
        //presenter构造函数已经绑定依附
        new OcrPresenter(getContext(), cwOcrConfig, cwBaseOcrFragment);
        // The presenter is built first, so the fragment already has it when it is added.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cwFragmentLayout, cwBaseOcrFragment)
                .commit();
    }

    @Override
    protected void forbidPermissions() {
        super.forbidPermissions();
        // The capture callback is optional. When one is set, it gets code 30002 before the
        // activity closes.
        if (Builder.getCwOcrConfig().getCardCaptureCallback() != null){
            Builder.getCwOcrConfig().getCardCaptureCallback().onCaptureFail(30002);
        }
        finish();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cwBaseOcrFragment != null) {
            cwBaseOcrFragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏设置
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The no-title and full-screen window features are set above because requestWindowFeature
        // must run before setContentView.
        setContentView(R.layout.cw_activity_live);
        //动态申请权限
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (cwBaseOcrFragment != null) {
            cwBaseOcrFragment.onActivityRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void passPermissions() {
        super.passPermissions();
        initFragment();
    }
}
