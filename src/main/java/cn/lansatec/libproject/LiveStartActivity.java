/*
 * Ready page before a live check: a title-less activity that adds a CwLiveStartFragment only on
 * first creation, so a recreated activity keeps the restored one.
 */
package cn.lansatec.libproject;

import android.os.Bundle;

import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.ui.CwLiveStartFragment;

/**
 * 活体检测准备页面，显示 CwLiveStartFragment
 */
public class LiveStartActivity extends CwBaseActivity {

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw_activity_live);
        if (savedInstanceState == null) {
            showFragment(new CwLiveStartFragment());
        }
    }
}
