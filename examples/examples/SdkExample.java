/*
 * Drives the SDK's two entry points under Robolectric the way an app would: a live check started
 * with Builder.startLiveActivity and a card capture started with Builder.startOcrActivity, each
 * printing what its callback receives. Robolectric records each started activity instead of
 * launching it. The test takes that recorded intent, builds and sets up the matching activity, and
 * then pumps the main looper until the activity finishes. Camera permission and a camera are set
 * up first because both screens need them.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.OcrActivity;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The SDK as an app uses it: Builder.startLiveActivity and Builder.startOcrActivity, and what
 * their callbacks get.
 * Run: mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front so that CwBaseActivity.requestPermissions finds it
        // and goes straight to passPermissions, with no system dialog that nothing here would
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 with default info so that the screens find a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        // LiveActivity reads this config back through Builder.getCwLiveConfig, so this call has to
        // come before the activity is built.
        Builder.startLiveActivity(app, new CwLiveConfig().licence("your licence").showReadyPage(false)
                .frontDetectCallback(new FrontDetectCallback() {
                    @Override
                    public void onLivenessSuccess(LiveInfo liveInfo) {
                        System.out.println("live: onLivenessSuccess, actions " + liveInfo.getActions());
                    }

                    @Override
                    public void onLivenessFail(ErrorInfo errorInfo) {
                        // If the camera permission were denied, LiveActivity would report here
                        // with error code 710.
                        System.out.println("live: onLivenessFail " + errorInfo.getErrorCode() + " " + errorInfo.getErrorMsg());
                    }

                    @Override
                    public void onLivenessCancel(int errCode) {
                        System.out.println("live: onLivenessCancel " + errCode);
                    }
                }), null, null, null);
        // Building from the recorded intent runs onCreate, so the permission check passes and the
        // detection fragment is created and shown before the looper is pumped.
        runUntilFinished(Robolectric.buildActivity(LiveActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());

        Builder.startOcrActivity(app, new CwOcrConfig().licence("your licence").cardType(0)
                .cardCaptureCallback(new CardCaptureCallback() {
                    @Override
                    public void onCaptureFail(int errorCode) {
                        System.out.println("ocr: onCaptureFail " + errorCode);
                    }

                    @Override
                    public void onCaptureCancel() {
                        System.out.println("ocr: onCaptureCancel");
                    }

                    @Override
                    public void onCardCaptureCallback(CardInfo cardInfo, String imgPath) {
                        System.out.println("ocr: onCardCaptureCallback " + imgPath);
                    }
                }));
        // getNextStartedActivity removes each intent as it returns it, so this picks up the OCR
        // intent and not the live one again.
        runUntilFinished(Robolectric.buildActivity(OcrActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
    }

    /** Runs the main looper while the SDK's screen works (its engine starts on a background thread). */
    static void runUntilFinished(android.app.Activity activity) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms sleep, about five seconds. After that it
        // returns even if the activity is still open.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            // Runs whatever is queued on the main looper, including work that other threads posted
            // since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the background thread time to make progress between rounds.
            Thread.sleep(10);
        }
    }
}
