/*
 * Screen for editing a text overlay: it reads the text, font path, fill color, outline color and
 * outline radius from the starting intent's extras and shows them live in an outlined preview. A
 * radio group switches the bottom panel between the keyboard, a font wheel and a color picker
 * wheel. Each choice writes into this activity's fields and restyles the preview at once. The tick
 * option packs those fields into a result intent under the same keys and finishes. A global layout
 * listener sets the option bar's top margin once the visible window shrinks below the content
 * bottom.
 */
package com.mitador.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mitador.R;
import com.mitador.colorpicker.ColorPickerWheel;
import com.mitador.loader.FontScanner;
import com.mitador.util.DensityUtil;
import com.mitador.view.StrokeTextView;
import com.mitador.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

public class TextActivity extends Activity {
    /**
     * Maps each font label shown in the wheel to its font file path; scanned on the first font
     * wheel and reused afterwards.
     */
    private HashMap<String, String> fontMap;
    private AutoCompleteTextView textInput;
    private StrokeTextView previewText;
    /**
     * These defaults are overwritten in onCreate from the intent extras, so they only hold between
     * construction and onCreate.
     */
    private String enteredText = null;
    private int textColor = Color.WHITE;
    private int outlineColor = Color.WHITE;
    private int outlineRadius = 5;
    private String fontPath = null;
    /**
     * Makes the margin adjustment run once, on the first layout where the visible frame and the
     * content bottom differ.
     */
    private boolean firstLayout = true;

