/*
 * Volley network image view that can also show a local drawable resource through
 * StickerImageLoader. It remembers the URL it last passed to the superclass, so onLayout can tell
 * the two modes apart.
 */
package com.mitador.view.stickers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.mitador.activities.CutoutActivity;
import com.mitador.volley.CacheProvider;

public class StickerImageView extends NetworkImageView {
    private String imageUrl;

    public StickerImageView(Context context) {
        super(context);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes an empty URL before handing the view to StickerImageLoader. The override of
     * onLayout below skips the superclass while getImageURL() is empty.
     */
    public void loadResource(int resource) {
        setImageUrl(imageUrl = "", CacheProvider.getInstance().getImageCache());
        StickerImageLoader.getInstance().displayBitmap(resource, this);
    }

    public void loadUrl(String url) {
        // Records the URL in imageUrl as well, which onLayout tests before it lets the superclass
        // load.
        setImageUrl(imageUrl = url, CacheProvider.getInstance().getImageCache());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!TextUtils.isEmpty(getImageURL())) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside CutoutActivity the width spec is passed as both specs, so the height is measured
        // under the same constraint as the width.
        if(!(getContext() instanceof CutoutActivity)) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    private String getImageURL() {
        return imageUrl;
    }
}
