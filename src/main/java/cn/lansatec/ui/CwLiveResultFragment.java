/*
 * Shows the result page after a liveness attempt. onCreateView reads result_code and best_face
 * from the arguments, treats 618 as success and inflates the success or failure layout. initView
 * then wires that page's button, picks a sound and, on success, shows the face image with a bounce
 * animation. The MediaPlayer and AnimatorSet fields are shared by initView, the button handlers
 * and onDestroyView, which releases whatever is still held. Each button press and back press
 * reports an action code, together with the stored resultCode, to the configured
 * ResultPageCallback.
 */
package cn.lansatec.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.LiveStartActivityLandscape;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.callback.ResultPageCallback;
import cn.lansatec.libproject.view.RoundImageView;

public class CwLiveResultFragment extends CwBaseFragment {

    /**
     * Created in initView on either branch. It is set to null after release, so onDestroyView
     * skips a second release.
     */
    private MediaPlayer mediaPlayer;
    private int resultCode;
    private boolean isSuccess;
    private AnimatorSet animatorSet;
    private byte[] bestFace;

    /**
     * Needs the fragment attached, since it reads arguments, resources and context. isSuccess must
     * match the layout inflated in onCreateView, because the ids looked up come from that layout.
     */
    private void initView(boolean isSuccess, View view) {
        if (isSuccess) {
            view.findViewById(R.id.cw_live_result_pass).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Stop, reset and release before leaving, so the sound does not outlive the
                    // page. Nulling the field keeps onDestroyView from releasing the player again.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        // 722 is reported before finish(), so the callback runs while the activity
                        // is still running.
                        onResultPageFinish(722);

                        activity.finish();
                    }
                }
            });
            RoundImageView imageView = view.findViewById(R.id.cw_live_success_imageview);
            ViewGroup.LayoutParams lp = view.findViewById(R.id.cw_live_success_mask).getLayoutParams();
            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            // Insets the photo 50 pixels from the mask in each dimension, e.g. a 300 by 300 mask
            // gives a 250 by 250 image.
            imageParams.width = lp.width - 50;
            imageParams.height = lp.height - 50;

            imageView.setLayoutParams(imageParams);
            // Builder.serverBestFace takes precedence; the best_face argument is used only when
            // that static field is null.
            byte[] bytes = Builder.serverBestFace;
            if (bytes == null) {
                bytes = bestFace;
            }
            if (bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for bytes it cannot decode, so a missing image and
                // an unreadable one both fall back to a white drawable.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.color.cw_white));
                }
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.color.cw_white));
            }
            View successView = view.findViewById(R.id.cw_live_success_view);
            // Scales the success view from 0 to full size on both axes together over 1500 ms,
            // bouncing at the end. The set is kept in a field so onDestroyView can end it.
            animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(successView, "scaleX", 0, 1).setDuration(1500);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(successView, "scaleY", 0, 1).setDuration(1500);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_success);
        } else {
            view.findViewById(R.id.cw_live_restart).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    Activity activity = getActivity();

                    if (activity != null) {
                        // Reports 720, then launches a fresh start activity in the configured
                        // orientation and finishes this one, so the flow restarts from its first
                        // page.
                        onResultPageFinish(720);
                        Builder.startActivity(activity, Builder.getCwLiveConfig().isLandscape() ? LiveStartActivityLandscape.class : LiveStartActivity.class);
                        activity.finish();
                    }
                }
            });
            // Codes 706, 703 and 713 each get their own clip, and every other failure code gets
            // the generic one.
            switch (getArguments().getInt("result_code")) {
                case 706:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_verfy_fail);
                    break;
                case 703:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_failed_timeout);
                    break;
                case 713:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_net_fail);
                    break;
                default:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_failed);
                    break;
            }
        }
        // The player is created even when sound is off, so the same release paths apply whether or
        // not it played.
        if (Builder.getCwLiveConfig().isPlaySound()) {
            mediaPlayer.start();
        }
    }

    private void onResultPageFinish(int action) {
        // With no callback configured, the action is dropped.
        ResultPageCallback callback = Builder.getCwLiveConfig().getResultPageCallback();
        if (callback == null) {
            return;
        }
        callback.onResultPageFinish(action, resultCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On a success page, back reports 722, the same as the pass button. On a failure page it
        // reports 721, which differs from the restart button's 720.
        onResultPageFinish(isSuccess ? 722 : 721);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resultCode = getArguments().getInt("result_code");
        bestFace = getArguments().getByteArray("best_face");
        isSuccess = resultCode == 618;
        View view = inflater.inflate(isSuccess ? R.layout.cw_fragment_live_result_success : R.layout.cw_fragment_live_result_fail, container, false);
        initView(isSuccess, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // end() jumps a running set to its final values, so nothing keeps animating the view after
        // it is gone.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }
}
