/*
 * Checks the face clipping SDK. Without the BehindLicence.Clip shadow, init fails and clipping
 * returns null. With it, a white box on a black photo is found as a face and cut out with the
 * requested ratios, until cwRelease ends the session.
 */
package cn.lansatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.lansatec.libproject.sdk.FaceClipSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FaceClipSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusedLicenceGivesNoSession() {
        FaceClipSdk sdk = new FaceClipSdk();
        assertFalse(sdk.cwInit(app, "app", "key"));
        assertNull(sdk.cwClipFace(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), 1, 0.5f, 1.25f));
    }

    @Test
    @Config(shadows = BehindLicence.Clip.class)
    public void clipFaceCutsAroundTheFaceBox() {
        FaceClipSdk sdk = new FaceClipSdk();
        assertTrue(sdk.cwInit(app, "app", "key"));
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        // no photo, or a photo without a face: null
        assertNull(sdk.cwClipFace(null, 1, 0.5f, 1.25f));
        // An all-black photo has no face to find.
        assertNull(sdk.cwClipFace(photo, 1, 0.5f, 1.25f));
        // face box (80,64) 40x48: with the face at most half the clip and height/width 1.25, the
        // clip is 80x100 around the face centre (100,88), i.e. (60,38)-(140,138)
        for (int y = 64; y < 112; y++) {
            for (int x = 80; x < 120; x++) photo.setPixel(x, y, Color.WHITE);
        }
        Bitmap[] faces = sdk.cwClipFace(photo, 1, 0.5f, 1.25f);
        assertEquals(1, faces.length);
        assertEquals(80, faces[0].getWidth());
        assertEquals(100, faces[0].getHeight());
        // Face corners in clip coordinates: (80,64) minus the clip origin (60,38) gives (20,26),
        // and the last face pixel (119,111) gives (59,73); one pixel beyond each corner is black.
        assertEquals(Color.WHITE, faces[0].getPixel(20, 26));
        assertEquals(Color.BLACK, faces[0].getPixel(19, 25));
        assertEquals(Color.WHITE, faces[0].getPixel(59, 73));
        assertEquals(Color.BLACK, faces[0].getPixel(60, 74));
        sdk.cwRelease();
        // After cwRelease the session is gone, and the same photo gives null.
        assertNull(sdk.cwClipFace(photo, 1, 0.5f, 1.25f));
    }
}
