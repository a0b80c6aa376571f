/*
 * Tests both MessageDialog constructors under Robolectric. The two-choice form takes a message and
 * a TwoStateCallback, and the text form takes a layout, a header, a starting text and a
 * StringCallback. Callbacks append what they receive to calls. Each test checks that a button
 * closes its dialog and that calls holds the expected entries in order.
 */
package com.mitador.view.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private MessageDialog twoChoices(Activity activity) {
        // As asserted below, the positive button reaches onClick2 and the negative one reaches
        // onSecond.
        return new MessageDialog(activity, "Login to unlock", new Callbacks.TwoStateCallback() {
            @Override
            public void onClick2() {
                calls.add("yes");
            }

            @Override
            public void onSecond() {
                calls.add("no");
            }
        });
    }

    @Test
    public void eachChoiceReachesItsCallbackAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog yes = twoChoices(activity);
        yes.show();
        yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the dialog's state is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(yes.isShowing());

        MessageDialog no = twoChoices(activity);
        no.show();
        no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(no.isShowing());
        // One entry per dialog, in the order the buttons were pressed.
        assertEquals(List.of("yes", "no"), calls);
    }

    @Test
    public void theEnteredTextReachesTheCallbackOnOkOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Callbacks.StringCallback callback = new Callbacks.StringCallback() {
            @Override
            public void onStringSelected(String string) {
                calls.add(string);
            }
        };
        MessageDialog cancelled = new MessageDialog(activity, R.layout.layout_enter_text, "Enter text", "Old", callback);
        cancelled.show();
        // Cancelling closes the dialog without calling back; the final check shows calls holds
        // nothing from this dialog.
        cancelled.findViewById(R.id.btn_no).performClick();
        assertFalse(cancelled.isShowing());

        MessageDialog dialog = new MessageDialog(activity, R.layout.layout_enter_text, "Enter text", "Old", callback);
        dialog.show();
        EditText editText = (EditText) dialog.findViewById(R.id.edtTextPlaylistName);
        // The starting text is already in the field.
        assertEquals("Old", editText.getText().toString());
        editText.setText("New");
        assertEquals("Enter text", ((TextView) dialog.findViewById(R.id.tvHeader)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        // Lets a callback posted by the click run before calls is read.
        shadowOf(getMainLooper()).idle();
        // Only the confirmed dialog delivered text, and it delivered the edited value, not the
        // starting one.
        assertEquals(List.of("New"), calls);
    }
}
