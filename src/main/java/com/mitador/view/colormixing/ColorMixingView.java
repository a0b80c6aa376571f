/*
 * Lets the user paint a grayscale mask over an image and preview, in a GPUImageView, a two-colour
 * gradient filter that is given that mask together with colours, opacity and placement. setBitmap
 * sizes everything, builds the mask and an initial overlay filter, and pushes it to the GPU view,
 * so setGPUImageView has to be called before it; getPopulatedView then builds the colour, angle
 * and blend-list controls. In brush or erase mode, touches go through paintAt, applyStroke and
 * commitMask, which copy the mask out of GaussianMaskFilter into outputBitmap and re-render. In
 * move mode, drags shift the gradient origin through onSecond instead. Colour callbacks, the
 * opacity seek bar and blend-list clicks all update shared fields that applyFilterParams copies
 * into whichever GradientBlendFilter is current.
 */
package com.mitador.view.colormixing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.customfilter.blend3.AlphaBlendFilter;
import com.mitador.customfilter.blend3.ColorBlendFilter;
import com.mitador.customfilter.blend3.ColorBurnGradientFilter;
import com.mitador.customfilter.blend3.DarkenGradientFilter;
import com.mitador.customfilter.blend3.ExclusionGradientFilter;
import com.mitador.customfilter.blend3.GradientBlendFilter;
import com.mitador.customfilter.blend3.GradientBlendFilter2;
import com.mitador.customfilter.blend3.GradientMaskFilter;
import com.mitador.customfilter.blend3.HueBlendFilter;
import com.mitador.customfilter.blend3.LightenGradientFilter;
import com.mitador.customfilter.blend3.LuminosityBlendFilter;
import com.mitador.customfilter.blend3.OverlayBlendFilter;
import com.mitador.customfilter.blend3.OverlayGradientFilter;
import com.mitador.customfilter.blend3.ScreenBlendFilter;
import com.mitador.customfilter.blend3.SoftLightGradientFilter;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.jni.GaussianMaskFilter;
import com.mitador.models.BusinessModel;
import com.mitador.models.Filters;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.FilterCreater;
import com.mitador.util.MultiTouchDetector;
import com.mitador.view.BaseToolView;
import com.mitador.view.FloatingActionMenu;
import com.mitador.view.HorizScrollView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * colour mixing view
 */
public class ColorMixingView extends BaseToolView implements View.OnTouchListener,BrushSliderView.BrushSizeListener, Callbacks.ProgressCallback, FloatingActionMenu.MenuItemListener

{
    /**
     * Added to rotation wherever an effective angle is needed (applyFilterParams, onSecond);
     * nothing in this class changes it from 0.
     */
    private float rotationDelta = 0.0f;
    /**
     * Drag distance since the last ACTION_DOWN in view pixels; ACTION_UP adds it into
     * offsetX/offsetY and zeroes it, so the stored offset only absorbs a drag once it ends.
     */
    private float dragDeltaX = 0.0f;
    private float dragDeltaY= 0.0f;

    //=================-brush mode effect ===================//////
    protected Bitmap outputBitmap;

    /**
     * imageMat is the single-channel 8-bit mask at bitmap size, filled with 255 at start;
     * processedMat receives an RGBA conversion of it.
     */
    private Mat imageMat, processedMat;

    /**
     * Chooses how onTouch treats input; it is set only by the floating menu and by toggleZoomMode.
     */
    private BlendMode mode;
    private GaussianMaskFilter maskFilter;
    /**
     * Radii are kept so onClick2 can size a newly created mask filter; later changes also go
     * straight to maskFilter when it exists.
     */
    private int brushRadius;
    private int eraseRadius;
    private float maskSigma;


    // For touch inputs

    private MultiTouchDetector gestureDetector;

    /**
     * imageHeight / imageWidth, handed to the current filter as its aspect ratio.
     */
    private float inverseAspect;
    /**
     * Gradient size in width-normalised units: width 1 and height h/w, multiplied by zoom in
     * onSecond; invScaleX/Y are the reciprocals. A 1000x500 bitmap gives 1 by 0.5, so 1 and 2.
     */
    private float scaledWidth,scaledHeight;
    /**
     * center is the bitmap centre in pixels; normalizedPoint is the filter origin, touchPoint
     * divided by the bitmap width.
     */
    private PointF center, normalizedPoint;
    private float baseWidth,baseHeight;
    private PointF pivotOffset;
    private float invScaleX,invScaleY;
    private PointF normalizedCenter ;
    /**
     * Pan offset computed by onSecond; paintAt subtracts it from every scaled touch position.
     */
    private PointF touchPoint;
    /**
     * rotation and zoom are reset to 0 and 1 by onClick2 and not changed elsewhere in this class,
     * so the rotation and division in paintAt leave coordinates as they are.
     */
    private float rotation=0.0f;
    private float offsetX=0.0f;
    private float offsetY=0.0f;
    private float zoom;

