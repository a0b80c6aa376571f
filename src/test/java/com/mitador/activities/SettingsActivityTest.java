/*
 * Robolectric test of the settings screen. It checks that the screen has three rows and that it
 * sits inside the base layout's content frame with the up arrow shown. It then clicks each row and
 * reads the intent it started from the shadow's record.
 */
package com.mitador.activities;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theRowsShareTheAppRateItAndWriteFeedback() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.llParent);
        // The rows in order are share, rate and feedback.
        assertEquals(3, rows.getChildCount());
        // The screen's layout sits in the base layout's content frame, and the base layout's
        // toolbar is the action bar, with the up arrow.
        assertTrue(rows instanceof LinearLayout);
        assertSame(activity.findViewById(R.id.content_frame), rows.getParent().getParent());
        // Masking with DISPLAY_HOME_AS_UP tests only that bit, so other display options may be set
        // as well.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        rows.getChildAt(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.mitador"));

        rows.getChildAt(1).performClick();
        // getNextStartedActivity consumes intents one by one, so each click's intent is read
        // before the next click.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.mitador", rate.getDataString());

        rows.getChildAt(2).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // ACTION_SENDTO is the intent form that addresses a mail app.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("MitaDor Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
