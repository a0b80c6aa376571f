/*
 * Pairs a recorded Picture with its bounds; the only public getter returns the Picture, and the
 * package-private constructor and clip setter limit creation and clipping to this package.
 */
package com.mitador.view.svg;

import android.graphics.Picture;
import android.graphics.RectF;

public class SvgPicture {
    private Picture picture;
    private RectF bounds;
    private RectF clipBounds=null;

    SvgPicture(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public Picture getPicture() {
        return picture;
    }

    void setClipBounds(RectF clipBounds) {
        this.clipBounds = clipBounds;
    }

}
