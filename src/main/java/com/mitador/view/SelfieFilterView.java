/*
 * Shows a strip of one-tap selfie presets over a smoothed copy of the photo. setBitmap first turns
 * the photo into a three-channel OpenCV frame, makes a mutable copy as the output bitmap and
 * starts a single-thread executor. getPopulatedView builds the strip and starts smoothing on that
 * executor while a progress dialog is shown. When smoothing finishes, the view shows the result
 * and, if a first-touch listener is set, the vivid preset is applied on the main thread. Each
 * later tap on a tile rebuilds that preset in createFilter3 and applies it over processedBitmap.
 * setBitmap and setGPUImageView must be called before getPopulatedView, since smoothing and the
 * strip use the frame, executor and view.
 */
package com.mitador.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.analytics.Analytics;
import com.mitador.callback.Callbacks;
import com.mitador.customfilter.BnwFilter;
import com.mitador.customfilter.GlowFilter;
import com.mitador.customfilter.VintageFilter;
import com.mitador.customfilter.WarmFadeFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.jni.SmoothAndSharpFilter;
import com.mitador.loader.ThreadPools;
import com.mitador.models.BusinessModel;
import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;

import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SelfieFilterView extends BaseToolView implements Callbacks.AdapterCallback, HorizScrollView.ThumbnailFilterSource {

    protected Callbacks.ReleaseCallback firstTouchListener;
    private Filters filters;
    private HorizScrollView scrollView;
    private FilterCreater.FilterType selectedType;
    private GPUImageView gpuImageView;
    private Bitmap originalBitmap;
    private Bitmap processedBitmap;
    /**
     * Width divided by height of the photo; 0 means no photo yet, and onMeasure then measures
     * normally.
     */
    private float aspectRatio = 0.f;
    /**
     * Smoothing strength passed to the native filter; setBitmap sets it to 3.
     */
    private int smoothLevel;
    private LinearLayout filterContainer;
    private GPUImageFilter currentFilter;
    private SmoothAndSharpFilter smoothFilter;
    private Mat sourceMat;
    /**
     * Single worker, so smoothing jobs run one at a time in the order they are submitted.
     */
    private ExecutorService executor2;
    private ProgressDialog progressDialog3;

    public SelfieFilterView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    private void onClick2() {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(context, (int) (80)));

        // The strip reuses the wheel-filter layout, with a fixed 80dp height set above and the
        // wheel itself hidden.
        rootView = inflater.inflate(R.layout.view_wheel_filter, null);
        rootView.setLayoutParams(layoutParams);
        rootView.findViewById(R.id.wheelView).setVisibility(View.GONE);
        filterContainer = (LinearLayout) rootView.findViewById(R.id.tools);

        removeAllViews();
        // Each call rebuilds the preset list and a new scroll view, replacing any tiles added
        // earlier.
        filters = FilterCreater.createSelfieAutoFilters(context);
        scrollView = new HorizScrollView(context, fragment);
        scrollView.setFilterList(filters);
        scrollView.setOnClickListener(this);
        scrollView.setIAddListItemView(this);
        scrollView.setHandleSeekBarVisibility(false);
        // This class supplies the thumbnail filters through createFilter, so thumbnails use the
        // same presets as the full preview.
        scrollView.setThumbGenerationLogic(this);
        scrollView.setGPUImageView(gpuImageView);
        filterContainer.removeAllViews();
        filterContainer.addView(scrollView.initWithBitmap(originalBitmap));
        // Smoothing starts once the strip exists, so the tiles show while the worker runs.
        processImageAsync();
    }

    private void applyFilter(boolean animation) {
        // Either branch builds a new filter for selectedType and puts it on the view.
        if (animation) {
            currentFilter = createFilter3(selectedType);
            gpuImageView.setFilter(currentFilter);
        } else {
            currentFilter = createFilter3(selectedType);
            gpuImageView.setFilter(currentFilter);
        }
    }

    private void onSecond() {
        // Posted to the main handler so the dialog is created on the UI thread even when called
        // from elsewhere.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(false, "Processing...");
            }
        });
    }

    private void dismissProcessingDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    // Smooths the source frame on the worker thread and shows the result
    private void processImageAsync() {
        onSecond();
        executor2.submit(new Runnable() {
            @Override
            public void run() {
                Mat temp = new Mat();
                // The output Mat matches the source frame's size and three-channel type before the
                // native filter fills it.
                temp.create(sourceMat.rows(), sourceMat.cols(), sourceMat.type());
                smoothFilter.applySmoothing(temp, smoothLevel);
                Mat rgba = new Mat();
                // Converts back to four channels, the layout that bitmapToMat produced in
                // setBitmap, so the result can be copied into the four-channel bitmap.
                rgba.create(temp.rows(), temp.cols(), org.opencv.core.CvType.CV_8UC4);
                Imgproc.cvtColor(temp, rgba, Imgproc.COLOR_RGB2RGBA);
                // Overwrites processedBitmap in place; that same object is what onReady and the
                // filters later draw from.
                Utils.matToBitmap(rgba, processedBitmap);
                // The Mats hold native memory, so they are released here once their pixels are in
                // the bitmap.
                temp.release();
                rgba.release();
                gpuImageView.setImage(processedBitmap);
                dismissProcessingDialog();
                // With no listener, the smoothed image is shown without a preset until the user
                // taps one.
                if (firstTouchListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            firstTouchListener.onRelease();
                            // The vivid preset is the default chosen once smoothing finishes.
                            selectedType = FilterCreater.FilterType.SELFIE_VIVID;
                            applyFilter(true);
                        }
                    });
                }

            }
        });
    }

    @Override
    public int getItemType(int i) {
        // Every tile uses the same view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; the RecyclerView
        // attaches it. Taps go to this class's onClick.
        View toolItem = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        toolItem.setOnClickListener(this);
        return new HorizScrollView.FilterViewHolder(toolItem);
    }

    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType filterType) {
        // Thumbnails and the main preview both use the presets from createFilter3.
        return createFilter3(filterType);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
        scrollView.bindViewHolder(position, viewHolder);
        Filters.Filter filter = (Filters.Filter) viewHolder.itemView.getTag();
        // Only the tile whose filter matches selectedType is highlighted; a tile with no Filter
        // tag takes the else branch and is highlighted too.
        if (filter != null && !(filter.getType() == selectedType)) {
            viewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            viewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
        }

        // The slider is hidden on every tile because presets here have no adjustable strength.
        viewHolder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
    }

    @Override
    public void showProgressDialog(Boolean bool, String message) {
        try {
            // Each branch creates a new dialog; a dialog that is showing is dismissed first so it
            // doesn't stay on screen beneath the new one.
            if (this.progressDialog3 == null) {
                this.progressDialog3 = ((BaseActivity) context).createProgressDialog(context, bool, message);
            } else if (this.progressDialog3.isShowing()) {
                this.progressDialog3.dismiss();
                this.progressDialog3 = ((BaseActivity) context).createProgressDialog(context, bool, message);
            } else {
                this.progressDialog3 = ((BaseActivity) context).createProgressDialog(context, bool, message);
            }
        } catch (Exception exception) {
        }
    }

    public GPUImageFilter createFilter3(FilterCreater.FilterType filterType) {
        GPUImageFilter filter = null;
        // Types without a case leave filter null, and null is returned.
        switch (filterType) {
            case SELFIE_CLASSIC:
                filter = new BnwFilter(BnwFilter.Mode.MARS);
                break;
            case SELFIE_NOSTALGIA:
                filter = new VintageFilter();
                break;
            case SELFIE_LIGHT:
                filter = new GPUImageLevelsFilter();
                ((GPUImageLevelsFilter) filter).setMin(0, 1.2f, 0.9f);
                break;
            case SELFIE_VIVID:
                // The group runs contrast 1.2, then saturation 1.15, in the order the filters are
                // added.
                filter = new GPUImageFilterGroup();
                GPUImageContrastFilter saturationFilter = new GPUImageContrastFilter();
                saturationFilter.setContrast(1.2f);
                GPUImageSaturationFilter sharpenFilter = new GPUImageSaturationFilter();
                sharpenFilter.setSaturation(1.15f);
                // configured but not added to the group
                GPUImageLevelsFilter colorFilter = new GPUImageLevelsFilter();
                colorFilter.setMin(0, 1.1f, 1.f);
                ((GPUImageFilterGroup) filter).addFilter(saturationFilter);
                ((GPUImageFilterGroup) filter).addFilter(sharpenFilter);
                break;
            case SELFIE_GLOW:
                filter = new GlowFilter(GlowFilter.Mode.GLAMOUR, 0.4f);
                break;
            case SELFIE_AZURE:
                filter = new GPUImageFilterGroup();
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                // 4300 sits below GPUImage's default of 5000, while the sunlit preset below uses
                // 6400, above it.
                whiteBalanceFilter.setTemperature(4300.f);
                GPUImageLevelsFilter blueFilter = new GPUImageLevelsFilter();
                blueFilter.setMin(0, 0.8f, 1.f);
                ((GPUImageFilterGroup) filter).addFilter(whiteBalanceFilter);
                ((GPUImageFilterGroup) filter).addFilter(blueFilter);
                break;
            case SELFIE_CREMA:
                filter = new WarmFadeFilter();
                break;
            case SELFIE_SUNLIT:
                filter = new GPUImageFilterGroup();
                GPUImageWhiteBalanceFilter sunWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                sunWhiteBalanceFilter.setTemperature(6400.f);
                GPUImageLevelsFilter sunColorFilter = new GPUImageLevelsFilter();
                sunColorFilter.setMin(0, 1.2f, 1.f);
                ((GPUImageFilterGroup) filter).addFilter(sunWhiteBalanceFilter);
                ((GPUImageFilterGroup) filter).addFilter(sunColorFilter);
                break;
            case SELFIE_PEACH:
                filter = new GPUImageLevelsFilter();
                GPUImageLevelsFilter peachColorFilter = (GPUImageLevelsFilter) filter;
                // Only the green and blue channels change: green middle 0.85, blue middle 1.15.
                peachColorFilter.setGreenMin(0, 0.85f, 1.f);
                peachColorFilter.setBlueMin(0, 1.15f, 1.f);
                break;
            case SELFIE_NATURE:
                filter = new GPUImageLevelsFilter();
                GPUImageLevelsFilter natureColorFilter = (GPUImageLevelsFilter) filter;
                // Red middle drops to 0.85 and green rises to 1.15, while blue keeps the filter's
                // defaults.
                natureColorFilter.setRedMin(0, 0.85f, 1.f);
                natureColorFilter.setGreenMin(0, 1.15f, 1.f);
                break;
            case SELFIE_DARK:
                filter = new GPUImageFilterGroup();
                GPUImageLevelsFilter darkFilter = new GPUImageLevelsFilter();
                darkFilter.setMin(0, 0.8f, 1.f);
                GPUImageHighlightShadowFilter whiteningFilter = new GPUImageHighlightShadowFilter();
                whiteningFilter.setHighlights(0.75f);
                ((GPUImageFilterGroup) filter).addFilter(darkFilter);
                ((GPUImageFilterGroup) filter).addFilter(whiteningFilter);
                break;
            case SELFIE_VINCI:
                filter = new GPUImageToneCurveFilter();
                GPUImageToneCurveFilter vinciFilter = (GPUImageToneCurveFilter) filter;
                // Blue is lifted at the dark end and cut at the bright end: input 0 maps to 0.15
                // and input 1 to 0.85.
                vinciFilter.setBlueControlPoints(new PointF[]{
                        new PointF(0.f, 0.15f),
                        new PointF(1.f, 0.85f)
                });
                // An S-curve on red: 0.2 falls to 0.1 and 0.65 rises to 0.75, while both ends stay
                // fixed.
                vinciFilter.setRedControlPoints(new PointF[]{
                        new PointF(0.f, 0.f),
                        new PointF(0.2f, 0.1f),
                        new PointF(0.65f, 0.75f),
                        new PointF(1.f, 1.f)
                });
                // A milder S-curve on all channels together: 0.2 maps to 0.15 and 0.65 to 0.70.
                vinciFilter.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0.f, 0.f),
                        new PointF(0.2f, 0.15f),
                        new PointF(0.65f, 0.70f),
                        new PointF(1.f, 1.f)
                });
                break;
        }
        return filter;
    }

    @Override
    public void onReady() {
        // Shows the smoothed bitmap again with the current preset rebuilt on top.
        gpuImageView.setImage(processedBitmap);
        applyFilter(true);
    }

    @Override
    public View getPopulatedView() {
        onClick2();
        return rootView;
    }

    /**
     * Dismissing a dialog whose window is already gone throws IllegalArgumentException, which is
     * ignored here.
     */
    @Override
    public void dismissProgress() {
        try {
            if (this.progressDialog3 != null && this.progressDialog3.isShowing()) {
                this.progressDialog3.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only tiles tagged with a Filter change the preset; other tags pass the instanceof check
        // below and are ignored.
        BusinessModel model = (BusinessModel) view.getTag();
        if (model instanceof Filters.Filter) {
            Filters.Filter filter = (Filters.Filter) model;
            // A tap on the preset that is already selected does nothing, so no re-render or
            // analytics event happens.
            if (filter.getType() != selectedType) {
                selectedType = ((Filters.Filter) model).getType();
                applyFilter(true);
                scrollView.onClick();
                Analytics.getInstance().trackEvent(getScreenName(), filters.getDescription(), ((Filters.Filter) model).getLabel() + " - Selected");
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1200x800 photo gives a ratio of 1.5. In a 1080x1920 space, 1080/1.5 = 720 <
        // 1920, so the view measures 1080x720. In a 1080x600 space, 720 is not less than 600, so
        // the width becomes round(600*1.5) = 900 and the view is 900x600.
        if (aspectRatio != 0f) {
            int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
            int calculatedHeight = originalHeight;
            int calculatedWidth = originalWidth;
            if (originalWidth / aspectRatio < originalHeight) {
                calculatedHeight = Math.round(originalWidth / aspectRatio);
            } else {
                calculatedWidth = Math.round(originalHeight * aspectRatio);
            }
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(
                            calculatedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            calculatedHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // Float division; a photo of height 0 would give an infinite or NaN ratio.
        aspectRatio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
        smoothLevel = 3;
        // Mutable copy of the same size and config, as the target that the smoothing result is
        // written into.
        processedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        smoothFilter = new SmoothAndSharpFilter();
        Mat temp = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, temp);
        sourceMat = new Mat();
        // bitmapToMat gives four-channel RGBA; the alpha channel is dropped because the smoothing
        // filter is given a three-channel frame.
        Imgproc.cvtColor(temp, sourceMat, Imgproc.COLOR_RGBA2RGB);
        // Only the temporary RGBA Mat is released; sourceMat stays alive for every smoothing run.
        temp.release();
        smoothFilter.setOriginalFrame(sourceMat);
        // A new executor is created on each call.
        executor2 = ThreadPools.newSingleThreadPool();
    }

    public void setFirstTouchListener(Callbacks.ReleaseCallback callback) {
        firstTouchListener = callback;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
