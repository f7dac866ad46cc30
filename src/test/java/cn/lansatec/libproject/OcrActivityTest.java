/*
 * Starts the OCR screen through Builder without any engine shadow, and checks that the refused
 * licence reaches the capture callback as 718 and that the screen finishes.
 */
package cn.lansatec.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OcrActivityTest {

    static void waitMain(List<?> until) throws InterruptedException {
        // Runs main-looper tasks for up to about 5 seconds (500 rounds of 10 ms), stopping once
        // the list gets an entry.
        for (int i = 0; i < 500 && until.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void refusedLicenceReports718AndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted, so the run does not take the denial path that reports
        // 30002 in the flow tests.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final List<Integer> fails = new ArrayList<>();
        Builder.startOcrActivity(app, new CwOcrConfig().cardType(0).cardCaptureCallback(new CardCaptureCallback() {
            @Override
            public void onCaptureFail(int errorCode) {
                fails.add(errorCode);
            }

            @Override
            public void onCaptureCancel() {
            }

            @Override
            public void onCardCaptureCallback(CardInfo cardInfo, String imgPath) {
            }
        }));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity is built from the intent Builder started, and setup takes it through
        // create, start and resume.
        ActivityController<OcrActivity> controller = Robolectric.buildActivity(OcrActivity.class, started).setup();
        waitMain(fails);
        assertEquals(718, (int) fails.get(0));
        assertTrue(controller.get().isFinishing());
    }
}
