/*
 * Runs the card OCR screens end to end as an app would, with all three card engines shadowed.
 * Builder starts the screen, the test lays out its window, and QR-coded NV21 frames are pushed
 * through the shadowed camera's preview callback until the recorder sees an event. The card type
 * in the config picks the flow, and the results arrive on the callbacks the recorder implements.
 * Other tests check permission and back handling, recovery after a failed read, switching card
 * type, the recognition rectangle, and that releasing the presenter waits for the frame in
 * progress.
 */
package cn.lansatec.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.lansatec.BehindLicence;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.IDCardOcrResultCallback;
import cn.lansatec.libproject.callback.MacaoIdCardOcrResultCallback;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.libproject.ocr.CwBaseOcrFragment;
import cn.lansatec.libproject.ocr.OcrContract;
import cn.lansatec.libproject.ocr.OcrPresenter;
import cn.lansatec.libproject.view.OcrMaskView;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Card OCR run the way an app runs it, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BehindLicence.Card.class, BehindLicence.IdCard.class, BehindLicence.BankCard.class})
public class OcrFlowTest {
    // Every callback appends here in order: an Integer for a failure code, "cancel", a CardInfo,
    // or a list of a result and its image path.
    final List<Object> events = new ArrayList<>();
    // Each started screen is kept so the @After step can pause, stop and destroy it.
    final List<ActivityController<?>> controllers = new ArrayList<>();

    // One object implements all four callbacks, so whichever one the flow picks lands in the same
    // event list.
    class Recorder implements CardCaptureCallback, IDCardOcrResultCallback, BankOcrResultCallback, MacaoIdCardOcrResultCallback {
        public void onCaptureFail(int errorCode) { events.add(errorCode); }
        public void onCaptureCancel() { events.add("cancel"); }
        public void onCardCaptureCallback(CardInfo cardInfo, String imgPath) { events.add(cardInfo); }
        public void onIDCardOcrDetFinished(IdCardInfo info, String imgPath) { events.add(Arrays.asList(info, imgPath)); }
        public void onBankOcrDetFinished(BankCardInfo info, String imgPath) { events.add(Arrays.asList(info, imgPath)); }
        /**
         * Tagged with "macao" so a test can tell this callback apart from the ID card one, which
         * has the same arguments.
         */
        public void onMacaoIdCardOcrDetFinished(IdCardInfo info, String imgPath) { events.add(Arrays.asList("macao", info, imgPath)); }
    }

    @Before
    public void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 with the shadow camera so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Ends the screens, so their presenters stop their workers. */
    @After
    public void destroy() {
        // Destroying the screens stops their presenters' workers before the next test starts.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    CwOcrConfig config(int cardType) {
        Recorder r = new Recorder();
        return new CwOcrConfig().cardType(cardType).cardCaptureCallback(r).idCardOcrResultCallback(r)
                .bankOcrResultCallback(r).macaoIdCardOcrResultCallback(r);
    }