    /**
     * The three control tabs; createControls reads indices 0, 1 and 2, so the list needs at least
     * three entries.
     */
    private ArrayList<Filters.Filter> filterList;
    private Filters filters;

    private ColorSelectionView colorSelectionView;
    private LinearLayout blendSelectionView;

    /**
     * The filter shown on gpuImageView; applyActiveFilter replaces it with a new instance, and
     * every parameter push goes to whichever one is held here.
     */
    private GradientBlendFilter currentFilter;
    /**
     * Image pixels per view pixel, set in onSizeChanged and used by paintAt to map touches onto
     * the mask.
     */
    private float scaleX, scaleY;
    private float brushStrength;
    private Point lastPoint;
    private boolean touching;

    /**
     * Stays null until the first blend-list click; the click listener and bindViewHolder compare
     * against it to skip repeats and to highlight the chosen item.
     */
    private FilterCreater.FilterType selectedFilterType;

    /**
     * Returns a fresh filter for a blend type, pairing each case with the class written there; any
     * type not listed, including the tab types, falls back to OverlayBlendFilter.
     */
    public GradientBlendFilter createFilter(FilterCreater.FilterType selectedFilterType) {
        GradientBlendFilter filter;
        switch (selectedFilterType) {


            case COLORMIX_BLEND_NORMAL: {
                filter = new GradientMaskFilter();
            }
            break;


            case COLORMIX_BLEND_MULTIPLY: {
                filter = new GradientBlendFilter2();
            }
            break;

            case COLORMIX_BLEND_SCREEN: {
                filter = new ScreenBlendFilter();
            }
            break;
            case COLORMIX_BLEND_OVERLAY: {
                filter = new OverlayBlendFilter();
            }
            break;
            case COLORMIX_BLEND_SOFTLIGHT: {
                filter = new AlphaBlendFilter();
            }
            break;
            case COLORMIX_BLEND_HARDLIGHT: {
                filter = new OverlayGradientFilter();
            }
            break;
            case COLORMIX_BLEND_DARKEN: {
                filter = new DarkenGradientFilter();
            }
            break;
            case COLORMIX_BLEND_LIGHTEN: {
                filter = new LightenGradientFilter();
            }
            break;
            case COLORMIX_BLEND_DODGE: {
                filter = new SoftLightGradientFilter();
            }
            break;
            case COLORMIX_BLEND_BURN: {
                filter = new ColorBurnGradientFilter();
            }
            break;
            case COLORMIX_BLEND_EXCLUSION: {
                filter = new ExclusionGradientFilter();
            }
            break;
            case COLORMIX_BLEND_LUMINOSITY: {
                filter = new LuminosityBlendFilter();
            }
            break;


            case COLORMIX_BLEND_COLOR: {
                filter = new ColorBlendFilter();
            }
            break;

            case COLORMIX_BLEND_HUE: {
                filter = new HueBlendFilter();
            }
            break;

            default: {
                filter = new OverlayBlendFilter();
            }
            break;
        }
        return filter;
    }

    /**
     * Touch behaviour: MOVE_MODE pans the gradient, BRUSH_MODE adds to the mask, ERASE_MODE
     * removes from it.
     */
    public enum BlendMode {
        MOVE_MODE,
        BRUSH_MODE,
        ERASE_MODE
    }




    private Bitmap bitmap;
    private GPUImageView gpuImageView;
    /**
     * Pointer being tracked for panning; -1 after ACTION_UP or ACTION_CANCEL.
     */
    private int activePointerId;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Zero until setBitmap, so an onSizeChanged that runs earlier yields scale factors of 0.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private float aspectRatio;

    /**
     * Latest values delivered by ColorSelectionView through onProgress, read by applyFilterParams
     * on every refresh.
     */
    private int colorA;
    private int colorB;
    private float param1;
    private float param2;
    private float strength;

