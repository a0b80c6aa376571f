/*
 * Draws a CircleImageView filled with a red ColorDrawable into a 40x40 bitmap. It checks that
 * pixels inside the inscribed circle are red and that the corners stay transparent.
 */
package com.mitador.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircleImageViewTest {

    @Test
    public void aColorShowsInsideTheCircleOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleImageView view = new CircleImageView(activity);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // Without measure and layout the view has zero size and draws nothing.
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        // (20, 2) is 18 from the centre, inside the radius of 20, so the circle reaches close to
        // the top edge.
        assertEquals(Color.RED, bitmap.getPixel(20, 2));
        // (2, 2) lies about 25.5 from the centre (18 times the square root of 2), outside the
        // circle; (38, 38) mirrors it.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(38, 38));
    }
}
