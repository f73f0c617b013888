/*
 * Places a SlidingLayout alone in a plain activity and drags it through its anchor with synthetic
 * touch events. It checks the panel states, anchor offsets and slide offsets its listener reports.
 * The listener appends to two lists owned by the test, so the assertions compare callbacks in the
 * order they fired.
 */
package com.beldezo.ios.main.ui.slidingpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sliding panel's states, driven through its anchor as CenterView does. */
@RunWith(RobolectricTestRunner.class)
public class SlidingLayoutTest {
    /**
     * Holds panel states and, from onPanelAnchored, anchor offsets as floats, interleaved in
     * reporting order.
     */
    private final List<Object> states = new ArrayList<>();
    private final List<Float> offsets = new ArrayList<>();

    /** Drags the anchor from y to y + dy and releases it, then lets the panel settle. */
    private static void drag(SlidingLayout panel, float y, float dy) {
        // Arms the panel before the touch sequence. The events then go straight to onTouch, with
        // the panel as the touched view.
        panel.onAnchorTouch();
        panel.onTouch(panel, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Four moves split dy into quarters, so the slide callback sees a series of increasing
        // offsets.
        for (int i = 1; i <= 4; i++) {
            panel.onTouch(panel, MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 4, 0));
        }
        panel.onTouch(panel, MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 10, y + dy, 0));
        // A second of looper time lets the settling animation finish and report its final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragsSettleInTheNearestStateAndCollapseReturns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingLayout panel = new SlidingLayout(activity, null);
        activity.setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        panel.setPanelExpansionListener(new SlidingLayout.PanelExpansionListener() {
            @Override
            public void onPanelStateChanged(SlidingLayout.PanelState state) {
                states.add(state);
            }

            @Override
            public void onPanelSlide(float slideOffset) {
                offsets.add(slideOffset);
            }

            @Override
            public void onPanelAnchored(int anchorId, float anchorOffset) {
                states.add(anchorOffset);
            }
        });
        // The drags are sized from the panel's height minus 48. It must exceed 100 so that 60 and
        // 30 percent of it are real drags.
        float travel = panel.getHeight() - 48;
        assertTrue(travel > 100);

        // Dragging up 60 percent from the bottom settles at the nearest stop, the anchor. ANCHORED
        // is reported, then an anchor offset of 0.5.
        drag(panel, panel.getHeight(), -0.6f * travel);
        assertEquals(SlidingLayout.PanelState.ANCHORED, panel.getPanelState());
        assertEquals(Arrays.asList(SlidingLayout.PanelState.ANCHORED, 0.5f), states);
        for (int i = 1; i < 4; i++) {
            assertTrue(offsets.get(i) > offsets.get(i - 1));
        }
        assertEquals(0.5f, offsets.get(offsets.size() - 1), 0.01f);

        // From the anchor, another 30 percent upward settles fully expanded, at offset 1.
        drag(panel, travel / 2, -0.3f * travel);
        assertEquals(SlidingLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals(1f, offsets.get(offsets.size() - 1), 0.01f);

        // collapsePanel animates back to offset 0 and reports COLLAPSED last.
        panel.collapsePanel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SlidingLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(SlidingLayout.PanelState.COLLAPSED, states.get(states.size() - 1));
        assertEquals(0f, offsets.get(offsets.size() - 1), 0.01f);
    }
}
