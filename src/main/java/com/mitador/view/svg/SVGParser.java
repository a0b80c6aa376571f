package com.mitador.view.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;

/**
 * Parses SVG text with AndroidSVG and records it into a Picture at the document's size.
 */
public class SVGParser {

    /**
     * A color other than 0 paints everything the SVG draws in that color, keeping its shapes'
     * edges and transparency; 0 keeps the SVG's own colors. alpha (0-255) fades the whole
     * picture.
     */
    public static SvgPicture parse(String svgString, int color, int alpha) {
        SVG svg;
        try {
            svg = SVG.getFromString(svgString);
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e);
        }
        // AndroidSVG sizes this from the document's width and height, else its viewBox.
        Picture svgPicture = svg.renderToPicture();
        RectF bounds = new RectF(0, 0, svgPicture.getWidth(), svgPicture.getHeight());

        Paint layerPaint = new Paint();
        layerPaint.setAlpha(alpha);
        if (color != 0) {
            layerPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(svgPicture.getWidth(), svgPicture.getHeight());
        canvas.saveLayer(bounds, layerPaint);
        canvas.drawPicture(svgPicture);
        canvas.restore();
        picture.endRecording();
        return new SvgPicture(picture, bounds);
    }
}
