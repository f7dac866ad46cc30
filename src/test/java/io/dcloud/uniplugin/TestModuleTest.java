/*
 * Runs the uni-app module's startLive call from start to finish in Robolectric, playing the
 * runtime's part along the way. callJs sets up two cameras and the chosen camera permission, calls
 * the module from a host activity and opens the StartLiveActivity it requested. runLiveCheck opens
 * LiveActivity and pushes synthetic NV21 frames through the shadow camera while advancing the main
 * looper. relay passes StartLiveActivity's result back to the module and returns the single JSON
 * object the JS callback received. The tests check the result code, the message, the image paths
 * and the result log.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import cn.lansatec.BehindLicence;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.quabelor.liveface.StartLiveActivity;
import io.dcloud.feature.uniapp.AbsSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BehindLicence.Live.class, BehindLicence.Clip.class})
public class TestModuleTest {
    // Frame size used for the fake preview frames; runLiveCheck sizes and fills its NV21 buffer
    // from these values.
    static final int W = 640, H = 480;

    // Collects every object the module passes to the JS callback; relay expects exactly one, so a
    // test must clear this list before it calls callJs again.
    final List<JSONObject> js = new ArrayList<>();
    Application app;
    TestModule module;
    ShadowActivity.IntentForResult started;
    StartLiveActivity start;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers camera ids 0 and 1 with facing 0 and 1, which are Camera.CameraInfo's back and
        // front values, so both a back and a front camera can be found.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Does the runtime's part: a host activity, the JS call, then StartLiveActivity opened. */
    void callJs(boolean cameraGranted) {
        if (cameraGranted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TestModule();
        // Sets by hand the SDK instance that the runtime would normally supply, so the module sees
        // the host activity as its context.
        module.mUniSDKInstance = new AbsSDKInstance(host);
        module.startLive(new JSONObject(), data -> js.add((JSONObject) data));
        // The module's startActivityForResult is recorded by the host's shadow; its intent and
        // request code are reused to build StartLiveActivity and, later, in relay.
        started = shadowOf(host).getNextStartedActivityForResult();
        start = Robolectric.buildActivity(StartLiveActivity.class, started.intent).setup().get();
    }

    /** Relays StartLiveActivity's result to the module, as the runtime does from the host. */
    JSONObject relay() {
        assertTrue(start.isFinishing());
        // Hands the module the same request code it used, together with the result code and intent
        // that StartLiveActivity finished with.
        module.onActivityResult(started.requestCode, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertEquals(1, js.size());
        return js.get(0);
    }

    /** Taps the start button, opens the live check and feeds it frames (with or without a face). */
    void runLiveCheck(boolean face, int steps) throws InterruptedException {
        start.findViewById(R.id.cw_start_live_button).performClick();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // NV21 holds a W*H luminance plane followed by interleaved chroma at half resolution, so
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            int x = i % W, y = i / W;
            // Chroma bytes, which come after index W*H, are set to neutral 128. With a face, the
            // 200x200 square at x 220..419 and y 140..339, centred in the frame, has luminance 220
            // and the rest 30. The LiveApi here counts only pixels of luminance 128 or more as
            // face, so without a face no pixel qualifies.
            nv21[i] = (byte) (i >= W * H ? 128 : face && x >= 220 && x < 420 && y >= 140 && y < 340 ? 220 : 30);
        }
        // Stops at the step limit, when StartLiveActivity has finished with a result, or when any
        // dialog has been shown, such as the timeout dialog.
        for (int i = 0; i < steps && !start.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            // The camera field is read again on every step; while it is null no frame is
            // delivered, but the looper clock still moves on.
            Camera camera = ReflectionHelpers.getField(((CwCameraView) live.findViewById(
                    cn.lansatec.libproject.R.id.cw_live_preview_view)).getImpl(), "camera");
            if (camera != null) shadowOf(camera).invokePreviewCallback(nv21);
            // Each step advances the main looper by 100 ms of virtual time, so 600 steps cover at
            // most 60 s; the 15 ms real sleep adds up to at most 9 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    @Test
    public void jsCallGetsSuccessWithBothImages() throws Exception {
        callJs(true);
        runLiveCheck(true, 600);
        JSONObject result = relay();
        assertEquals(618, result.getIntValue("code"));
        assertEquals(CwLiveCode.getMessageByCode(618), result.getString("msg"));
        for (String name : new String[]{"bestFace", "clipFace"}) {
            File f = new File(result.getString(name));
            // The names are lowercased, so the expected files are bestface.jpg and clipface.jpg.
            assertEquals(name.toLowerCase() + ".jpg", f.getName());
            assertTrue(f.getPath(), f.length() > 0 && f.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
        }
        File log = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Lansatec/ResultLog/result.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("live detect result:618"));
    }

    @Test
    public void failuresReachTheCallbackWithCodeAndMessage() throws Exception {
        // No face until the prepare stage times out: the timeout dialog, then its cancel button.
        callJs(true);
        // Without a face, 400 steps give up to 40 s of virtual time. The loop exits as soon as the
        // timeout dialog appears, and the next line needs that dialog to exist.
        runLiveCheck(false, 400);
        ShadowDialog.getLatestDialog().findViewById(cn.lansatec.libproject.R.id.cw_live_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = relay();
        assertEquals(703, result.getIntValue("code"));
        assertEquals(CwLiveCode.getMessageByCode(703), result.getString("msg"));
        // The failure result has no bestFace value, so getString gives null.
        assertNull(result.getString("bestFace"));
        // Camera refused, then back on the start page: no live check, no images.
        js.clear();
        callJs(false);
        // Answers StartLiveActivity's own permission request with a denial, using the request code
        // it asked with.
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(710, relay().getIntValue("code"));
        js.clear();
        callJs(true);
        // Leaving the start page without starting a check is expected to report 712.
        start.onBackPressed();
        assertEquals(712, relay().getIntValue("code"));
    }
}
