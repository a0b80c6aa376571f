/*
 * Tests SVGParser.parse on a small inline document. Each result's Picture is drawn into a bitmap
 * of the Picture's own size, and one pixel on each half is checked against the color and alpha
 * passed to parse. A malformed document must raise SVGParseException.
 */
package com.mitador.view.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    // A 20 x 10 document with a red square on its left half
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"10\">"
            + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\" fill=\"#ff0000\"/></svg>";

    private static Bitmap draw(Picture picture) {
        // Sizing the bitmap from the Picture lets the width and height asserts check the parsed
        // document size, 20 x 10.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return bitmap;
    }

    @Test
    public void theShapeIsDrawnInTheAskedColorAndAlpha() {
        Bitmap blue = draw(SVGParser.parse(SVG, Color.BLUE, 255).getPicture());
        assertEquals(20, blue.getWidth());
        assertEquals(10, blue.getHeight());
        // Pixel (5, 5) lies inside the square.
        assertEquals(Color.BLUE, blue.getPixel(5, 5));
        // The right half has no shape, so it stays fully transparent.
        assertEquals(Color.TRANSPARENT, blue.getPixel(15, 5));

        // Color 0 keeps the SVG's own fill; alpha fades it.
        Bitmap own = draw(SVGParser.parse(SVG, 0, 128).getPicture());
        // A tolerance of 1 allows for rounding when alpha 128 is applied.
        assertEquals(128, Color.alpha(own.getPixel(5, 5)), 1);
        assertEquals(0, Color.blue(own.getPixel(5, 5)));
        assertEquals(Color.TRANSPARENT, own.getPixel(15, 5));
    }

    @Test(expected = SVGParseException.class)
    public void textThatIsNoSvgFailsWithTheProjectsException() {
        // An unterminated tag is not a parsable document.
        SVGParser.parse("<svg", Color.BLUE, 255);
    }
}
