/*
 * Tests the text tool through ToolFixture. Opening the tool on a gray photo starts TextActivity
 * for a result. The test builds that activity from the started intent, fills it in and checks the
 * tick. It hands the result back with receiveResult and idles, so the editor puts a text sticker
 * into the tool's view. The tool's private fields are read by name with
 * ReflectionHelpers.getField.
 */
package com.mitador.view.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.TextActivity;
import com.mitador.view.ToolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class TextToolTest extends ToolFixture {

    @Test
    public void aNewTextIsTypedInTextActivityAndLandsOnItsSticker() throws Exception {
        // Opening the text tool starts TextActivity for a result; that request is taken next.
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_tools_text);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the same intent, so TextActivity sees the extras the editor sent.
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ((TextView) text.findViewById(R.id.edtTextPlaylistName)).setText("Hello");
        ((RadioGroup) text.findViewById(R.id.radioGroup)).check(R.id.flipTick);
        // Delivers TextActivity's result code and data as if it had finished and returned.
        shadowOf(activity).receiveResult(started.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        Start.idle();

        // The sticker's text view inside the tool's overlay.
        TextView sticker = tool().findViewById(R.id.txtView);
        assertEquals("Hello", sticker.getText().toString());

        // The shadow's Opacity tab opens on the text's opacity, full.
        AddTextView textTool = getField(fragment, "currentTool");
        RecyclerView list = getField(textTool, "filterRecycler");
        // RecyclerView only creates views for visible rows, so the list is scrolled to its last
        // entry before that entry is tapped.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Start.idle();
        Start.tap(list, activity.getString(R.string.string_shadow));
        Start.tap(getField(textTool, "toolsLayout"), activity.getString(R.string.string_opacity));
        ViewGroup options = getField(textTool, "optionsLayout");
        // The first child of the options is the opacity SeekBar; 255 is full alpha.
        assertEquals(255, ((SeekBar) options.getChildAt(0)).getProgress());
    }

    @Test
    public void aFontChosenOnTheWheelIsTheTextsTypeface() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_tools_text);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ((TextView) text.findViewById(R.id.edtTextPlaylistName)).setText("Hello");
        RadioGroup group = text.findViewById(R.id.radioGroup);
        // Switches TextActivity to its font wheel.
        group.check(R.id.flipFont);
        // The wheel turned one row down, past the touch slop, rests on the second font.
        Start.idle();
        // 1.2 rows past the slop is still nearest to one row down.
        turnWheel(text.findViewById(R.id.wheelView), 1.2f);
        // The result is read right after this line, so checking the tick is what sets it.
        group.check(R.id.flipTick);
        String font = shadowOf(text).getResultIntent().getStringExtra("text_font_path");
        // The font path is also the failure message, so a mismatch shows what was picked.
        assertTrue(font, font.startsWith("/system/fonts/DejaVu"));
        shadowOf(activity).receiveResult(started.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        Start.idle();

        TextView sticker = tool().findViewById(R.id.txtView);
        // Only shows that the sticker no longer uses the default typeface.
        assertNotEquals(Typeface.DEFAULT, sticker.getTypeface());
    }
}
