package cn.lansatec.libproject;

import android.os.Bundle;

import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.ui.CwLiveStartFragment;

/**
 * 活体检测准备页面，显示 CwLiveStartFragment
 */
public class LiveStartActivity extends CwBaseActivity {

    private CwLiveStartFragment cwLiveStartFragment;

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cwLiveStartFragment != null) {
            cwLiveStartFragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw_activity_live);
        if (savedInstanceState == null) {
            cwLiveStartFragment = new CwLiveStartFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cwFragmentLayout, cwLiveStartFragment)
                    .commit();
        }
    }
}
