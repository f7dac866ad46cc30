/*
 * Drives the face detector on small grey frames under Robolectric. It checks the error codes the
 * detector reports, the worker thread that handles pushed frames, the best-face session state,
 * parameters, frame checks, logging and version strings. Frames are 64x48 grey images that either
 * hold one bright 30x20 box, which the detector reports as a face, or are all dark. Every detector
 * made is tracked so the @After step destroys it, and every error report is recorded as
 * "code:type".
 */
package cn.lansatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lansatec.libproject.Builder;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.sdk.entity.live.FaceLivingImg;
import lansatec.live.define.CwFaceErrcode;
import lansatec.live.define.CwImageFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {
    static final int W = 64;
    /**
     * Grey frames hold one byte per pixel, so a format 0 frame is W * H = 3072 bytes.
     */
    static final int H = 48;
    private final Application app = RuntimeEnvironment.getApplication();
    /** Error listener codes as "code:type" */
    private final List<String> errors = new CopyOnWriteArrayList<>();

    /** Grey frame (format 0) with a bright 30x20 box at (10,8), or all dark. */
    static byte[] grey(boolean face) {
        byte[] data = new byte[W * H];
        // Rows 8 to 27 and columns 10 to 39 are set to 200: the face box (10,8,30,20) that the
        // detector tests expect back.
        for (int y = 8; face && y < 28; y++) Arrays.fill(data, y * W + 10, y * W + 40, (byte) 200);
        return data;
    }

    static CheckFrame check(byte[] data) {
        CheckFrame frame = new CheckFrame();
        // Format 0 is the grey layout used by the frames that grey builds.
        frame.setFormat(new CwImageFormat(0));
        frame.setWidth(W);
        frame.setHeight(H);
        frame.setData(data);
        return frame;
    }

    /**
     * Kept so destroyAll can release detectors that a failing assertion left running.
     */
    private final List<FaceDetector> made = new ArrayList<>();

    private FaceDetector detector() {
        FaceDetector detector = new FaceDetector();
        made.add(detector);
        // Every report from these detectors carries type 1, so the recorded entries read "code:1".
        detector.setErrorListener((code, type, header, body) -> errors.add(code + ":" + type));
        return detector;
    }

    /** Ends the worker threads and engine sessions a failed test leaves behind. */
    @After
    public void destroyAll() {
        for (FaceDetector detector : made) detector.destroy();
    }

    @Test
    public void refusedLicenceIsReportedAndLeavesNoHandle() {
        FaceDetector detector = detector();
        // With no shadow, creation is refused: init returns 718 and reports it once.
        assertEquals(718, detector.init(app, "user", "licence"));
        assertEquals(Collections.singletonList("1:718"), errors);
        // without a handle every call reports 20009
        assertNull(detector.getVersion());
        assertNull(detector.getLivingImage(0, 0, 0));
        assertFalse(detector.destroy());
        assertEquals(Arrays.asList("1:718", "1:20009", "1:20009", "1:20009"), errors);
        // Without a licensed engine, the static version lookup returns the string "null", not a
        // null reference.
        assertEquals("null", Builder.getAlgorithmVersion(app, "user", "licence"));
    }

    @Test
    @Config(shadows = BehindLicence.Live.class)
    public void destroyWaitsForTheFrameInProgress() throws Exception {
        FaceDetector detector = detector();
        assertEquals(0, detector.init(app, "user", "licence"));
        CountDownLatch inFrame = new CountDownLatch(1);
        AtomicBoolean frameEnded = new AtomicBoolean();
        detector.setResultListener((next, err, count, faces, frame) -> {
            inFrame.countDown();
            // Busy-waits about 300 ms on the worker thread, keeping the frame in progress while
            // destroy is called.
            for (long end = System.nanoTime() + 300_000_000L; System.nanoTime() < end; ) Thread.yield();
            frameEnded.set(true);
        });
        // The worker is switched on before any frame is pushed.
        detector.setRunning(true);
        byte[] data = grey(true);
        detector.pushFrame(new FaceDetectFrame(data, data.length, W, H, 0, 0, 0, -1, 0, 1));
        // Waits until the listener has started, so that destroy below runs while a frame is
        // mid-processing.
        assertTrue(inFrame.await(10, TimeUnit.SECONDS));
        assertTrue(detector.destroy());
        // frameEnded is true only if destroy returned after the listener finished, which is what
        // this test pins down.
        assertTrue(frameEnded.get());
    }

    @Test
    @Config(shadows = BehindLicence.Live.class)
    public void pushFrameRunsWorkerAndResultListenerHearsTheFace() throws Exception {
        FaceDetector detector = detector();
        assertEquals(0, detector.init(app, "user", "licence"));
        List<Object[]> heard = new CopyOnWriteArrayList<>();
        detector.setResultListener((next, err, count, faces, frame) -> heard.add(new Object[]{err, count, faces, frame}));
        detector.setRunning(true);
        byte[] data = grey(true);
        detector.pushFrame(new FaceDetectFrame(data, data.length, W, H, 0, 0, 0, -1, 0, 1));
        // Polls for up to about 3 seconds (300 rounds of 10 ms) for the worker to deliver the
        // result.
        for (int i = 0; i < 300 && heard.isEmpty(); i++) Thread.sleep(10);
        Object[] got = heard.get(0);
        assertEquals(0, got[0]);
        // Error 0 and one face, whose box matches the bright box drawn by grey.
        assertEquals(1, got[1]);
        FaceInfo face = ((FaceInfo[]) got[2])[0];
        assertEquals(Arrays.asList(10, 8, 30, 20), Arrays.asList(face.getX(), face.getY(), face.getWidth(), face.getHeight()));
        assertEquals(1f, face.getQuality().getConfidence(), 0f);
        assertTrue(face.getQuality().getBrightness() > 0.7f);
        assertEquals(W, ((FaceDetectFrame) got[3]).getWidth());
        // The listener receives the pushed frame object with the very same data array.
        assertTrue(data == ((FaceDetectFrame) got[3]).getData());
        assertTrue(detector.destroy());
        assertTrue(errors.isEmpty());
    }

    @Test
    @Config(shadows = BehindLicence.Live.class)
    public void sessionKeepsTheBestFaceUntilReset() {
        FaceDetector detector = detector();
        detector.init(app, "user", "licence");
        // Reads the private handle so that detectTrack can be called directly with it.
        long handle = ReflectionHelpers.getField(detector, "handle");
        // Before any frame has been tracked, there is no best face and no living image.
        assertFalse(detector.verifyBestFace());
        assertNull(detector.getLivingImage(0, 0, 0));
        assertEquals(0, detector.detectTrack(handle, grey(true), 1, W, H, 0, 0, 0, 1, 0, 1, 0, 0, 0));
        assertTrue(detector.verifyBestFace());
        FaceLivingImg img = detector.getLivingImage(0, 0, 0);
        // The image data decodes to a bitmap cut to the face box, 30x20.
        Bitmap best = BitmapFactory.decodeByteArray(img.getImageData(), 0, img.getImageData().length);
        assertEquals(30, best.getWidth());
        assertEquals(20, best.getHeight());
        assertTrue(img.getText(), img.getText().contains("bestFace=10,8,30,20"));
        // The feedback text carries the error code, the int and the float as "3:4:0.5".
        assertTrue(detector.infoToBackend(new CwFaceErrcode(3), 4, 0.5f).contains("feedback=3:4:0.5"));
        // Resetting clears the best face, so both queries fall back to their empty results.
        assertTrue(detector.resetLivenessTarget());
        assertFalse(detector.verifyBestFace());
        assertNull(detector.getLivingImage(0, 0, 0));
        assertTrue(detector.destroy());
    }

    @Test
    @Config(shadows = BehindLicence.Live.class)
    public void paramsChecksLogAndVersionWorkOnTheHandle() throws Exception {
        FaceDetector detector = detector();
        detector.init(app, "user", "licence");
        assertEquals(0, detector.setParam("minFaceSize", 80f));
        assertEquals(80f, detector.getParam("minFaceSize"), 0f);
        // Asking for a parameter that was never set returns null and reports 20003, the only error
        // in this test.
        assertNull(detector.getParam("unset"));
        assertEquals(Collections.singletonList("1:20003"), errors);
        assertEquals(0, detector.checkFrame(check(grey(true))).getValue());
        // A frame without the bright box is rejected with 20002.
        assertEquals(20002, detector.checkFrame(check(grey(false))).getValue());
        BooleanValue screen = new BooleanValue(false);
        detector.screenCheck(Collections.singletonList(check(grey(true))), screen);
        // One frame leaves the flag false; the two differing frames below set it true.
        assertFalse(screen.getFlag());
        detector.screenCheck(Arrays.asList(check(grey(true)), check(grey(false))), screen);
        assertTrue(screen.getFlag());
        File logDir = new File(app.getFilesDir(), "logs/live");
        assertTrue(detector.setLogDir(logDir.getPath()));
        long handle = ReflectionHelpers.getField(detector, "handle");
        detector.detectTrack(handle, grey(true), 7, W, H, 0, 0, 0, 1, 0, 1, 0, 0, 0);
        // After setLogDir, detectTrack writes a line naming the face box to lansatec_live.log in
        // that directory.
        assertTrue(Files.readAllLines(new File(logDir, "lansatec_live.log").toPath()).get(0).contains("face=10,8,30,20"));
        assertEquals("lansatec-live-java-standin-1.0", detector.getVersion());
        assertTrue(detector.destroy());
        // Destroy drops the handle, so the instance version becomes null, while the static Builder
        // lookup still works under the shadow.
        assertNull(detector.getVersion());
        assertEquals("lansatec-live-java-standin-1.0", Builder.getAlgorithmVersion(app, "user", "licence"));
        assertEquals("CWE-liveness-Android-V5.2.9.20220314", Builder.getSdkVersion());
    }

    @Test
    @Config(shadows = BehindLicence.Live.class)
    public void detectTrackChecksHandleDataAndBufferSize() {
        FaceDetector detector = detector();
        detector.init(app, "user", "licence");
        long handle = ReflectionHelpers.getField(detector, "handle");
        // Bytes per format for 64x48: 3072 for grey, 9216 for three bytes per pixel, 12288 for
        // four, and 4608 for each of the three half-size layouts.
        int[] sizes = {W * H, W * H * 3, W * H * 4, W * H * 3 / 2, W * H * 3 / 2, W * H * 3 / 2};
        List<String> expected = new ArrayList<>();
        for (int format = 0; format < sizes.length; format++) {
            assertEquals("format " + format, 20001,
                    detector.detectTrack(handle, new byte[sizes[format] - 1], 1, W, H, format, 0, 0, 0, 0, 1, 0, 0, 0));
            // the exact size reaches the engine: a dark frame holds no face
            assertEquals("format " + format, 20002,
                    detector.detectTrack(handle, new byte[sizes[format]], 1, W, H, format, 0, 0, 0, 0, 1, 0, 0, 0));
            // Only the short buffer is reported; the 20002 returned for the exact size does not
            // reach the error listener.
            expected.add("1:20001");
        }
        // Null data returns 20000 and handle 0 returns 20009, each reported once.
        assertEquals(20000, detector.detectTrack(handle, null, 1, W, H, 0, 0, 0, 0, 0, 1, 0, 0, 0));
        assertEquals(20009, detector.detectTrack(0, grey(true), 1, W, H, 0, 0, 0, 0, 0, 1, 0, 0, 0));
        expected.addAll(Arrays.asList("1:20000", "1:20009"));
        assertEquals(expected, errors);
        assertTrue(detector.destroy());
    }
}
