package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import cn.lansatec.libproject.LiveActivity;
import cn.quabelor.liveface.StartLiveActivity;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.uniplugin.TestModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import uni.dcloud.io.uniplugin_module.R;

/**
 * The uni-app runtime's part, and no more: a host activity for TestModule, the JS call
 * startLive, the activity result relayed to the module, and what the JS callback gets.
 * Run: mvn -B test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        // The camera permission is granted before anything opens, so the live screens can get past
        // the camera permission check without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // This registers camera 0 with Robolectric. CameraConfigurationManager falls back to
        // camera 0 when no camera has the wanted facing.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        // The runtime gives the module its SDK instance, whose context is the host activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestModule module = new TestModule();
        // The module must get its SDK instance before startLive, because the host activity is
        // taken from it.
        module.mUniSDKInstance = new AbsSDKInstance(host);

        // JS: startLive({}, callback)
        System.out.println("JS calls startLive({})");
        module.startLive(new JSONObject(), data -> System.out.println("JS callback gets " + data));

        // The user taps the start button on StartLiveActivity; the live check opens.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class, started.intent).setup().get();
        start.findViewById(R.id.cw_start_live_button).performClick();
        // Robolectric records started activities but never creates them, so the live check is
        // built here from the intent that StartLiveActivity sent.
        Robolectric.buildActivity(LiveActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // This polls at most 500 times 10 ms, about 5 seconds, and idles the main looper each turn
        // so posted work runs. It stops early once StartLiveActivity finishes.
        for (int i = 0; i < 500 && !start.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The host activity's onActivityResult, relayed to the module by the runtime.
        System.out.println("StartLiveActivity finished with result code " + shadowOf(start).getResultCode());
        // The request code from the recorded intent ties this result to the module's own request.
        module.onActivityResult(started.requestCode, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
    }
}
