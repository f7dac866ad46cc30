/*
 * Drives the liveness activity end to end under Robolectric: each test launches it through Builder
 * with a config that turns off sound, the ready page, the success page and the environment check,
 * then feeds synthetic NV21 preview frames into the shadow camera while advancing the main looper.
 * The shared callback records every outcome in results: a LiveInfo on success, the error code on
 * failure and the negated code on cancel. setUp grants camera permission and registers two cameras
 * before each test, and tearDown winds down every activity that start built. Builder broadcasts
 * steer a running activity to stop, restart, fail or take a fixed action order.
 */
package cn.lansatec.libproject.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.lansatec.BehindLicence;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.entity.LiveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BehindLicence.Live.class, BehindLicence.Clip.class})
public class LiveFlowTest {
    // Size of every synthetic frame, so frame() allocates 640 * 480 * 3 / 2 = 460800 bytes: a full
    // Y plane followed by the interleaved chroma half.
    static final int W = 640, H = 480;

    // run() stops feeding as soon as this is non-empty, so the first entry is the activity's first
    // reported outcome.
    final List<Object> results = new ArrayList<>();
    // Kept so tearDown can destroy every activity a test opened, including ones the test let go
    // of.
    final List<ActivityController<LiveActivity>> started = new ArrayList<>();
    Application app;

