/*
 * Robolectric test of the text editing screen. The starting text and colours arrive as intent
 * extras, and the preview follows both typing and colour picks. Checking the tick option finishes
 * the activity and hands the values back under the same extra keys.
 */
package com.mitador.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.colorpicker.ColorPickerWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void tickHandsBackTheTypedTextAndThePickedColours() {
        // These keys serve both as the screen's input and as the keys of its result.
        Intent intent = new Intent().putExtra("text_entered", "Hi").putExtra("text_color", Color.RED)
                .putExtra("text_outline_color", Color.BLUE).putExtra("text_outline_radius", 3);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        TextView preview = (TextView) activity.findViewById(R.id.txtStrokeView);
        assertEquals("Hi", preview.getText().toString());

        ((TextView) activity.findViewById(R.id.edtTextPlaylistName)).setText("Hello");
        // The preview follows the edit field as soon as its text changes.
        assertEquals("Hello", preview.getText().toString());
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.radioGroup);
        // Choosing the colour option puts a ColorPickerWheel first in the options row.
        group.check(R.id.flipColor);
        LinearLayout options = (LinearLayout) activity.findViewById(R.id.llMoreOptions);
        ((ColorPickerWheel) options.getChildAt(0)).onIndexSelected(Color.GREEN);
        // Calling onIndexSelected directly stands for a tap on the wheel; the preview takes the
        // colour as its text colour.
        assertEquals(Color.GREEN, preview.getCurrentTextColor());
        // Checking the tick option finishes the screen at once, with no button press.
        group.check(R.id.flipTick);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("Hello", data.getStringExtra("text_entered"));
        assertEquals(Color.GREEN, data.getIntExtra("text_color", 0));
        // The outline colour and radius were never touched, so they pass through unchanged.
        assertEquals(Color.BLUE, data.getIntExtra("text_outline_color", 0));
        assertEquals(3, data.getIntExtra("text_outline_radius", 0));
        // No font was picked, so no font path extra is returned.
        assertNull(data.getStringExtra("text_font_path"));
    }
}
