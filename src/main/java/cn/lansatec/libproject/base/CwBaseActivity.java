/*
 * Base for the SDK's screens. A subclass asks for the camera through requestPermissions and then
 * gets passPermissions or forbidPermissions. That happens at once when the permission is already
 * held, or after the system dialog returns to onRequestPermissionsResult. showFragment adds a
 * fragment to the cwFragmentLayout container and remembers it so that back presses reach it. When
 * hasActionBar returns false, onCreate removes the title bar. The home button routes to
 * onLeftClick, which finishes the activity by default.
 */
package cn.lansatec.libproject.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cn.lansatec.libproject.R;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.PermissionUtil;

import java.util.Locale;

/**
 * Activity基类：标题栏、相机权限申请、按类名创建Fragment、切换语言
 */
public abstract class CwBaseActivity extends AppCompatActivity {
    /**
     * This request code separates this class's permission result from any other request a subclass
     * makes.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    /**
     * showFragment 显示的Fragment，返回键在 Activity 处理后转发给它
     */
    private CwBaseFragment hostedFragment;

    /**
     * 是否显示标题栏，不显示时在 onCreate 中去掉标题栏
     */
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * 标题栏左侧返回按钮点击
     */
    protected void onLeftClick(View v) {
        finish();
    }

    /**
     * 申请相机权限：已授权时直接 passPermissions，否则向系统申请，结果见 onRequestPermissionsResult
     */
    protected void requestPermissions() {
        if (PermissionUtil.checkPremissions(this, Manifest.permission.CAMERA)) {
            passPermissions();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * 权限已授予
     */
    protected void passPermissions() {
        LoggerUtil.d("CwBaseActivity.passPermissions：权限已授予");
    }

    /**
     * 权限被拒绝
     */
    protected void forbidPermissions() {
        LoggerUtil.w("CwBaseActivity.forbidPermissions：权限被拒绝");
    }

    public Context getContext() {
        return this;
    }

    /**
     * 按类名创建Fragment，类不存在或无法创建时返回null
     */
    protected Fragment createFragment(String className) {
        try {
            // The class needs a public no-argument constructor. Any failure, including a class
            // that is not a Fragment, is caught, logged and gives null.
            return (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            LoggerUtil.e("CwBaseActivity.createFragment：" + className + "，" + e);
            return null;
        }
    }

    /**
     * 在 cwFragmentLayout 中显示Fragment
     */
    protected <T extends CwBaseFragment> T showFragment(T fragment) {
        // Only the last fragment shown receives back presses; earlier ones stay in the container
        // because add is used, not replace.
        hostedFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cwFragmentLayout, fragment)
                .commit();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and only then does the hosted fragment hear the
        // press.
        super.onBackPressed();
        if (hostedFragment != null) {
            hostedFragment.onBackPressed();
        }
    }

    /**
     * 返回使用指定语言的Context
     */
    protected Context updateLanguage(Context context, Locale locale) {
        // Copies the current configuration and replaces only its locale; resources read through
        // the returned context use that language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before super.onCreate so that it is in place before the
        // window content is created.
        if (!hasActionBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        if (hasActionBar() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onLeftClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to super.
        if (requestCode != REQUEST_CODE_PERMISSIONS) return;
        // A single denied permission is enough to report a denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                forbidPermissions();
                return;
            }
        }
        // An empty result array, which Android gives when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0) {
            passPermissions();
        } else {
            forbidPermissions();
        }
    }
}
