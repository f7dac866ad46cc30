/*
 * Shows the result page of a live check. start2LiveFrontResultActivity puts the result code and
 * best-face bytes into the intent, picking the landscape activity when the live config is
 * landscape. onCreate copies both values into a CwLiveResultFragment's arguments.
 */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.ui.CwLiveResultFragment;

/**
 * 活体检测结果页面，显示 CwLiveResultFragment
 */
public class LiveResultActivity extends CwBaseActivity {
    private static final String KEY_RESULT_CODE = "result_code";
    private static final String KEY_BEST_FACE = "best_face";

    /**
     * 打开结果页面（横屏配置时打开 LiveResultActivityLandscape）
     */
    public static void start2LiveFrontResultActivity(Activity activity, int resultCode, boolean isFrontHack, byte[] bestFace) {
        Intent intent = new Intent(activity, Builder.getCwLiveConfig().isLandscape() ? LiveResultActivityLandscape.class : LiveResultActivity.class);
        intent.putExtra(KEY_RESULT_CODE, resultCode);
        intent.putExtra(KEY_BEST_FACE, bestFace);
        activity.startActivity(intent);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw_activity_live);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // A missing extra gives result code 0.
            args.putInt(KEY_RESULT_CODE, getIntent().getIntExtra(KEY_RESULT_CODE, 0));
            args.putByteArray(KEY_BEST_FACE, getIntent().getByteArrayExtra(KEY_BEST_FACE));
            CwLiveResultFragment fragment = new CwLiveResultFragment();
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }
}