    /**
     * Filter opacity in 0..1, taken from the seek bar as value / 100.
     */
    private float progress;

    protected ColorMixingView() {
        super(null, null);
    }

    /**
     * Resets the pan/zoom geometry to the identity for the current bitmap, builds a fully on mask,
     * and installs currentFilter with those values.
     */
    public void onClick2() {
        scaledWidth = 1;
        // Height is expressed relative to a width of 1, e.g. 1200x800 gives 0.667.
        scaledHeight = (float)bitmap.getHeight()/bitmap.getWidth();

        baseWidth = scaledWidth;
        baseHeight = scaledHeight;
        zoom=1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        rotation=0.0f;
        normalizedCenter = new PointF(0.5f,0.5f);

        invScaleX = 1f/scaledWidth;
        invScaleY=1f/scaledHeight;

        inverseAspect = (float)imageHeight/imageWidth;



        pivotOffset = new PointF(0.0f,0.0f);
        touchPoint = new PointF(0.0f,0.0f);
        center = new PointF((float) bitmap.getWidth() / 2,(float) bitmap.getHeight() / 2);
        // With pivotOffset at zero, the origin starts at (0, 0).
        normalizedPoint = new PointF(pivotOffset.x / bitmap.getWidth(), pivotOffset.y / bitmap.getWidth());



        imageMat = new Mat();
        processedMat = new Mat();

        outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Initialize the mask
        if (maskFilter == null) {
            // The mask filter is only created on the first call, so a later setBitmap keeps the
            // existing filter with the size it was created with.
            maskFilter = new GaussianMaskFilter();
            maskFilter.setMaskFilterSize(imageWidth, imageHeight);
            maskFilter.setBrushSize(brushRadius, maskSigma);
            maskFilter.setEraseSize(eraseRadius, maskSigma);
            maskFilter.setDefaultMaskValue(255);

        }

        // Commit initialized mask
        imageMat.create(outputBitmap.getHeight(), outputBitmap.getWidth(), CvType.CV_8UC1);
        // 255 everywhere is the same default value the mask filter is given, so the preview starts
        // from a fully set mask.
        imageMat.setTo(new Scalar(255));

        processedMat.create(imageMat.rows(), imageMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(imageMat, processedMat, Imgproc.COLOR_GRAY2RGBA);

        // outputBitmap is filled from the single-channel imageMat, and that bitmap is what the
        // filters receive as their mask.
        Utils.matToBitmap(imageMat, outputBitmap);

            // gpuImageView is dereferenced here, so setGPUImageView must already have been called.
            currentFilter.setBitmap(outputBitmap);
            applyFilterParams();

            gpuImageView.setFilter(currentFilter);
    }

    @Override
    public void onBrushSizeChanged(int value) {
        // A size change goes to the brush or the erase radius according to the mode; in MOVE_MODE
        // or with no mode yet it is ignored.
        if (mode == BlendMode.BRUSH_MODE)
            setBrushRadius(value);
        else if(mode == BlendMode.ERASE_MODE)
            setEraseRadius(value);

    }

    @Override
    public void onStepChanged(int value) {

    }

    public enum ColorSelectionMode {COLOR_SELECT,COLOR_BLEND,COLOR_ANGLE}

    /**
     * Stores the new colours and gradient parameters and re-renders at once; in brush or erase
     * mode that also re-binds the mask bitmap.
     */
    @Override
    public void onProgress(int colorA, int colorB, float param1, float param2, float strength) {
        this.colorA = colorA;
        this.colorB = colorB;
        this.param1 = param1;
        this.param2 = param2;
        this.strength = strength;
        refreshPreview();
    }


    @Override
    public void onMenuItemClick(FloatingActionMenu itemView, int position, FloatingActionButton fab) {
        // Position 0 selects erase and 1 selects brush; any other position leaves the mode
        // unchanged.
        switch (position) {
            case 0:
            {mode = BlendMode.ERASE_MODE;}
            break;

            case 1: {mode = BlendMode.BRUSH_MODE;}
            break;
        }


    }

    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        if (gpuImageView != null) {
            GPUImageFilter pfilter = new GPUImageFilter();
            gpuImageView.setFilter(pfilter);
        }

    }

    @Override
    public void onReady() {

            // Reinstalls the colour-mix filter once the GPU view is ready, provided both exist.
            if(currentFilter!=null && gpuImageView!=null)
            gpuImageView.setFilter(currentFilter);


    }

