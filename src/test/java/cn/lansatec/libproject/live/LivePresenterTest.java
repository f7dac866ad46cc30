/*
 * Drives LivePresenter through its detection callbacks and checks, in order, every call it makes
 * on a fake view that records each call as a short string. Each test first calls
 * presenter(config), which builds the presenter, requires initSdk to return 0 and stores the
 * instance so that tearDown can release it. The helper pass(...) follows each startDetect with one
 * onFaceDetected report, so every listed action is started and then reported done. The tests
 * compare the whole recorded list, so any extra, missing or reordered view call fails them.
 */
package cn.lansatec.libproject.live;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import cn.lansatec.BehindLicence;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers both BehindLicence classes as Robolectric shadows for every test in this class, so the
 * presenter runs against them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BehindLicence.Live.class, BehindLicence.Clip.class})
public class LivePresenterTest {
    /** Records what the presenter tells the view. */
    static class View implements LiveContract.LiveView {
        final List<String> events = new ArrayList<>();
        /**
         * isAllLightColor returns this value; flashStepEndsOnlyWhenTheColoursAreDone sets it to
         * true between its two pass calls, so only the second flash report finds the colours done.
         */
        boolean allLight;

        public void setLiveConfig(CwLiveConfig config) {
        }

        public void setPresenter(LiveContract.LivePresenter presenter) {
        }

        public void onActionFinish(int action, FaceDetectFrame frame) {
            events.add("finish" + action);
        }

        public void onLightFinish(int action, FaceDetectFrame frame) {
            events.add("light");
        }

        public void onAttack(int errorCode) {
            events.add("attack" + errorCode);
        }

        public void onFrontVerifyStart() {
            events.add("verify");
        }

        public void onFrontVerifyEnd(LiveInfo liveInfo, boolean hackResult) {
            events.add("end");
        }

        public void onSwitchTips(int info, int action) {
            // A tip with info 0 is not recorded, so the expected lists name only non-zero tips.
            if (info != 0) events.add("tips" + info);
        }

        public void onFaceInfo(FaceInfo[] faceInfos, int resultFlag) {
        }

        public boolean isAllLightColor() {
            return allLight;
        }

        public Rect getRecogRect() {
            return new Rect();
        }
    }

    final View view = new View();
    LivePresenter presenter;

    LivePresenter presenter(CwLiveConfig config) {
        presenter = new LivePresenter(RuntimeEnvironment.getApplication(), config, view);
        // Stops the test at once if the SDK fails to start, before any detection call is made.
        assertEquals(0, presenter.initSdk());
        return presenter;
    }

    @After
    public void tearDown() {
        // Needs presenter to have been set by presenter(...) in the test; a test that never calls
        // it would hit a NullPointerException here.
        presenter.releaseSdk();
    }

    /** Runs the steps as the fragment does: start each action, then the engine reports it done. */
    void pass(int... actions) {
        for (int action : actions) {
            presenter.startDetect(action);
            // This is the done report for the action just started: the expected lists hold one
            // finish or light event for each such pair.
            presenter.onFaceDetected(1, 0, 1, null, null);
        }
    }

    @Test
    public void frontVerificationFollowsTheLastStepOnly() {
        // A cloned config has no flash step.
        presenter(new CwLiveConfig().actionList(new ArrayList<>(Arrays.asList(8, 16))).actionCount(2).clone());
        // The config lists only 8 and 16, yet action 1 is run first and the expected list starts
        // with finish1; verify and end appear only after finish16, the last step.
        pass(1, 8, 16);
        assertEquals(Arrays.asList("finish1", "finish8", "finish16", "verify", "end"), view.events);
    }

    @Test
    public void flashStepEndsOnlyWhenTheColoursAreDone() {
        // This config is not cloned, so, unlike the first test, it keeps a flash step, which is
        // run below as action 512.
        presenter(new CwLiveConfig().actionList(new ArrayList<>(Arrays.asList(8))).actionCount(1));
        // While allLight is still false, the report for 512 adds a single light event and no
        // verify, so the flash step stays open.
        pass(1, 8, 512);
        view.allLight = true;
        // Running 512 a second time, with the colours now all done, adds a second light event,
        // followed by verify and end.
        pass(512);
        assertEquals(Arrays.asList("finish1", "finish8", "light", "light", "verify", "end"), view.events);
    }

    @Test
    public void attackStopsDetectionAndTipsPassThrough() {
        presenter(new CwLiveConfig());
        // Uses the default config with only action 1 started, so the frames below arrive during
        // that one step.
        presenter.startDetect(1);
        presenter.onFaceDetected(0, 6, 1, null, null);
        presenter.onFaceDetected(0, 0, 2, null, null);
        // A report carrying 706 is expected to give attack706. The following done report adds no
        // finish1, so once the attack is reported, that step is not finished.
        presenter.onFaceDetected(1, 706, 1, null, null);
        presenter.onFaceDetected(1, 0, 1, null, null);
        assertEquals(Arrays.asList("tips6", "tips701", "attack706"), view.events);
    }
}