    /** Builder.startOcrActivity, then the activity it started, laid out at w x h. */
    @SuppressWarnings("unchecked")
    FragmentActivity start(CwOcrConfig config, int w, int h) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Builder.startOcrActivity(app, config);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity class comes from the started intent, so the test follows whichever screen
        // Builder chose.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(started.getComponent().getClassName()), started).setup();
        controllers.add(controller);
        View decor = controller.get().getWindow().getDecorView();
        // Measures and lays out the whole window at exactly w x h, so the views have real sizes
        // before the recognition rectangle is read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        return controller.get();
    }

    static Object fragment(Activity activity) {
        // The OCR fragment sits in the R.id.cwFragmentLayout container.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.cwFragmentLayout);
    }

    static CwCameraView cameraView(Activity activity) {
        return ReflectionHelpers.getField(fragment(activity), "cwCameraView");
    }

    /** A bright NV21 frame, the size of the preview, with a QR code of the text in its middle. */
    static byte[] card(Size size, String text) throws Exception {
        int w = size.getWidth(), h = size.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 255);
        // A luma of 255 makes the picture white, and 128 in the interleaved chroma half keeps it
        // colourless.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        if (text != null) {
            // Encoded at 160x160, with its own white quiet zone.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
            for (int y = 0; y < qr.getHeight(); y++)
                for (int x = 0; x < qr.getWidth(); x++)
                    if (qr.get(x, y)) frame[(h - qr.getHeight()) / 2 * w + y * w + (w - qr.getWidth()) / 2 + x] = 0;
        }
        return frame;
    }

    /** Offers the frame from the camera until the condition holds (at most 60 s). */
    void offer(Activity activity, byte[] frame, BooleanSupplier until) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !until.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // The camera is looked up again on every pass, because the view may close and reopen
            // it between frames.
            Camera camera = ReflectionHelpers.getField(cameraView(activity).getImpl(), "camera");
            // While the camera is closed the field is null, and the pass only runs the main
            // looper.
            if (camera != null) shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A real sleep lets the presenter's worker thread process the frame off the main
            // looper.
            Thread.sleep(20);
        }
        // Fails here when the 60-second limit passes without the condition holding.
        assertTrue(until.getAsBoolean());
    }

    // Card texts are key=value lines inside the QR code; the assert helpers below check the same
    // values.
    static final String ID = "name=Chen Mei\nid=440301198512240026\naddress=Shenzhen Futian\nbirth=19851224\ngender=F\nrace=Han";
    static final String BACK = "authority=Futian Police\nvaliddate1=20150101";
    static final String BANK = "cardNumber=6217000011112222333\nbankName=China Construction Bank\ncardType=CREDIT\ncardName=09/29";

    /** The app's getters give the values on the card. */
    static void assertIdCard(Object result) {
        IdCardInfo info = (IdCardInfo) result;
        assertEquals("Chen Mei", info.getName());
        assertEquals("440301198512240026", info.getId());
        assertEquals("Shenzhen Futian", info.getAddress());
        assertEquals("19851224", info.getBirth());
        assertEquals("F", info.getGender());
        assertEquals("Han", info.getRace());
    }

    static void assertBankCard(Object result) {
        BankCardInfo info = (BankCardInfo) result;
        assertEquals("6217000011112222333", info.getCardNumber());
        assertEquals("China Construction Bank", info.getBankName());
        assertEquals("CREDIT", info.getCardType());
        assertEquals("09/29", info.getCardName());
    }

    /** Reads the card on the started screen, which then finishes; returns the result callback's arguments. */
    List<?> read(CwOcrConfig config, String text) throws Exception {
        // The screen is laid out as a 1080x1920 portrait window before any frame is offered.
        Activity a = start(config, 1080, 1920);
        offer(a, card(cameraView(a).getResolutionSize(), text), () -> !events.isEmpty());
        // Lets the remaining main-looper work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        return (List<?>) events.get(0);
    }

    @Test
    public void idCardIsReadAndSaved() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ocr");
        // saveRecogImage names a directory, and the ID card image is written there as IdCard.jpg.
        List<?> result = read(config(0).saveRecogImage(dir.getPath()), ID);
        IdCardInfo info = (IdCardInfo) result.get(0);
        assertIdCard(info);
        assertEquals(0, info.getCardType());
        // JPEG data starts with the byte 0xFF.
        assertEquals((byte) 0xFF, info.getJpgData()[0]);
        assertEquals(new File(dir, "IdCard.jpg").getPath(), result.get(1));
        assertTrue(new File(dir, "IdCard.jpg").length() > 0);
    }

    @Test
    public void bankCardIsRead() throws Exception {
        List<?> result = read(config(2), BANK);
        assertBankCard(result.get(0));
        // Without saveRecogImage, the image path passed to the callback is the empty string.
        assertEquals("", result.get(1));
    }

    @Test
    public void macaoIdCardGoesToItsCallback() throws Exception {
        // Card type 4 reads the same ID text but reports through the Macao callback.
        List<?> result = read(config(4), ID);
        assertEquals("macao", result.get(0));
        assertIdCard(result.get(1));
    }

    @Test
    public void captureCallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity refused = start(config(0), 1080, 1920);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        // Delivers the denial as the permission result; the screen reports 30002 and finishes.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity back = start(config(0), 1080, 1920);
        // Back reports a cancel and finishes the screen.
        back.onBackPressed();
        assertTrue(back.isFinishing());

        // Starting the config directly with startActivty adds -705, so the event list holds one
        // entry from each of the three cases, in order.
        config(0).startActivty(app);
        assertEquals(Arrays.asList(30002, "cancel", -705), events);
    }

    @Test
    public void unreadCardShowsFailureAndCaptureResumes() throws Exception {
        Activity a = start(config(1), 1080, 1920);
        Size size = cameraView(a).getResolutionSize();
        // The current camera object is kept, to notice when the screen replaces it.
        Object camera = ReflectionHelpers.getField(cameraView(a).getImpl(), "camera");
        // an ID card back without its end date: recognition begins and stops the camera; it fails, the camera restarts, and the next card is read
        offer(a, card(size, BACK), () -> ReflectionHelpers.getField(cameraView(a).getImpl(), "camera") != camera);
        // Once the camera has been replaced, a complete back side is offered and read.
        offer(a, card(size, BACK + "\nvaliddate2=20350101"), () -> !events.isEmpty());
        IdCardInfo info = (IdCardInfo) ((List<?>) events.get(0)).get(0);
        // Config card type 1 gives ID card back results with card type 1.
        assertEquals(1, info.getCardType());
        assertEquals("Futian Police", info.getAuthority());
        assertEquals("20150101", info.getValiddate1());
        assertEquals("20350101", info.getValiddate2());
    }

    @Test
    public void changeCardTypeTurnsTheMaskAndType3ReadsAsBank() throws Exception {
        Activity a = start(config(2), 1080, 1920);
        OcrMaskView mask = a.findViewById(R.id.cw_ocr_maskview);
        // The switch button moves a type 2 screen to type 3, which turns the mask and changes the
        // shared config.
        a.findViewById(R.id.cw_ocr_change_card_type).performClick();
        assertEquals(3, mask.getFlag());
        assertEquals(3, Builder.getCwOcrConfig().getCardType());
        // The rectangle is the ID card's portrait one, (91,48,548,432), with x and y swapped.
        assertEquals(new Rect(48, 91, 432, 548), recogRect(a));
        offer(a, card(cameraView(a).getResolutionSize(), BANK), () -> !events.isEmpty());
        assertBankCard(((List<?>) events.get(0)).get(0));
    }

    @Test
    public void pauseWhileAFailedReadIsShownThenScanningGoesOn() throws Exception {
        Activity a = start(config(1), 1080, 1920);
        Size size = cameraView(a).getResolutionSize();
        // The fragment's main handler and its private failure message code, both read by
        // reflection.
        Handler handler = ReflectionHelpers.getField(fragment(a), "mainHandler");
        int recogFail = ReflectionHelpers.getStaticField(CwBaseOcrFragment.class, "MESSAGE_RECOG_FAIL");
        // an ID card back without its end date is rejected; the screen is left before the failure is shown
        offer(a, card(size, BACK), () -> handler.hasMessages(recogFail));
        // Pauses and resumes while the failure message is still queued; the next complete card
        // must still be read.
        controllers.get(0).pause().resume();
        offer(a, card(size, BACK + "\nvaliddate2=20350101"), () -> !events.isEmpty());
        assertEquals("20350101", ((IdCardInfo) ((List<?>) events.get(0)).get(0)).getValiddate2());
    }

    @Test
    public void switchingFromIdToBankCardReadsTheBankCard() throws Exception {
        Activity a = start(config(0), 1080, 1920);
        Size size = cameraView(a).getResolutionSize();
        // Polled below until its scorer field is set.
        Object presenter = ReflectionHelpers.getField(fragment(a), "mPresenter");
        // frames without a card are processed as ID card frames first
        offer(a, new byte[size.getWidth() * size.getHeight() * 3 / 2], () -> ReflectionHelpers.getField(presenter, "scorer") != null);
        // Calls the fragment's private resetCardCapture with 2, the bank card type used by
        // config(2).
        ReflectionHelpers.callInstanceMethod(fragment(a), "resetCardCapture", ReflectionHelpers.ClassParameter.from(int.class, 2));
        offer(a, card(size, BANK), () -> !events.isEmpty());
        assertBankCard(((List<?>) events.get(0)).get(0));
    }

    @Test
    public void releaseWaitsForTheFrameInProgress() throws Exception {
        CountDownLatch inFrame = new CountDownLatch(1);
        AtomicBoolean frameEnded = new AtomicBoolean();
        // A bare proxy view: onCaptureStatus holds the worker for 300 ms, and every other method
        // does nothing.
        OcrContract.OcrView view = (OcrContract.OcrView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OcrContract.OcrView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCaptureStatus")) {
                        inFrame.countDown();
                        Thread.sleep(300);
                        frameEnded.set(true);
                    }
                    // Boolean methods get false; everything else gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        OcrPresenter presenter = new OcrPresenter(RuntimeEnvironment.getApplication(), config(0), view);
        // The presenter is used without an activity; initSdk returns 0 under the class-level
        // shadows.
        assertEquals(0, presenter.initSdk());
        presenter.startCapture();
        // 17 is the NV21 value of ImageFormat, which matches the 640 * 480 * 3 / 2 byte buffer.
        presenter.pushFrame(new byte[640 * 480 * 3 / 2], 640, 480, 17, 0, 0, 640, 480);
        assertTrue(inFrame.await(10, TimeUnit.SECONDS));
        presenter.releaseSdk();
        // frameEnded is already true only if releaseSdk waited for the status call in progress.
        assertTrue(frameEnded.get());
    }

    static Rect recogRect(Activity a) {
        // Reads the private rectangle by reflection on the started fragment.
        return ReflectionHelpers.callInstanceMethod(fragment(a), "getRecogRect");
    }

    @Test
    public void recogRectInPortrait() throws Exception {
        // ID card frame held sideways: the view's y runs along the 640x480 frame's x, its x against the frame's y
        assertEquals(new Rect(91, 48, 548, 432), recogRect(start(config(0), 1080, 1920)));
        // bank card frame across the screen: the frame is turned upright (480x640) first
        assertEquals(new Rect(48, 229, 432, 410), recogRect(start(config(2), 1080, 1920)));
    }

    @Test
    @Config(qualifiers = "land")
    public void recogRectInLandscape() throws Exception {
        // The landscape qualifier with a 1920x1080 window gives the bank card the same rectangle
        // as the ID card in portrait.
        assertEquals(new Rect(91, 48, 548, 432), recogRect(start(config(2), 1920, 1080)));
    }
}