    @Override
    public void toggleZoomMode() {
        // Leaving zoom mode always returns to BRUSH_MODE, even if erase was active before zooming.
        super.toggleZoomMode();
        if (isZoomMode())
            mode = BlendMode.MOVE_MODE;
        else
            mode = BlendMode.BRUSH_MODE;
    }

    public View getOverlappingView() {
        return this;
    }


    /**
     * Builds a filter for blend-list thumbnails with fixed values: identity geometry, opacity 0.5
     * and a blue-to-yellow gradient across the full 0..1 range, masked by outputBitmap, which
     * setBitmap must already have created.
     */
    private GradientBlendFilter configureFilter(FilterCreater.FilterType filterType) {

        GradientBlendFilter filter = createFilter(filterType);
        filter.setBitmap(outputBitmap);
        filter.setAspectRatio(1.0f);
        filter.setXscale(1f);
        filter.setYscale(1f);
        filter.setWidth(1.0f);
        filter.setHeight(1.0f);
        filter.setAngle(0f);
        filter.setOpacity(0.5f);
        filter.setOrigin(new PointF(0.0f,0.0f));
        filter.setColorAngle(0.0f);
        // Channels are scaled to 0..1, so blue becomes {0, 0, 1} and yellow {1, 1, 0}.
        filter.setStartColor(new float[] {
                Color.red(Color.BLUE) / 255f,
                Color.green(Color.BLUE) / 255f,
                Color.blue(Color.BLUE) / 255f});
        filter.setEndColor(new float[] {
                Color.red(Color.YELLOW) / 255f,
                Color.green(Color.YELLOW) / 255f,
                Color.blue(Color.YELLOW) / 255f});
        filter.setStartPoint(0f);
        filter.setEndPoint(1.0f);
        filter.setColorAngle(0.0f);

        return filter;
    }


    @Override
    public View getPopulatedView() {
        // Builds the controls on each call and returns the root view that initView assigns.
        initView();
        return rootView;
    }

