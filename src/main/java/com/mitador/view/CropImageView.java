package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.loader.CropView;

/**
 * View that draws a movable crop frame over the image and returns the cropped part of the bitmap.
 */
public class CropImageView extends View implements View.OnTouchListener {
    private Context context;
    private float aspectRatio = 0.0f;
    private int canvasWidth;
    private int canvasHeight;
    private CropView cropper;
    private float zoom = 1.0f;
    private boolean isDefaultZoom;
    private Bitmap bitmap;


    /**
     * @param context
     * @param attrs
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        attachTouch();
    }

    private void attachTouch() {
        setOnTouchListener(this);
    }

    public Bitmap getCroppedBitmap() {
        // Frame corners are in view pixels, scaled to bitmap pixels and truncated to int. This needs
        // setBitmap and a first draw; Bitmap.createBitmap throws IllegalArgumentException if the
        // region leaves the bitmap or has zero size.
        float sx = (float) bitmap.getWidth() / canvasWidth, sy = (float) bitmap.getHeight() / canvasHeight;
        return Bitmap.createBitmap(bitmap, (int) (cropper.getTopLeft().x * sx), (int) (cropper.getTopLeft().y * sy),
                (int) ((cropper.getBottomRight().x - cropper.getTopLeft().x) * sx), (int) ((cropper.getBottomRight().y - cropper.getTopLeft().y) * sy));
    }

    public void updateZoomAndPan(float zoom, boolean isDefaultZoom, int panX, int panY) {
        this.zoom = zoom;
        this.isDefaultZoom = isDefaultZoom;
        // Before the first draw there is no cropper, so only the fields change, and the frame
        // created later takes them.
        if (cropper != null) {
            cropper.configure(this.zoom, isDefaultZoom, panX, panY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        // The frame is built lazily from the canvas size, so it exists only after a draw.
        if (cropper == null) {
            cropper = new CropView(context, canvasHeight, canvasWidth);
            cropper.configure(zoom, isDefaultZoom, -1, -1);

        }
        if (cropper != null) {
            cropper.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Same fit as in onMeasure of BrushFilterView2: 1080x1920 with ratio 0.75 gives 1080 /
            // 0.75 = 1440 < 1920, so 1080x1440.
            if (width / aspectRatio < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }

            int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            // Dropped so the next draw rebuilds it for the new size; its position is lost.
            cropper = null;
            super.onMeasure(newWidthSpec, newHeightSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        // Touches are not consumed until the frame exists, and only moves trigger a redraw.
        if (cropper != null) {

            cropper.onTouch(event);
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                invalidate();
            }
            result = true;
        }
        return result;
    }

    public void setBitmap(Bitmap bitmap) {
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        this.bitmap = bitmap;
        requestLayout();
    }

    public void setRatio(float ratio) {
        zoom = ratio;
        if (cropper != null) {
            cropper.setAspectRatio(zoom);
        }
    }
}
