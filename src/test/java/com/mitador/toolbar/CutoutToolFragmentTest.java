/*
 * Tests which buttons the cut-out toolbar shows and how they change. The three-argument
 * constructor shows Back and Next, while the four-argument one hides Back. In the four-argument
 * form, the lasso moves from Next to the tick on a Next click, and the point cut-out shows the
 * tick at once. Every click is passed to the listener with the button's view id.
 */
package com.mitador.toolbar;

import android.app.Activity;
import android.view.View;

import com.mitador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CutoutToolFragmentTest {

    /**
     * Records the ids of clicked buttons in order, so the tests can compare the sequence.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicks.add(v.getId());
        }
    };

    private static int visibility(View bar, int id) {
        return bar.findViewById(id).getVisibility();
    }

    @Test
    public void theStandAloneScreenGetsBackAndNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutToolFragment bar = new CutoutToolFragment(activity, "Cutout", listener);
        // In the stand-alone form, Cancel and the tick are hidden, while Back and Next are shown
        // and pass their clicks on.
        assertEquals(View.GONE, visibility(bar, R.id.btnCancel));
        assertEquals(View.GONE, visibility(bar, R.id.btnTick));
        bar.findViewById(R.id.btnNext).performClick();
        bar.findViewById(R.id.btnBack).performClick();
        assertEquals(List.of(R.id.btnNext, R.id.btnBack), clicks);
        // Clicking Next here does not hide it.
        assertEquals(View.VISIBLE, visibility(bar, R.id.btnNext));
    }

    @Test
    public void theLassoTakesNextThenApplyAndResetBringsNextBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // In the four-argument form with null, the lasso starts with Back and the tick hidden.
        CutoutToolFragment bar = new CutoutToolFragment(activity, "Cutout", listener, null);
        bar.setFilterId(R.id.drawer_creative_cutout_lasso);
        assertEquals(View.GONE, visibility(bar, R.id.btnBack));
        assertEquals(View.GONE, visibility(bar, R.id.btnTick));

        // Next hides itself and shows the tick in its place.
        bar.findViewById(R.id.btnNext).performClick();
        assertEquals(View.GONE, visibility(bar, R.id.btnNext));
        assertEquals(View.VISIBLE, visibility(bar, R.id.btnTick));
        bar.findViewById(R.id.btnTick).performClick();
        bar.findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of(R.id.btnNext, R.id.btnTick, R.id.btnCancel), clicks);

        // reset() returns the bar to Next shown and the tick hidden, ready for a new lasso.
        bar.reset();
        assertEquals(View.VISIBLE, visibility(bar, R.id.btnNext));
        assertEquals(View.GONE, visibility(bar, R.id.btnTick));

        // The point cut-out applies at once.
        bar.setFilterId(R.id.drawer_creative_cutout);
        assertEquals(View.GONE, visibility(bar, R.id.btnNext));
        assertEquals(View.VISIBLE, visibility(bar, R.id.btnTick));
    }
}
