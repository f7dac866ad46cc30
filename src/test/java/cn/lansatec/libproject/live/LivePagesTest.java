/*
 * Tests the pages around the liveness step: the ready page, and the result page for success and
 * for failure. One config routes both the cancel callback and the result-page callback into codes,
 * so each test checks the exact order of reported numbers. startNext takes the last intent the
 * application started, checks its target class, builds that activity through setup and then runs
 * the main looper.
 */
package cn.lansatec.libproject.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.LiveResultActivity;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.callback.ResultPageCallback;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.util.ImgUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePagesTest {
    final List<Integer> codes = new ArrayList<>();
    Application app;
    CwLiveConfig config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a 200 ms duration with no preparation delay, so pages that
        // play sounds can prepare under the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        config = new CwLiveConfig().frontDetectCallback(new FrontDetectCallback() {
            @Override
            public void onLivenessSuccess(LiveInfo liveInfo) {
            }

            @Override
            public void onLivenessFail(ErrorInfo errorInfo) {
            }

            @Override
            public void onLivenessCancel(int errCode) {
                // A cancel adds one code, while a result page adds its action and then the result
                // code, so a pass click yields [722, 618].
                codes.add(errCode);
            }
        }).resultPageCallback(new ResultPageCallback() {
            @Override
            public void onResultPageFinish(int action, int resultCode) {
                codes.add(action);
                codes.add(resultCode);
            }
        });
    }

    <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A wrong navigation fails here with a clear message instead of building the wrong
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void readyPageOpensTheLivePageAndBackReports711() {
        // The ready page is LiveStartActivity and the live page is LiveActivity, so the first
        // intent opens the ready page.
        Builder.startLiveActivity(app, config, LiveStartActivity.class, LiveActivity.class, null);
        LiveStartActivity ready = startNext(LiveStartActivity.class);
        ready.findViewById(R.id.cw_start_live_button).performClick();
        assertEquals(LiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ready.isFinishing());
        // A second ready page is opened directly, and its back press reports 711 through
        // onLivenessCancel.
        Builder.startActivity(app, LiveStartActivity.class);
        startNext(LiveStartActivity.class).onBackPressed();
        assertEquals(Arrays.asList(711), codes);
    }

    @Test
    public void successPageShowsTheFaceAndReports722() {
        // The pages are started directly and not through startLiveActivity, so the config is
        // registered here first.
        Builder.setCwLiveConfig(config);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid colour lets the pixel check at (20, 20) prove the shown image is the passed face
        // after the PNG round trip.
        face.eraseColor(0xff336699);
        LiveResultActivity.start2LiveFrontResultActivity(host, 618, true, ImgUtil.bitmapToByte(face, Bitmap.CompressFormat.PNG, 100));
        LiveResultActivity page = startNext(LiveResultActivity.class);
        ImageView image = page.findViewById(R.id.cw_live_success_imageview);
        assertEquals(0xff336699, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 20));
        page.findViewById(R.id.cw_live_result_pass).performClick();
        assertEquals(Arrays.asList(722, 618), codes);
        assertTrue(page.isFinishing());
    }

    @Test
    public void failPageRestartsFromTheReadyPageOrReports721OnBack() {
        Builder.setCwLiveConfig(config);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A failure page is given no face bytes but still shows the restart button.
        LiveResultActivity.start2LiveFrontResultActivity(host, 703, false, null);
        LiveResultActivity page = startNext(LiveResultActivity.class);
        assertNotNull(page.findViewById(R.id.cw_live_restart));
        page.findViewById(R.id.cw_live_restart).performClick();
        assertTrue(page.isFinishing());
        startNext(LiveStartActivity.class);
        LiveResultActivity.start2LiveFrontResultActivity(host, 706, false, null);
        startNext(LiveResultActivity.class).onBackPressed();
        // The restart click reports 720 with its result code 703, and the back press on the second
        // page reports 721 with 706.
        assertEquals(Arrays.asList(720, 703, 721, 706), codes);
    }
}
