package com.mitador.view.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.MitaDorActivity;
import com.mitador.activities.TextActivity;
import com.mitador.fragments.MitaDorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextToolTest {

    @Test
    public void aNewTextIsTypedInTextActivityAndLandsOnItsSticker() {
        Start.reportGles2();
        MitaDorActivity activity = Robolectric.buildActivity(MitaDorActivity.class).setup().get();
        MitaDorFragment fragment = new MitaDorFragment();
        fragment.setArguments(MitaDorFragment.createArguments(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        activity.showFragment(fragment, "edit", false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        fragment.setFilterId(R.id.drawer_tools_text);
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started.getComponent() == null) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        ((TextView) text.findViewById(R.id.edtTextPlaylistName)).setText("Hello");
        ((RadioGroup) text.findViewById(R.id.radioGroup)).check(R.id.flipTick);
        fragment.onActivityResult(1003, Activity.RESULT_OK, shadowOf(text).getResultIntent());

        AddTextView tool = ReflectionHelpers.getField(fragment, "currentTool");
        TextView sticker = (TextView) ((android.view.ViewGroup) ReflectionHelpers.getField(tool, "overlayLayout"))
                .findViewById(R.id.txtView);
        assertEquals("Hello", sticker.getText().toString());
    }
}
