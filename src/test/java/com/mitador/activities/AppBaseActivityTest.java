package com.mitador.activities;

import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import com.mitador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppBaseActivityTest {

    @Test
    public void nestsTheScreenLayoutInTheContentFrameUnderTheToolbar() {
        AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).create().get();
        activity.setContentView(R.layout.activity_settings);

        // The screen's layout sits in the base layout's content frame, and the base layout's
        // toolbar is the action bar, with the up arrow.
        assertTrue(activity.findViewById(R.id.llParent) instanceof LinearLayout);
        assertSame(activity.findViewById(R.id.content_frame),
                activity.findViewById(R.id.llParent).getParent().getParent());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
