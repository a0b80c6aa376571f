/*
 * Lets the user draw closed freehand regions over an image, turns them into a mask and hosts the
 * mask editing built on LassoCutoutView. setBitmap starts it in LASSO_MODE, where onTouch records
 * smoothed paths that onDraw fills in red. hideProgress rasterises those paths into a bitmap for
 * refineMask and switches to FG_MODE, after which touches go to the superclass. onFilterUpdated
 * shows the mask through a tone curve and MaskFilter2, toggleCompare swaps in a checkerboard
 * preview, and applyChanges undoes steps in both phases.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.activities.MitaDorActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.customfilter.base.BitmapOverlayFilter;
import com.mitador.customfilter.base.MaskFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class LassoView extends LassoCutoutView implements View.OnTouchListener, BrushSliderView.BrushSizeListener, FloatingActionMenu.MenuItemListener {

    private Context context7;
    private BaseFragment fragment;

    Point lastTouchPoint2;
    private boolean isDrawing2 = false;
    /**
     * True until a stroke completes; reset when every path is undone, so the next stroke fires
     * firstTouchListener again.
     */
    protected boolean isFirstStroke = true;

    protected Handler handler = new Handler(Looper.getMainLooper());


    private float downX;
    private float downY;

    private boolean compareMode = false;


    /**
     * Closed strokes; pathPoints holds each stroke's touch points at the same index, and both
     * lists shrink together on undo.
     */
    private ArrayList<Path> paths;
    private Path currentPath;
    private Paint fillPaint;
    private Paint redStrokePaint;
    private Paint whitePaint;
    private ArrayList<ArrayList<org.opencv.core.Point>> pathPoints;
    private ArrayList<org.opencv.core.Point> currentPoints;
    protected Callbacks.ReleaseCallback firstTouchListener;
    private Callbacks.StopCallback cutoutListener;


    private jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter toneCurveFilter;
    private MaskFilter2 maskFilter;
    private jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup filterGroup;

    /**
     * Source-sized checkerboard used by the compare preview.
     */
    protected Bitmap checkerBitmap;

    /**
     * Each is told onReset when undo returns from mask editing to lasso drawing.
     */
    private ArrayList<Callbacks.ResetCallback> backListeners = new ArrayList<>();

    /**
     * Previous touch position, used as the control point of the next quadratic segment.
     */
    private float lastX2;
    private float lastY2;
    private Bitmap sourceBitmap3;
    /**
     * Bitmap width divided by height; it stays 0 until setBitmap, which keeps onMeasure on default
     * sizing.
     */
    private float aspectRatio;
    private View populatedView;

    /**
     * Canvas size from the latest onDraw; hideProgress sizes the mask bitmap from it, so a draw
     * must have happened first.
     */
    private int viewWidth2;
    private int viewHeight2;
    private int cropHeight;
    private int cropWidth;

    public LassoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context7 = context;
        // The context must be a MitaDorActivity, or this cast throws.
        this.fragment = ((MitaDorActivity)context7).getCurrentFragment();
        setWillNotDraw(false);

        setOnTouchListener(this);

        initPaints();

    }

    /**
     * Reached from the cutout type bar; FG, BG and zoom set toolMode and clear the fragment's top
     * panel, and other types change nothing.
     */
    private void applyCutoutType(FilterCreater.FilterType filterType) {
        switch (filterType) {
            case CUTOUT_FG:
                toolMode = TouchMode.FG_MODE;
                ((MitaDorFragment)((MitaDorActivity)context7).getCurrentFragment()).clearTopPanel();
                break;
            case CUTOUT_BG:
                toolMode = TouchMode.BG_MODE;
                ((MitaDorFragment)((MitaDorActivity)context7).getCurrentFragment()).clearTopPanel();
                break;
            case CUTOUT_ZOOM:
                toolMode = TouchMode.TOUCH_ZOOM;
                ((MitaDorFragment)((MitaDorActivity)context7).getCurrentFragment()).clearTopPanel();
                break;
        }
    }

    private void initPaints() {
        float pixelsize = DensityUtil.dpToPx(context7, 20);

        redStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redStrokePaint.setColor(Color.argb(255, 255, 0, 0));
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setStrokeWidth(pixelsize);


        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth((float) 2);
        fillPaint.setColor(0xFFFF0000);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.argb(255, 255, 255, 255));
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(pixelsize);

        paths = new ArrayList<>();
        currentPath = new Path();
    }

    private void handlePoint(Point point) {
    }


    @Override
    public void onBrushSizeChanged(int value) {

    }

    /**
     * true builds a new group, a red tone curve followed by MaskFilter2 combining sourceBitmap3
     * with resultBitmap, and installs it; false reuses that maskFilter, so a true call must come
     * first.
     */
    @Override
    protected void onFilterUpdated(boolean isResultMask) {
        if (isResultMask) {
            filterGroup = new jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup();

            toneCurveFilter = new jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter();
            // The red curve passes through (0.29, 0.71), so a red input of 0.29 comes out as 0.71
            // while the endpoints stay fixed.
            toneCurveFilter.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.29f, 0.71f), new PointF(1.0f, 1.0f)});

            maskFilter = new MaskFilter2();
            maskFilter.setSourceBitmap(sourceBitmap3);
            maskFilter.setMaskBitmap(resultBitmap);

            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(maskFilter);

            gpuImageView.setFilter(filterGroup);
        } else {
            maskFilter.resetMask();
            maskFilter.setMaskBitmap(resultBitmap);

            gpuImageView.requestRender();

            // In compare mode the preview filter is applied again after the mask render, so the
            // checkerboard view stays on screen.
            if (compareMode) {
                applyPreviewFilter();
            }
        }
    }

    /**
     * Returns the new state; turning compare off restores the source image and the mask filter
     * group through commitStroke.
     */
    public boolean toggleCompare(GPUImageView imageView) {
        compareMode = !compareMode;
        if (compareMode) {
            applyPreviewFilter();
        } else {
            commitStroke();
        }
        return compareMode;
    }

    // Draws a checkerboard into checkerBitmap; each row starts with the other colour
    public void refreshMask() {
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(Color.argb(255, 255, 255, 255));
        paint1.setStyle(Paint.Style.FILL);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.argb(127, 127, 127, 127));
        paint2.setStyle(Paint.Style.FILL);

        int x = 0;
        int y = 0;
        // Cells are 10 px; cells that cross the right or bottom edge are clipped by the canvas,
        // e.g. a 1005 px wide bitmap gets 101 cells per row, the last one 5 px wide on screen.
        int cellSize = 10;
        Canvas canvas = new Canvas(checkerBitmap);
        Paint current = paint2;

        while(y < sourceBitmap3.getHeight()) {
            // current starts as paint2, so row 0 begins white, row 1 grey, and so on.
            if (current == paint2) {
                current = paint1;
            } else {
                current = paint2;
            }
            Paint cell = current;
            while(x < sourceBitmap3.getWidth()) {

                canvas.drawRect(x, y, x + cellSize, y + cellSize, cell);
                if (cell == paint1) {
                    cell = paint2;
                } else {
                    cell = paint1;
                }
                x += cellSize;
            }
            y += cellSize;
            x = 0;
        }
    }

    private void applyPreviewFilter() {
        // The preview shows the application's cropped bitmap under the checkerboard overlay in
        // place of the masked source.
        Bitmap bitmap = MitaDorApplication.getInstance().getCroppedBitmap();
        gpuImageView.setImage(bitmap);

        BitmapOverlayFilter filter = new BitmapOverlayFilter();
        filter.setBitmap(checkerBitmap);
        gpuImageView.setFilter(filter);
    }


    @Override
    public void applyChanges() {
        // In lasso mode, undo removes the last closed path; removing the only one clears both
        // lists and calls cutoutListener.onClick2 so the host hides undo.
        if (toolMode == TouchMode.LASSO_MODE) {
            // Refreshes the mask render first; this needs the maskFilter from an earlier
            // onFilterUpdated(true).
            onFilterUpdated(false);

            currentPath.reset();

            if (paths.size() == 1) {
                paths.clear();
                pathPoints.clear();
                invalidate();
                if (cutoutListener != null) {
                    cutoutListener.onClick2();
                }
                isFirstStroke = true;
            } else if (paths.size() > 1) {
                paths.remove(paths.size() - 1);
                pathPoints.remove(pathPoints.size() - 1);
                invalidate();
            }
        } else {
            // Mask-edit undo: the superclass undoes one step, and when none remain afterwards,
            // compare is switched off and the recursive call lands in the branch below, returning
            // straight to lasso drawing.
            if (super.hasPendingChanges()) {
               super.applyChanges();

                if (!super.hasPendingChanges()) {
                    if (compareMode) {
                        toggleCompare(gpuImageView);
                    }

                    applyChanges();
                }

            } else {
                // Back to lasso drawing: the type bar, compare and zoom buttons hide, listeners
                // reset and the overlay turns translucent again; paths are kept, so they redraw.
                toolMode = TouchMode.LASSO_MODE;
                populatedView.setVisibility(View.GONE);
                ((MitaDorFragment)fragment).setCompareVisible(false);
                ((MitaDorFragment)fragment).setZoomVisible(false);

                for (int i = 0; i < backListeners.size(); i++) {
                    backListeners.get(i).onReset();
                }
                setAlpha(0.35f);

                invalidate();
            }
        }
    }


    public View getOverlappingView() {
        // Lasso outlines show at 35% opacity over the image; hideProgress raises the opacity back
        // to 1.
        setAlpha(0.35f);
        return this;
    }

    public View getPopulatedView() {
        // Built once and cached; later calls show and hide the same bar.
        if (populatedView == null) {
            populatedView = showProgress();
        }
        return populatedView;
    }

    @Override
    public TouchMode getTouchMode() {
        return toolMode;
    }

    protected View showProgress() {

        Filters creater = FilterCreater.createCutoutFilters(context7);
        ArrayList<Filters.Filter> filters = creater.getFilters();

        LinearLayout container = new LinearLayout(context7);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A weight sum of 2 with weight 1 per item lets two items split the width evenly.
        container.setWeightSum(2);
        container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        context7.getResources();
        for(Filters.Filter filter : filters) {


            View filterContainer = LayoutInflater.from(context7).inflate(R.layout.view_item_adjustment_filter, null);
            ((ImageView) filterContainer.findViewById(R.id.toolImage)).setImageResource(filter.getMin());
            // The click handler reads the filter type back from this tag.
            filterContainer.setTag(filter.getType());

            ((TextView) filterContainer.findViewById(R.id.toolTitle)).setText(filter.getName());

            filterContainer.setLayoutParams(params);

            filterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterCreater.FilterType type = (FilterCreater.FilterType) v.getTag();
                    applyCutoutType(type);
                }
            });

            container.addView(filterContainer);
        }

        // Starts invisible; LassoCutoutView2.onSecond shows it once a mask exists.
        container.setVisibility(View.INVISIBLE);

        return container;
    }

    public boolean hideProgress() {
        boolean output = false;
        // With no drawn path it returns false and changes nothing.
        if (paths.size() != 0) {
            toolMode = TouchMode.FG_MODE;

            // The mask is in view pixels, not bitmap pixels, taken from the last drawn canvas
            // size.
            Bitmap copyBitmap = Bitmap.createBitmap(viewWidth2, viewHeight2, Bitmap.Config.RGB_565);
            Canvas copyCanvas = new Canvas(copyBitmap);

            for (int i = 0; i < paths.size(); i++) {
                Path path = paths.get(i);
                copyCanvas.drawPath(path, fillPaint);
                // Stroking with the 20 dp paint after filling widens each region by half the
                // stroke width past its outline.
                copyCanvas.drawPath(path, redStrokePaint);
            }

            refineMask(copyBitmap);
            // The copy is recycled right after refineMask returns.
            copyBitmap.recycle();

            invalidate();

            setAlpha(1);
            ((MitaDorFragment)fragment).setCompareVisible(true);
            ((MitaDorFragment)fragment).setZoomVisible(true);

            output = true;

        }

        return output;
    }


    public void commitStroke() {
        gpuImageView.setImage(sourceBitmap3);
        // Restores the masked display that applyPreviewFilter replaced.
        gpuImageView.setFilter(filterGroup);
        onFilterUpdated(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth2 = canvas.getWidth();
        viewHeight2 = canvas.getHeight();

        // Only lasso mode draws overlays here; other modes show just what super.onDraw draws.
        switch(toolMode) {
            case LASSO_MODE:


                for (int i = 0; i < paths.size(); i++) {
                    Path path = paths.get(i);
                    canvas.drawPath(path, fillPaint);
                    canvas.drawPath(path, redStrokePaint);
                }
                // The stroke in progress is drawn as an outline only; it gets a fill once it is
                // closed on ACTION_UP.
                canvas.drawPath(currentPath, redStrokePaint);

                break;

            default:
                break;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the view inside the offered size at the bitmap's shape. Example: ratio 0.75 in
        // 1080x1920 gives 1080 / 0.75 = 1440 < 1920, so 1080x1440; ratio 0.5 gives 2160, not less
        // than 1920, so the size is 960x1920.
        if (aspectRatio != 0) {
            int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
            int calculatedHeight;
            int calculatedWidth;
            if (originalWidth / aspectRatio < originalHeight) {
                calculatedHeight = Math.round(originalWidth / aspectRatio);
                calculatedWidth = originalWidth;
            } else {
                calculatedHeight = originalHeight;
                calculatedWidth = Math.round(originalHeight * aspectRatio);
            }
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onMenuItemClick(FloatingActionMenu menu, int position, FloatingActionButton button) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;

        if (toolMode == TouchMode.LASSO_MODE) {

            int X = (int) event.getX();
            int Y = (int) event.getY();

            // Every event in lasso mode, DOWN and UP included, appends its point, so the list
            // covers the whole stroke.
            currentPoints.add(new org.opencv.core.Point(X, Y));


            Point point = new Point(X, Y);
            lastTouchPoint2 = point;

            isDrawing2 = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    if (toolMode == TouchMode.LASSO_MODE) {
                        downX = X;
                        downY = Y;

                        // Each stroke gets a fresh Path, because the previous one was copied into
                        // paths on ACTION_UP.
                        currentPath = new Path();
                        currentPath.moveTo(X, Y);
                    } else {
                        handlePoint(new Point(X, Y));
                    }

                    break;
                case MotionEvent.ACTION_UP:


                    Path currentDrawnPath = new Path();
                    // A copy is stored and closed, which adds a straight edge back to the start
                    // point, so currentPath can be reset for the next stroke.
                    currentDrawnPath.addPath(currentPath);

                    currentDrawnPath.close();
                    paths.add(currentDrawnPath);
                    currentPath.reset();

                    // The point list moves to pathPoints and a new one starts, keeping the two
                    // lists index-aligned.
                    pathPoints.add(currentPoints);
                    currentPoints = new ArrayList<>();

                    if (isFirstStroke) {
                        isFirstStroke = false;

                        if (this.firstTouchListener != null) {
                            // Posted to the main looper, so the callback runs after this touch
                            // event finishes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    firstTouchListener.onRelease();
                                }
                            });
                        }
                    }
                    isDrawing2 = false;
                    break;

                case MotionEvent.ACTION_MOVE:

                    float dx = Math.abs(X - lastX2);
                    float dy = Math.abs(Y - lastY2);

                    // Smoothing: the last point is the control and the midpoint the end. Example:
                    // last (100, 200) and now (110, 220) give control (100, 200) and end (105,
                    // 210).
                    currentPath.quadTo(lastX2, lastY2, (X + lastX2) / 2, (Y + lastY2) / 2);

                    break;
            }

            invalidate();
            // Updated after every event, so ACTION_DOWN sets the first control point.
            lastX2 = X;
            lastY2 = Y;
        } else {
            // Outside lasso mode the superclass's touch handling takes over.
            handled = super.onTouch(view, event);
        }

        return handled;
    }

    public void setBackListener(Callbacks.ResetCallback listener) {
        // Listeners accumulate; adding the same one twice makes it run twice.
        this.backListeners.add(listener);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap3 = bitmap;
        markSaveRequested();
        this.aspectRatio = (float)bitmap.getWidth() / bitmap.getHeight();

        // A square a quarter of the bitmap width on each side, e.g. a 1000 px wide bitmap gives
        // 250x250.
        cropWidth = sourceBitmap3.getWidth() / 4;
        cropHeight = cropWidth;

        toolMode = TouchMode.LASSO_MODE;
        // The point lists are created here, so lasso touches need setBitmap first.
        pathPoints = new ArrayList<>();
        currentPoints = new ArrayList<>();

        checkerBitmap = Bitmap.createBitmap(sourceBitmap3.getWidth(), sourceBitmap3.getHeight(),
                sourceBitmap3.getConfig());
        // refreshMask reads sourceBitmap3, so the assignment above must come first.
        refreshMask();

        super.setBitmap(sourceBitmap3);
    }

    @Override
    public void setToolMode(TouchMode toolMode) {
        // LassoCutoutView2 uses this to enter and leave zoom; no redraw is requested.
        this.toolMode = toolMode;
    }

    public void setCutoutListener(Callbacks.StopCallback onClick2) {
        this.cutoutListener = onClick2;
    }

    public void setFirstTouchListener(Callbacks.ReleaseCallback onRelease) {
        this.firstTouchListener = onRelease;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

}