    final FrontDetectCallback callback = new FrontDetectCallback() {
        @Override
        public void onLivenessSuccess(LiveInfo liveInfo) {
            results.add(liveInfo);
            // The app confirms the result, as StartLiveActivity does; the SDK then finishes.
            Builder.setFaceResult(app, 1);
        }

        @Override
        public void onLivenessFail(ErrorInfo errorInfo) {
            results.add(errorInfo.getErrorCode());
        }

        @Override
        public void onLivenessCancel(int errCode) {
            // Negating keeps cancels apart from failures in the one list: a back press shows up as
            // -712, while a refused camera shows up as 710.
            results.add(-errCode);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Facing equals the id, so camera 0 is the back camera with orientation 90 and camera 1 is
        // the front camera with orientation 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** An NV21 frame whose Y plane holds a bright square "face" when face is true. */
    static byte[] frame(boolean face) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // A 200 x 200 square of luma 220 spans x 220..419 and y 140..339, centred on 320,
                // 240; every other pixel, and the whole frame when face is false, stays at 30.
                nv21[y * W + x] = (byte) (face && x >= 220 && x < 420 && y >= 140 && y < 340 ? 220 : 30);
            }
        }
        // The chroma bytes are all 128, the neutral value, so the frame is plain grey with no
        // colour.
        for (int i = W * H; i < nv21.length; i++) nv21[i] = (byte) 128;
        return nv21;
    }

    CwLiveConfig config() {
        // Each action stage gets a timeout of 3, so a stalled action ends the try instead of
        // hanging.
        return new CwLiveConfig().licence("any").playSound(false).showReadyPage(false)
                .showSuccessResultPage(false).checkRuntimeEnvironment(false, false)
                .actionStageTimeout(3).frontDetectCallback(callback);
    }

    ActivityController<LiveActivity> start(CwLiveConfig config) {
        Builder.startLiveActivity(app, config, null, null, null);
        // startLiveActivity only queues an intent; the intent is taken from the shadow application
        // and driven through setup() so the activity reaches the resumed state.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        started.add(controller);
        return controller;
    }

    /** Destroying the activities releases their engines and stops the detector threads. */
    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order for each controller.
        for (ActivityController<LiveActivity> controller : started) controller.pause().stop().destroy();
    }

    /** Feeds frames and runs the main looper until a result arrives or the budget ends. */
    void run(LiveActivity activity, boolean face, int maxSteps) throws InterruptedException {
        byte[] data = frame(face);
        for (int i = 0; i < maxSteps && results.isEmpty(); i++) {
            CwCameraView view = activity.findViewById(R.id.cw_live_preview_view);
            // The camera field is read again on every step because it is null until the view opens
            // a camera and can change after a stop and restart; frames are fed only while it is
            // set.
            Camera camera = ReflectionHelpers.getField(view.getImpl(), "camera");
            if (camera != null) shadowOf(camera).invokePreviewCallback(data);
            // Each step moves the simulated clock 100 ms so stage timeouts fire, and the short
            // real sleep gives the detector threads time to work between frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    @Test
    public void faceInFrontPassesEveryStep() throws Exception {
        ActivityController<LiveActivity> controller = start(config());
        // 400 steps of 100 ms give the whole flow a simulated budget of 40 seconds.
        run(controller.get(), true, 400);
        assertEquals(1, results.size());
        LiveInfo info = (LiveInfo) results.get(0);
        assertNotNull(BitmapFactory.decodeByteArray(info.getBestFace(), 0, info.getBestFace().length));
        assertNotNull(BitmapFactory.decodeByteArray(info.getClipedBestFace(), 0, info.getClipedBestFace().length));
        assertTrue(info.getHackParams().length() > 0);
        assertTrue(info.getActions(), info.getActions().matches("A[1-4]{3}"));
        // Pending main-looper work runs first, so the finish that follows the confirmed result has
        // taken effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void timeoutDialogRestartsThenExitReports703() throws Exception {
        // With no face and a prepare timeout of 1, 40 steps, or 4 simulated seconds, are enough
        // for the timeout dialog to appear.
        ActivityController<LiveActivity> controller = start(config().prepareStageTimeout(1));
        run(controller.get(), false, 40);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Restart: a fresh try that times out again, then exit reports 703 and finishes.
        dialog.findViewById(R.id.cw_live_restart).performClick();
        // Restart hides the dialog without reporting anything, so a second timeout can be awaited
        // on the same dialog.
        assertTrue(!dialog.isShowing() && results.isEmpty());
        run(controller.get(), false, 40);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cw_live_cancel).performClick();
        assertEquals(Arrays.asList((Object) 703), results);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backReports712AndRefusedCameraReports710() throws Exception {
        ActivityController<LiveActivity> controller = start(config());
        // The back press is reported through onLivenessCancel, and the refused permission through
        // onLivenessFail, which gives the expected list [-712, 710].
        controller.get().onBackPressed();
        idle(100);
        assertTrue(controller.get().isFinishing());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LiveActivity denied = start(config()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList((Object) (-712), 710), results);
        assertTrue(denied.isFinishing());
    }

    @Test
    public void stopAndRestartBroadcastsHoldAndResumeDetection() throws Exception {
        LiveActivity activity = start(config()).get();
        idle(100);
        // While held, 40 steps with a face must produce no result; after the restart broadcast the
        // same frames lead to a LiveInfo.
        Builder.setFaceResult(app, Builder.FACE_STOP);
        run(activity, true, 40);
        assertTrue(results.isEmpty());
        Builder.setFaceResult(app, Builder.FACE_RESTART);
        run(activity, true, 400);
        assertTrue(results.get(0) instanceof LiveInfo);
    }

    @Test
    public void antiSpoofingFixesTheActionOrder() throws Exception {
        CwLiveConfig config = config();
        LiveActivity activity = start(config).get();
        idle(100);
        Builder.setAntiSpoofing(app, "A4321");
        run(activity, true, 500);
        assertEquals("A4321", ((LiveInfo) results.get(0)).getActions());
        // The config object passed to start is itself rewritten, so its action list now follows
        // the fixed order.
        assertEquals(Arrays.asList(4, 2, 16, 8), config.getActionList());
    }

    @Test
    public void failAndOtherCodesOpenTheResultPage() throws Exception {
        // Each pair is the code broadcast and the result_code the result page expects: the fail
        // code maps to 706, while 713 is passed through unchanged.
        for (int[] codes : new int[][]{{Builder.FACE_LIVE_FAIL, 706}, {713, 713}}) {
            LiveActivity activity = start(config()).get();
            idle(100);
            Builder.setFaceResult(app, codes[0]);
            idle(100);
            Intent result = shadowOf(app).getNextStartedActivity();
            assertEquals(codes[1], result.getIntExtra("result_code", 0));
            assertTrue(activity.isFinishing());
            activity.finish();
        }
    }
}
