package cn.lansatec.libproject.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CwLiveConfigTest {

    /**
     * A fresh mutable list per call. Arrays.asList alone is fixed-size, and no check shares
     * another's list.
     */
    static List<Integer> list(Integer... actions) {
        return new ArrayList<>(Arrays.asList(actions));
    }

    @Test
    public void actionListStartsWithPrepareAndKeepsTheRules() {
        // Four actions: always blink, mouth, left and right, in some order.
        List<Integer> four = new CwLiveConfig().actionCount(4).getRandomActionList();
        assertEquals(1, (int) four.get(0));
        assertEquals(new HashSet<>(list(8, 16, 2, 4)), new HashSet<>(four.subList(1, 5)));
        // Two random actions take one head turn and one face action.
        for (int i = 0; i < 20; i++) {
            // Repeated because the picks are random. Size 3 is the leading 1 plus two picks.
            List<Integer> two = new CwLiveConfig().actionList(list(16, 8, 2, 4)).actionCount(2).getRandomActionList();
            assertEquals(3, two.size());
            assertTrue(two.toString(), (two.contains(2) || two.contains(4)) && (two.contains(8) || two.contains(16)));
        }
        // In order, the count is capped at the list and a required blink takes the first place.
        CwLiveConfig ordered = new CwLiveConfig().actionList(list(16, 2)).actionCount(3).randomAction(false).mustBlink(true);
        // The count of 3 is cut to the list's 2, the blink 8 goes first and 16 drops out, giving
        // [1, 8, 2].
        assertEquals(list(1, 8, 2), ordered.getRandomActionList());
        assertEquals(2, ordered.getActionCount());
        assertEquals(list(1), new CwLiveConfig().actionCount(0).getRandomActionList());
    }

    @Test
    public void randomPicksLeaveTheListsAloneAndKeepTheCount() {
        // A read-only list can be picked from, and the shared default list keeps its order.
        List<Integer> readOnly = Collections.unmodifiableList(list(16, 8, 2, 4));
        assertEquals(3, new CwLiveConfig().actionList(readOnly).actionCount(2).getRandomActionList().size());
        // Random picks on default configs must not reorder the shared default list checked next.
        for (int i = 0; i < 10; i++) new CwLiveConfig().actionCount(2).getRandomActionList();
        assertEquals(list(16, 8, 2, 4), new CwLiveConfig().getActionList());
        assertTrue(new CwLiveConfig().landscape(true).clone().isLandscape());
    }
}