    /**
     * Builds a new wheel each time the font option is checked; its items follow the map's key set,
     * so their order is not sorted.
     */
    public View createFontWheel() {
        if (fontMap == null) {
            fontMap = FontScanner.findFontFiles();
        }

        ArrayList<String> fontList = new ArrayList<>();
        fontList.addAll(fontMap.keySet());

        View responseLayout = LayoutInflater.from(this)
                .inflate(R.layout.view_overlap_modern_artistic, null, false);

        WheelView fontWheelView = (WheelView) responseLayout.findViewById(R.id.wheelView);
        fontWheelView.setOffset(1);
        fontWheelView.setItems(fontList);
        fontWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // A choice changes the preview's font only; the hidden input keeps the font it was
                // given in onCreate.
                TextActivity.this.fontPath = fontMap.get(item);
                DensityUtil.applyFont(fontPath, previewText);

            }
        });;
        return responseLayout;
    }

    /**
     * Not calling super keeps the activity open, so back never sets a result.
     */
    @Override
    public void onBackPressed() {
        // Back is ignored here; the screen is left through the tick option
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RadioGroup group;
        final LinearLayout moreOptions;
        setContentView(R.layout.popup_add_text);
        final View content = getWindow().getDecorView().findViewById(android.R.id.content);

        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            Rect rect = new Rect();
                            TextActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                            // While the keyboard is not yet shown the two bottoms match, so the
                            // listener keeps waiting; for example, a content bottom of 1920 and a
                            // visible bottom of 1100 give a top margin of 820.
                            if (content.getBottom() != rect.bottom) {
                                firstLayout = false;

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.rlOptionLayout).getLayoutParams();
                                layoutParams.topMargin = content.getBottom() - rect.bottom;

                                findViewById(R.id.rlOptionLayout)
                                        .setLayoutParams(layoutParams);
                            }
                        }
                    }
                });

        // Opens the keyboard straight away so typing can start without choosing the keyboard
        // option.
        DensityUtil.showKeyboard(this);

        // The starting intent must carry extras; these same keys are written back when the tick
        // option is chosen.
        enteredText = getIntent().getExtras()
                .getString("text_entered");

        fontPath = getIntent().getExtras()
                .getString("text_font_path");

        // Bundle.getInt gives 0 for a missing key, which replaces the field's default color rather
        // than keeping it.
        textColor = getIntent().getExtras()
                .getInt("text_color");

        outlineColor = getIntent().getExtras()
                .getInt("text_outline_color");

        outlineRadius = getIntent().getExtras()
                .getInt("text_outline_radius");
        group = (RadioGroup) findViewById(R.id.radioGroup);
        moreOptions = (LinearLayout) findViewById(R.id.llMoreOptions);

        textInput = (AutoCompleteTextView) findViewById(R.id.edtTextPlaylistName);
        previewText = (StrokeTextView) findViewById(R.id.txtStrokeView);
        previewText.setStrokeColor(outlineColor);
        previewText.setStrokeWidth(outlineRadius);

        if (!TextUtils.isEmpty(fontPath)) {
            DensityUtil.applyFont(fontPath, previewText);
        }

        previewText.setTextSize(30);
        previewText.setTextColor(textColor);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches mirror the input into the preview; an empty input clears the
                // preview text.
                if (s.length() != 0) {
                    previewText.setText(s);
                } else {
                    previewText.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The input stays focusable but invisible, so the user types into it while seeing only the
        // styled preview.
        textInput.setAlpha(0);
        group.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.flipKeyboard:
                                DensityUtil.showKeyboard(TextActivity.this);
                                break;

                            case R.id.flipFont:
                                DensityUtil.hideKeyboard(TextActivity.this, group);
                                // Clearing the panel first keeps a single options view shown at a
                                // time.
                                moreOptions.removeAllViews();
                                moreOptions.addView(createFontWheel());
                                break;

                            case R.id.flipColor:
                                DensityUtil.hideKeyboard(TextActivity.this, group);
                                moreOptions.removeAllViews();

                                ColorPickerWheel colorPickerWheel = new ColorPickerWheel(TextActivity.this, null);
                                // The picker is seeded with the current values so it opens on the
                                // style already in use.
                                colorPickerWheel.setFillColor(textColor);
                                colorPickerWheel.setOutlineColor(outlineColor);
                                colorPickerWheel.setOutlineRadius(outlineRadius);

                                colorPickerWheel.setOnColorSelected(new ColorPickerWheel.OnColorSelectedListener() {
                                    @Override
                                    public void onFillColorSelected(int color) {
                                        // Writing the field as well as the preview makes the
                                        // choice part of the result returned on tick.
                                        textColor = color;
                                        previewText.setTextColor(textColor);

                                    }

                                    @Override
                                    public void onOutlineColorSelected(int color) {
                                        outlineColor = color;
                                        previewText.setStrokeColor(outlineColor);
                                    }

                                    @Override
                                    public void onOutlineRadiusSelected(int radius) {
                                        outlineRadius = radius;
                                        previewText.setStrokeWidth(outlineRadius);
                                    }
                                });

                                moreOptions.addView(colorPickerWheel);
                                break;
                            case R.id.flipTick:
                                DensityUtil.hideKeyboard(TextActivity.this, group);
                                // The text is read from the input at tick time, so the latest
                                // typing is what gets returned.
                                enteredText = textInput.getText().toString();

                                final Intent data = new Intent();
                                data.putExtra("text_color", textColor);
                                data.putExtra("text_entered", enteredText);
                                data.putExtra("text_font_path", fontPath);
                                data.putExtra("text_outline_color", outlineColor);
                                data.putExtra("text_outline_radius", outlineRadius);
                                setResult(RESULT_OK, data);
                                finish();

                                break;
                        }
                    }
                }
        );
        // The watcher is already attached, so this also pushes the starting text into the preview.
        textInput.setText(enteredText);
        previewText.setText(enteredText);

        if (!TextUtils.isEmpty(fontPath)) {
            DensityUtil.applyFont(fontPath, textInput);
        }
        // -1 is the int value of Color.WHITE, so the input's own text color is changed only for
        // non-white fills.
        if (textColor != -1) {
            textInput.setTextColor(textColor);
        }

    }
}