    private void initView() {

        // The filter list is loaded first because createControls reads it, and colorSelectionView
        // only exists after createControls has run.
        filters = FilterCreater.createColorMixFilters(context);
        filterList = filters.getFilters();
        rootView = createControls();
        colorSelectionView.setColorChangeListener(this);
        setupFilterList();


    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_creative_colormix);
    }

    private View createControls() {
        View view = inflater.inflate(R.layout.view_color_mix, null);

        colorSelectionView = (ColorSelectionView) view.findViewById(R.id.colorselectionView);
        blendSelectionView = (LinearLayout) view.findViewById(R.id.blendSelectionView);


        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.llBlendSliderList);
        RadioButton color = (RadioButton) radioGroup.findViewById(R.id.color);
        RadioButton blend = (RadioButton) radioGroup.findViewById(R.id.blend);
        RadioButton angle = (RadioButton) radioGroup.findViewById(R.id.angle);

        // Each tab button is tagged with the type of the filter at the matching index.
        color.setTag(filterList.get(0).getType());
        blend.setTag(filterList.get(1).getType());
        angle.setTag(filterList.get(2).getType());

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An id other than blend or angle maps to index 0, the colour tab.
                int position = 0;
                switch (checkedId) {
                    case R.id.blend:
                        position = 1;
                        break;
                    case R.id.angle:
                        position = 2;
                        break;
                }
                Filters.Filter filter = filterList.get(position);
                FilterCreater.FilterType type = filter.getType();
                showControlsFor(type);
            }
        });

        return view;
    }


    private void showControlsFor(FilterCreater.FilterType blendFilterType2) {
        // The colour and angle tabs share one selection view in different modes, while the blend
        // tab shows the filter list; other types change nothing.
        switch (blendFilterType2) {
            case COLORMIX_COLOR:
                blendSelectionView.setVisibility(GONE);
                colorSelectionView.setVisibility(VISIBLE);
                colorSelectionView.setSelectionMode(ColorSelectionMode.COLOR_SELECT);
                break;

            case COLORMIX_BLEND:
                blendSelectionView.setVisibility(VISIBLE);
                colorSelectionView.setVisibility(GONE);
                break;
            case COLORMIX_ANGLE:
                blendSelectionView.setVisibility(GONE);
                colorSelectionView.setVisibility(VISIBLE);
                colorSelectionView.setSelectionMode(ColorSelectionMode.COLOR_ANGLE);
                break;
        }
    }

    private void refreshPreview() {
        // Outside move mode the mask has changed, so the filter is reset and given outputBitmap
        // again before its parameters are reapplied; in move mode only the parameters are
        // refreshed.
        if (mode != BlendMode.MOVE_MODE) {
            currentFilter.reset();
            currentFilter.setBitmap(outputBitmap);
        }
        applyFilterParams();

        gpuImageView.requestRender();

    }

    private void applyFilterParams() {

        // Copies every shared field into currentFilter, so it must run after any filter swap or
        // the new filter keeps its own defaults.
        currentFilter.setAspectRatio(inverseAspect);
        currentFilter.setXscale(invScaleX);
        currentFilter.setYscale(invScaleY);
        currentFilter.setWidth(scaledWidth);
        currentFilter.setHeight(scaledHeight);
        currentFilter.setAngle(rotation + rotationDelta);
        currentFilter.setOpacity(progress);
        currentFilter.setOrigin(normalizedPoint);
        currentFilter.setColorAngle(0.0f);

        // Colours are split into 0..1 channels; colorA 0xFF8000FF gives {0.502, 0, 1}.
        float startColorRed = Color.red(colorA) / 255f;
        float startColorGreen = Color.green(colorA) / 255f;
        float startColorBlue = Color.blue(colorA) / 255f;
        currentFilter.setStartColor(new float[]{startColorRed, startColorGreen, startColorBlue});

        float endColorRed = Color.red(colorB) / 255f;
        float endColorGreen = Color.green(colorB) / 255f;
        float endColorBlue = Color.blue(colorB) / 255f;
        currentFilter.setEndColor(new float[]{endColorRed, endColorGreen, endColorBlue});
        currentFilter.setStartPoint(param1);
        currentFilter.setEndPoint(param2);
        // The colour angle was set to 0 above, and this call replaces it with strength, so
        // strength is the value that remains.
        currentFilter.setColorAngle(this.strength);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of the bitmap's aspect ratio. At a ratio of 1.5 with 900x1000
        // available, 900/1.5 = 600 < 1000, so the size is 900x600. With 1200x600 available, 800 ≥
        // 600, so it is 900x600 from the height.
        if (aspectRatio != 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int width;
            int height;
            if (widthSize / aspectRatio < heightSize) {
                width = widthSize;
                height = Math.round(widthSize / aspectRatio);
            } else {
                height = heightSize;
                width = Math.round(heightSize * aspectRatio);
            }

            int widthSpec = MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        // Image pixels per content pixel: a 2000-pixel-wide image in a 1000-pixel view with no
        // padding gives scaleX = 2.
        scaleX = (float) imageWidth / (int) (w - horizontalPadding);
        scaleY = (float) imageHeight / (int) (h - verticalPadding);

    }

    private void setupFilterList() {
        // Builds the horizontal blend list with its own row layout, thumbnail filters and opacity
        // seek bar, and adds it to blendSelectionView; it needs bitmap and gpuImageView already
        // set.
        final HorizScrollView scrollView = new HorizScrollView(context, fragment);
        Filters list = FilterCreater.createColorMixBlendFilters(context);
        scrollView.setFilterList(list);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessModel model = (BusinessModel) v.getTag();
                if (model instanceof Filters.Filter) {
                    Filters.Filter filter = (Filters.Filter) model;
                    // Clicking the type that is already selected does nothing, so the current
                    // filter and its state are kept.
                    if (filter.getType() != selectedFilterType) {
                        selectedFilterType = filter.getType();
                        applyActiveFilter();
                        scrollView.onClick();
                    }
                }
            }
        };

        scrollView.setIAddListItemView(new Callbacks.AdapterCallback() {
            @Override
            public int getItemType(int position) {
                return 0;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                scrollView.bindViewHolder(position, holder);
                Object tag = holder.itemView.getTag();
                Filters.Filter filter = (Filters.Filter) tag;
                int colorId;
                int visibility;
                // Only the selected item, or an item without a tag, gets the blue background; the
                // slider image is hidden in both cases.
                if (filter != null && filter.getType() != selectedFilterType) {
                    colorId = getResources().getColor(android.R.color.transparent);
                    visibility = GONE;
                } else {
                    colorId = getResources().getColor(R.color.holo_blue_dark);
                    visibility = GONE;
                }

                holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(colorId);
                holder.itemView.findViewById(R.id.imgSlider).setVisibility(visibility);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
                view.setOnClickListener(listener);
                return new HorizScrollView.FilterViewHolder(view);
            }
        });
        scrollView.setHandleSeekBarVisibility(true);
        int defaultProgress = 50;
        scrollView.setSeekBarProgress(defaultProgress);
        scrollView.setOnSeekBarChangedListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // The bar works in 0..100, so 50 becomes an opacity of 0.5; it is applied directly
                // without rebuilding the filter.
                progress = value / 100f;
                if (currentFilter != null) {
                    if (gpuImageView != null) {
                        currentFilter.setOpacity(progress);
                        gpuImageView.requestRender();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Thumbnails use configureFilter's fixed parameters rather than the user's current
        // colours.
        scrollView.setThumbGenerationLogic(new HorizScrollView.ThumbnailFilterSource() {
            @Override
            public GPUImageFilter createFilter(FilterCreater.FilterType type) {
                return configureFilter(type);
            }
        });

        scrollView.setGPUImageView(gpuImageView);
        View filterView = scrollView.initWithBitmap(bitmap);
        blendSelectionView.addView(filterView);
    }

    private void applyActiveFilter() {
            // Each selection creates a new instance, binds the current mask, and copies all shared
            // parameters before it is installed.
            currentFilter = createFilter(selectedFilterType);
            currentFilter.setBitmap(outputBitmap);
            applyFilterParams();
            currentFilter.setOpacity(progress);
            gpuImageView.setFilter(currentFilter);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventPointerIndex;

        // Move mode pans the gradient; any other mode paints or erases the mask.
        if (mode == BlendMode.MOVE_MODE) {

            // The gesture detector sees every event, including multi-touch ones, before
            // single-pointer handling below.
            gestureDetector.onTouchEvent(event);

            // Don't handle multi touch
            if (event.getPointerCount() > 1)
                return true;

            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    // Save the ID of this pointer
                    activePointerId = event.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // Find the index of the active pointer and fetch its position
                    eventPointerIndex = event.findPointerIndex(activePointerId);
                    // The tracked pointer is not in this event, so the move is ignored.
                    if (eventPointerIndex == -1)
                        return true;

                    final float x = event.getX(eventPointerIndex);
                    final float y = event.getY(eventPointerIndex);

                    if (mode == BlendMode.MOVE_MODE) {
                        // lastTouchX/Y are not updated on moves, so dx/dy are totals since
                        // ACTION_DOWN; onSecond adds them to the stored offset. A drag from x=100
                        // to x=160 gives 60.
                        final float dx = x - lastTouchX;
                        final float dy = y - lastTouchY;
                        dragDeltaX = dx;
                        dragDeltaY = dy;
                        onSecond();
                    } else {
                        paintAt(event.getX(), event.getY());
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    activePointerId = -1;

                    if (mode == BlendMode.MOVE_MODE) {
                        // Folds the finished drag into the stored offset so the next drag starts
                        // from here.
                        offsetX += dragDeltaX;
                        offsetY += dragDeltaY;
                        dragDeltaX = 0.0f;
                        dragDeltaY = 0.0f;
                    } else
                        maskFilter.updateProcessedMaskArray();

                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);

                        // Save the ID of this pointer
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

        } else {

            // If single touch
            if (event.getPointerCount() > 1)
                return true;

            // Coordinates are truncated to whole view pixels before mapping.
            int x = (int) event.getX();
            int y = (int) event.getY();

            lastPoint = new Point(x, y);
            touching = true;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    paintAt(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    paintAt(x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    touching = false;
                    ((MitaDorFragment) fragment).setUndoVisible(true);
                    // The stroke has ended, so the mask filter is told to update its processed
                    // mask after the undo button is shown.
                    maskFilter.updateProcessedMaskArray();
                    break;
            }

            // Redraws this view after any handled single-pointer event.
            invalidate();
        }
        return true;
    }


    /**
     * View to mask coordinates: scale, remove the pan, rotate, divide by zoom. With scaleX 2, x
     * 100 and touchPoint.x 30, adjustedX is 170; rotation 0 and zoom 1 keep it at 170.
     */
    private void paintAt(float x, float y) {
        // Map the x, y to model coordinates
        float adjustedX = scaleX * x - touchPoint.x;
        float adjustedY = scaleY * y - touchPoint.y;

        float x_rotated = (float) Math.cos(rotation) * adjustedX + (float) Math.sin(rotation) * adjustedY;
        float y_rotated = (float) Math.cos(rotation) * adjustedY - (float) Math.sin(rotation) * adjustedX;

        Point currentPoint = new Point(x_rotated/zoom, y_rotated/zoom);
        applyStroke(currentPoint);
    }

    /**
     * Stamps the point into the mask by mode and then always commits; MOVE_MODE adds nothing but
     * still redraws.
     */
    private void applyStroke(Point currentPoint) {
        switch (mode) {
            case BRUSH_MODE:
                maskFilter.addBrushPoint((float) currentPoint.x, (float) currentPoint.y, brushStrength);
                break;

            case ERASE_MODE:
                maskFilter.addErasePoint((float) currentPoint.x, (float) currentPoint.y, brushStrength);
                break;
        }

        commitMask();
    }

    /**
     * Recomputes size and pan from zoom, rotation and the current drag, then re-renders. With zero
     * pivot, rotation 0 and zoom 1, x cancels center.x, so touchPoint.x = offsetX + dragDeltaX;
     * e.g. 30 + 20 = 50, and with a 1000-pixel-wide bitmap normalizedPoint.x = 0.05.
     */
    private void onSecond() {

        scaledWidth = baseWidth * zoom;
        scaledHeight = baseHeight * zoom;

        invScaleX = (1f/scaledWidth);
        invScaleY = 1f/scaledHeight;

        float centerX = offsetX + dragDeltaX;
        float centerY = offsetY + dragDeltaY;

        PointF originCenter = new PointF(pivotOffset.x + centerX,pivotOffset.y + centerY);
        PointF delta = new PointF(centerX + center.x, centerY + center.y);

        float dx = originCenter.x - delta.x;
        float dy = originCenter.y - delta.y;
        float effectiveRotation = rotation + rotationDelta;
        float x = ((float)Math.cos(-effectiveRotation) * dx * zoom + (float)Math.sin(-effectiveRotation) * dy * zoom);
        float y = (-(float)Math.sin(-effectiveRotation) * dx * zoom + (float)Math.cos(-effectiveRotation) * dy * zoom);

        touchPoint = new PointF(delta.x + x, delta.y + y);
        normalizedPoint = new PointF(touchPoint.x / bitmap.getWidth(), touchPoint.y / bitmap.getWidth());

        refreshPreview();
    }

    /**
     * Pulls the current mask out of the mask filter into imageMat, writes it into outputBitmap,
     * and re-renders so the filter sees the new mask.
     */
    private void commitMask() {
        maskFilter.getMaskMat(imageMat);

        processedMat.create(imageMat.rows(), imageMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(imageMat, processedMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(imageMat, outputBitmap);
        refreshPreview();
    }


    /**
     * Records the size and aspect, installs an OverlayBlendFilter as the starting filter, and
     * rebuilds geometry and mask through onClick2.
     */
    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        currentFilter = new OverlayBlendFilter();

        onClick2();

    }


    /**
     * Before the mask filter exists the value is only stored, and onClick2 applies it on creation.
     */
    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        if (maskFilter != null)
            maskFilter.setBrushSize(brushRadius, maskSigma);
    }


    /**
     * Same as setBrushRadius, for the erase stroke size.
     */
    public void setEraseRadius(int eraseRadius) {
        this.eraseRadius = eraseRadius;
        if (maskFilter != null)
            maskFilter.setEraseSize(eraseRadius, maskSigma);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Does nothing when no undo step exists. After the last step is undone, the mask default is
     * set back to 255 and the undo button is hidden, then the mask is redrawn.
     */
    @Override
    public void undo() {

            // Reverts the last mask stroke and redraws the mask
            if (maskFilter.isUndoAvailable()) {
                maskFilter.undo();

                if (!maskFilter.isUndoAvailable()) {
                    maskFilter.setDefaultMaskValue(255);
                    ((MitaDorFragment) fragment).setUndoVisible(false);
                }

                commitMask();
            }

    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // Every cleanup shows the colour-mix tutorial dialog. context must be a BaseActivity.
        TutorialsFragment frag = new TutorialsFragment();
        frag.setType(context, TutorialsManager.Type.COLORMIX);
        frag.show(((BaseActivity) context).getSupportFragmentManager(), "tutorials");
    }


}
