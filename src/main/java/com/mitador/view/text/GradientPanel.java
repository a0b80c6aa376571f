package com.mitador.view.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.ColorOptionsPanel;
import com.mitador.view.TextStickerView;

/**
 * Gradient options of the text tool: a start and an end button, each showing its colour, then the
 * colour swatches. A swatch colours whichever end was tapped last, the start at first.
 */
public class GradientPanel implements Callbacks.IndexCallback, View.OnClickListener {

    private TextStickerView sticker;
    private ColorOptionsPanel colorPanel;
    private TextView startButton;
    private TextView endButton;
    private boolean endSelected = false;

    /**
     * May be null; the swatches then colour nothing.
     */
    public void setSticker(TextStickerView sticker) {
        this.sticker = sticker;
    }

    public void setColorPanel(ColorOptionsPanel colorPanel) {
        this.colorPanel = colorPanel;
    }

    /**
     * setColorPanel must have run; the swatch row becomes the shared picker's and reports here.
     */
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        startButton = createEndButton(context, "Start");
        endButton = createEndButton(context, "End");
        if (sticker != null) {
            startButton.setBackgroundColor(sticker.getStartColor());
            endButton.setBackgroundColor(sticker.getEndColor());
        }
        layout.addView(startButton);
        layout.addView(endButton);
        layout.addView(colorPanel.showSwatches(this));
        refreshSelection();
        return layout;
    }

    private TextView createEndButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // 100 px square, like the swatches beside it.
        button.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        button.setOnClickListener(this);
        return button;
    }

    /**
     * The end being coloured is marked by a full-strength label, the other one is faded.
     */
    private void refreshSelection() {
        startButton.setAlpha(endSelected ? 0.5f : 1f);
        endButton.setAlpha(endSelected ? 1f : 0.5f);
    }

    @Override
    public void onClick(View view) {
        endSelected = view == endButton;
        refreshSelection();
    }

    /**
     * index is the picked colour.
     */
    @Override
    public void onIndexSelected(int index) {
        if (sticker != null) {
            if (endSelected) {
                sticker.setEndColor(index);
                endButton.setBackgroundColor(index);
            } else {
                sticker.setStartColor(index);
                startButton.setBackgroundColor(index);
            }
        }
    }
}
