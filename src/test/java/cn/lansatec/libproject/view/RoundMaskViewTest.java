package cn.lansatec.libproject.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;

import cn.lansatec.libproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The live screen's round mask: its tips text size and its animations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RoundMaskViewTest {

    @Test
    public void textSizeIsTakenOnceAndAnimationsRestartCleanly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The size comes only from this attribute set; no layout is involved.
        RoundMaskView mask = new RoundMaskView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.cwTextSize, "20sp").build());
        activity.setContentView(mask);
        // Runs the queued main-looper work before the paint is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 20sp at density 2 is 40 px
        assertEquals(40f, ReflectionHelpers.<Paint>getField(mask, "tipsTextPaint").getTextSize(), 0.5f);

        // started twice, the wait animation still steps once every 25 ms
        mask.startAnim(RoundMaskView.ANIM_TYPE_WAIT);
        mask.startAnim(RoundMaskView.ANIM_TYPE_WAIT);
        // 250 ms at one step per 25 ms is 10 steps. A bound of 11 allows one step of slack; a
        // doubled timer would give about 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        int progress = ReflectionHelpers.getField(mask, "progress");
        assertTrue("progress " + progress, progress <= 11);

        // stopped while the preview hole is still opening, the tips text shows again
        mask.stopAnim();
        mask.startAnim(RoundMaskView.ANIM_TYPE_START_PREVIEW);
        // Calls run() directly to take one step without the looper.
        mask.run();
        mask.stopAnim();
        assertTrue(ReflectionHelpers.<Boolean>getField(mask, "textVisible"));
    }
}
