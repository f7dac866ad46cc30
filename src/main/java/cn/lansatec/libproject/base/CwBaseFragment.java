/*
 * Fragment base whose back press, forwarded by CwBaseActivity, finishes the host activity.
 * onActivityRestart does nothing unless overridden, and finishActivity does nothing once the
 * fragment is detached.
 */
package cn.lansatec.libproject.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类：由宿主Activity转发返回键与重新启动事件
 */
public class CwBaseFragment extends Fragment {
    /**
     * 返回键：结束宿主Activity
     */
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * 宿主Activity onRestart 时调用
     */
    public void onActivityRestart() {
    }

    /**
     * 结束宿主Activity
     */
    protected void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
