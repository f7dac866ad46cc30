/*
 * Shows the liveness start page. Its one button opens the detection activity, and its back handler
 * reports cancellation.
 */
package cn.lansatec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.LiveActivityLandscape;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.callback.NoDoubleClickListener;

public class CwLiveStartFragment extends CwBaseFragment {
    private void initView(View view) {
        view.findViewById(R.id.cw_start_live_button).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The target class follows the landscape flag in the current live config. The
                    // host activity finishes, so it is removed from the back stack once detection
                    // starts.
                    Intent intent = new Intent(activity, Builder.getCwLiveConfig().isLandscape() ? LiveActivityLandscape.class : LiveActivity.class);
                    startActivity(intent);
                    activity.finish();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 711 is reported only when a front detect callback is configured; otherwise cancelling
        // goes unreported.
        if(Builder.getCwLiveConfig().getFrontDetectCallback()!=null){
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(711);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cw_fragment_live_start, container, false);
        initView(view);

        return view;
    }
}
