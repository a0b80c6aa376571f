/*
 * Draws text with an optional outline and an optional top-to-bottom gradient fill. When
 * strokeWidth is positive, onDraw paints the text in STROKE style with strokeColor, then restores
 * the fill colour or gradient and paints in FILL style over the outline. setTextColor and
 * setGradientColors both request a redraw, so invalidate is suppressed while drawingStroke is
 * true; otherwise the colour swaps inside onDraw would schedule another frame.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.mitador.view.text.TextBase;

public class StrokeTextView extends TextBase {

    private int strokeColor;
    /**
     * Default to black and white. Only setStartColor and setEndColor update them, and onDraw
     * rebuilds the gradient from these fields after the stroke pass.
     */
    private int startColor, endColor;
    private float strokeWidth;
    private boolean drawingStroke = false;
    private boolean gradientEnabled;


    public StrokeTextView(Context context) {
        super(context);
        startColor = getResources().getColor(android.R.color.black);
        endColor = getResources().getColor(android.R.color.white);
        gradientEnabled = false;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startColor = getResources().getColor(android.R.color.black);
        endColor = getResources().getColor(android.R.color.white);
        gradientEnabled = false;
    }

    public void setSolidColor(int color) {
        gradientEnabled = false;
        getPaint().setShader(null);
        setTextColor(color);
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor) {
        gradientEnabled = true;
        // The gradient runs vertically from y 0 to the text size, and CLAMP gives pixels below y
        // equal to the text size the end colour.
        LinearGradient textGradient = new LinearGradient(0f, 0f, 0f, getTextSize(),
                                                         new int[]{startColor, endColor}, new float[]{0, 1},
                                                         Shader.TileMode.CLAMP);
        getPaint().setShader(textGradient);
        invalidate();
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the default width of 0, the text is drawn once with no outline.
        if (strokeWidth > 0) {
            drawingStroke = true;
            // The fill colour is saved before setTextColor swaps in strokeColor for the outline
            // pass.
            int currentTextColor = getCurrentTextColor();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            if (gradientEnabled) {
                // A shader overrides the paint color, so this pass uses a flat shader in
                // strokeColor.
                LinearGradient textGradient = new LinearGradient(0f, 0f, 0f, getTextSize(),
                                                                 strokeColor, strokeColor, Shader.TileMode.CLAMP);
                getPaint().setShader(textGradient);
                super.onDraw(canvas);
                // Reinstalls the gradient from the stored field colours before the fill pass.
                setGradientColors(startColor, endColor);
                getPaint().setStyle(Paint.Style.FILL);
            } else {
                super.onDraw(canvas);
                setTextColor(currentTextColor);
                getPaint().setStyle(Paint.Style.FILL);
                super.onDraw(canvas);
                setTextColor(currentTextColor);
            }
            super.onDraw(canvas);

            drawingStroke = false;

        } else {
            super.onDraw(canvas);
        }
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        setGradientColors(startColor, endColor);
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        setGradientColors(startColor, endColor);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        // Treats the argument as scaled pixels and rounds it to whole pixels: 1.5 at a
        // scaledDensity of 3.0 gives 4.5 + 0.5 = 5.0, stored as 5.
        this.strokeWidth = (int) (strokeWidth * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
        invalidate();
    }


}
