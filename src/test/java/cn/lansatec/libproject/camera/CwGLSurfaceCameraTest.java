package cn.lansatec.libproject.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera view's own camera handling: which camera opens, and focus. */
@RunWith(RobolectricTestRunner.class)
public class CwGLSurfaceCameraTest {

    /**
     * Registers the camera with Robolectric's ShadowCamera, so the view sees it when it counts
     * cameras and reads their info.
     */
    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Read afresh on each use, because after stop and start the view may hold a new Camera whose
     * shadow has its own autofocus flag.
     */
    static Camera camera(CwCameraView view) {
        return ReflectionHelpers.getField(view.getImpl(), "camera");
    }

    @Test
    public void opensTheCameraOfTheWantedFacing() {
        // camera 0 is the front one (facing 1), camera 1 the back one (facing 0)
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Ids and facings are swapped here, so the assertions can tell a camera id from a facing
        // value.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        CwCameraView view = new CwCameraView(RuntimeEnvironment.getApplication());
        view.start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, view.getFacing());
        view.setFacing(0);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, view.getFacing());
    }

    @Test
    public void focusCanBeTurnedOffAndWorksAgainAfterACancelledPass() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CwCameraView view = new CwCameraView(RuntimeEnvironment.getApplication());
        view.start();
        // a focus pass is pending when the camera stops, as when the screen pauses
        view.focus();
        assertTrue(shadowOf(camera(view)).hasRequestedAutoFocus());
        view.stop();
        view.start();
        view.focus();
        assertTrue(shadowOf(camera(view)).hasRequestedAutoFocus());
        // a picture's focus pass replaces a pending one, and focus works once it has called back
        view.getImpl().takePicture();
        // invokeAutoFocusCallback throws when no callback is pending, so this also proves
        // takePicture asked for focus.
        shadowOf(camera(view)).invokeAutoFocusCallback(true, camera(view));
        view.focus();
        assertTrue(shadowOf(camera(view)).hasRequestedAutoFocus());
        // Completing the pass clears the shadow's request flag, so the check after turning focus
        // off sees only what focus() did.
        shadowOf(camera(view)).invokeAutoFocusCallback(true, camera(view));

        view.getImpl().setAutoFocus(false);
        assertFalse(view.getImpl().getAutoFocus());
        view.focus();
        assertFalse(shadowOf(camera(view)).hasRequestedAutoFocus());
    }
}
