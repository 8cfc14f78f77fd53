/*
 * Checks that FloatLayout clamps zoomTo between its minimum and maximum scale. It uses one child
 * in a 300 x 400 layout, and checks that a zoom keeps the pivot point of the child where it was.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoom rules of the page layout. */
@RunWith(RobolectricTestRunner.class)
public class FloatLayoutTest {

    @Test
    public void zoomStaysWithinTheRatioLimitsAndTheContentCoversTheLayout() {
        FloatLayout layout = new FloatLayout(RuntimeEnvironment.getApplication(), null);
        View page = new View(RuntimeEnvironment.getApplication());
        layout.addView(page);
        layout(layout);
        assertEquals(300, page.getWidth());

        // far beyond the maximum (4 by default), about the bottom-right corner
        layout.zoomTo(10f, 300, 400);
        layout(layout);
        assertEquals(1200, page.getWidth());
        assertEquals(1600, page.getHeight());
        // Scale 10 is clamped to 4, so 300 x 400 becomes 1200 x 1600. Keeping the bottom-right
        // corner at the pivot (300, 400) puts the left edge at 300 - 1200 = -900.
        assertEquals(300 - 1200, page.getLeft());
        assertEquals(400 - 1600, page.getTop());

        // below the minimum (1 by default) the page fills the layout again
        layout.zoomTo(0.1f, 0, 0);
        layout(layout);
        assertEquals(300, page.getWidth());
        assertEquals(0, page.getLeft());
        assertEquals(0, page.getTop());
    }

    private static void layout(FloatLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 400);
    }
}
