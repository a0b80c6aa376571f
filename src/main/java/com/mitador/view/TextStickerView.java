/*
 * Builds and edits a text sticker. getPopulatedView inflates a layout holding a StrokeTextView
 * inside a MitaDorStickerView, applies the stored text, colours, stroke and size, and wires a
 * cancel button that removes the inflated view from the parent given to setParent. The fields
 * mirror what is shown, and the setters update field and view together; onActivityResult applies
 * an editor screen's result extras. Methods that touch textView or stickerView need
 * getPopulatedView to have run first.
 */
package com.mitador.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.util.DensityUtil;
import com.mitador.view.text.MessageDialog;

public class TextStickerView extends BaseToolView {
    private String text = "Enter Text Here";
    private int textColor = Color.WHITE;
    private int strokeColor = Color.GRAY;
    private View.OnClickListener clickListener;
    /**
     * In mode 0 a click on the sticker opens the text dialog; in any other mode a click switches
     * back to mode 0.
     */
    private int controlMode = 0;
    private MitaDorStickerView stickerView;
    private String fontPath;
    private float strokeWidth = 5;
    private float opacity = 255;
    private StrokeTextView textView;
    private FrameLayout parentLayout;

    public TextStickerView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Each call inflates a new layout and repoints rootView, stickerView and textView at it.
     */
    private View onClick2() {
        rootView = inflater.inflate(R.layout.mitador_textview, this, false);
        stickerView = (MitaDorStickerView) rootView.findViewById(R.id.singleFingerView);
        stickerView.setOnClickListener(this);
        textView = (StrokeTextView) rootView.findViewById(R.id.txtView);
        textView.setText(text);
        textView.setStrokeColor(strokeColor);
        textView.setStrokeWidth(strokeWidth);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        textView.setTextColor(textColor);
        rootView.findViewById(R.id.imgCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setParent to have been called before the cancel button is tapped.
                parentLayout.removeView(rootView);
            }
        });
        return rootView;
    }

    private void showTextEditor(final TextView target) {
        // The dialog is prefilled with the shown text; a chosen string updates both the stored
        // text and the view.
        MessageDialog messageDialog = new MessageDialog(context, R.layout.layout_enter_text, "Enter text", target.getText().toString(),
                new Callbacks.StringCallback() {
                    @Override
                    public void onStringSelected(String s) {
                        text = s;
                        target.setText(s);
                    }
                });
        messageDialog.show();
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
        stickerView.setControlsVisibility(controlMode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing outline colour falls back to transparent and radius to 0; the font is applied
        // only when a non-empty path came back.
        if (resultCode == Activity.RESULT_OK) {
            text = data.getStringExtra("text_entered");
            textColor = data.getIntExtra("text_color", Color.WHITE);
            fontPath = data.getStringExtra("text_font_path");
            strokeColor = data.getIntExtra("text_outline_color", Color.TRANSPARENT);
            strokeWidth = data.getIntExtra("text_outline_radius", 0);
            textView.setText(text);
            textView.setStrokeColor(strokeColor);
            textView.setStrokeWidth(strokeWidth);
            textView.setTextColor(textColor);
            if (!TextUtils.isEmpty(fontPath))
                DensityUtil.applyFont(fontPath, textView);
        }
    }

    public int getEndColor() {
        return textView.getEndColor();
    }

    public String getFontPath() {
        return fontPath;
    }

    public Object getOpacity() {
        // Returns the 0 to 255 value as a boxed Float.
        return opacity;
    }

    @Override
    public View getPopulatedView() {
        return onClick2();
    }

    public int getStartColor() {
        return textView.getStartColor();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener given to setOnClickListener is called with this sticker view, not the
        // clicked child.
        if (clickListener != null)
            clickListener.onClick(this);
        if (controlMode == 0)
            showTextEditor(textView);
        else
            setControlMode(0);
    }

    public void setEndColor(int color) {
        textView.setEndColor(color);
    }

    public void setFont(String fontPath) {
        this.fontPath = fontPath;
        DensityUtil.applyFont(this.fontPath, textView);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOpacity(int value) {
        this.opacity = value;
        // Maps 0 to 255 onto view alpha 0 to 1, so 128 gives about 0.502.
        textView.setAlpha((float) ((float) value / (float) 255));
    }

    public void setParent(FrameLayout parent) {
        this.parentLayout = parent;
    }

    public void setStartColor(int color) {
        textView.setStartColor(color);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        textView.setStrokeColor(strokeColor);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // A width of -1 is stored but leaves the view's stroke unchanged.
        if (this.strokeWidth != -1)
            textView.setStrokeWidth(this.strokeWidth);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Applied through setSolidColor on the text view, not setTextColor.
        textView.setSolidColor(this.textColor);
    }
}
