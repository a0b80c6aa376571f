package com.mitador.view.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks;

/**
 * A message with two choices, or a text entry. The dialog closes on either button.
 */
public class MessageDialog extends AlertDialog {

    /**
     * OK reaches callback.onClick2 and Cancel callback.onSecond.
     */
    public MessageDialog(Context context, String message, final Callbacks.TwoStateCallback callback) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onClick2();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onSecond();
            }
        });
    }

    /**
     * Shows layoutRes: its tvHeader holds title and its edtTextPlaylistName starts with text.
     * btn_yes hands the edited text to callback, btn_no drops it.
     */
    public MessageDialog(Context context, int layoutRes, String title, String text,
            final Callbacks.StringCallback callback) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.tvHeader)).setText(title);
        final EditText editText = (EditText) view.findViewById(R.id.edtTextPlaylistName);
        editText.setText(text);
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onStringSelected(editText.getText().toString());
                dismiss();
            }
        });
        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setView(view);
    }
}
