/*
 * Builds a Levels adjustment panel: a histogram of a downscaled copy of the image, a channel
 * selector, a hold-to-compare button and a reset button. setBitmap must run before
 * getPopulatedView, because it scales the image and computes the first (luminance) histogram,
 * which initialize then hands to HistogramLevelView. When the user moves the level handles, the
 * view reports four min/gamma/max triples through onPathsChanged. Those triples drive two
 * GPUImageLevelsFilter instances chained in one group on the shared GPUImageView. Switching
 * channel recomputes the histogram for that channel and pushes it back to the view.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks.PathsCallback;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.FilterCreater;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class LevelFilterPanel extends BaseToolView implements PathsCallback {

    /**
     * Created in createView; it receives histograms from this panel and reports level changes back
     * through onPathsChanged.
     */
    HistogramLevelView histogramView;
    private Bitmap bitmap;
    private Bitmap scaledBitmap;
    /**
     * Pixel budget for the histogram copy, assigned in scaleBitmap.
     */
    private int targetPixelCount;

    /**
     * 直方圖對應的 Mat。
     */
    private Mat histogramMat;
    /**
     * 紅色通道直方圖對應的 Mat。
     */
    private Mat redMat;
    /**
     * 綠色通道直方圖對應的 Mat。
     */
    private Mat greenMat;
    /**
     * 藍色通道直方圖對應的 Mat。
     */
    private Mat blueMat;
    /**
     * RGB通道直方圖對應的 Mat。
     */
    private Mat rgbMat;

    /**
     * Selects which histogram is computed: -1 for luminance (gray conversion), or 0, 1 or 2 for
     * the red, green or blue column of the RGBA Mat. setBitmap starts it at -1.
     */
    private int levelChannel;
    private HistogramLevelView.HistType histType;

    private Filters filters;
    private ArrayList<Filters.Filter> filterList;
    private GPUImageView gpuImageView;


    /**
     * Built lazily on the first onPathsChanged; until then it is null and onReady does nothing.
     */
    private GPUImageFilterGroup filterGroup;
    /**
     * Takes the first path's triple and applies it to all channels at once.
     */
    private GPUImageLevelsFilter levelsFilter;
    /**
     * Takes the second, third and fourth paths for red, green and blue; it is added after
     * levelsFilter, so it works on colors that are already adjusted.
     */
    private GPUImageLevelsFilter channelLevelsFilter;

    /**
     * The four histogram Mats are allocated once here and then refilled by calcHist on each
     * computeHistogram; histogramMat stays null until the first computation.
     */
    public LevelFilterPanel(Context context, BaseFragment base) {
        super(context, base);
        rgbMat = new Mat();
        redMat = new Mat();
        greenMat = new Mat();
        blueMat = new Mat();
    }

    /**
     * Runs on each getPopulatedView, so the filter list and the root view are rebuilt every time
     * the panel is shown.
     */
    private void initialize() {
        filters = FilterCreater.createLevelFilters(context);
        filterList = filters.getFilters();

        this.rootView = createView();
        histogramView.setHistogram(histogramMat, histType);
        histogramView.setLevelChangeListener(this);
    }

    private View createView() {
        View mView = inflater.inflate(R.layout.view_level_filter, null);
        histogramView = (HistogramLevelView) mView.findViewById(R.id.histogramView);

        RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
        RadioButton rgbRadio = (RadioButton) radioGroup.findViewById(R.id.rgb);
        RadioButton redRadio = (RadioButton) radioGroup.findViewById(R.id.red);
        RadioButton greenRadio = (RadioButton) radioGroup.findViewById(R.id.green);
        RadioButton blueRadio = (RadioButton) radioGroup.findViewById(R.id.blue);

        // Tags each radio with the type of the filter at indices 0 to 3, so the level filter list
        // must hold at least four entries in RGB, red, green, blue order.
        rgbRadio.setTag(filterList.get(0).getType());
        redRadio.setTag(filterList.get(1).getType());
        greenRadio.setTag(filterList.get(2).getType());
        blueRadio.setTag(filterList.get(3).getType());

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than red, green or blue falls back to index 0, the RGB
                // entry.
                int index = 0;
                switch (checkedId) {
                    case R.id.red:
                        index = 1;
                        break;
                    case R.id.green:
                        index = 2;
                        break;
                    case R.id.blue:
                        index = 3;
                        break;
                }

                FilterCreater.FilterType type = filterList.get(index).getType();
                selectChannel(type);
            }
        });

        // Pressing shows the unfiltered image and releasing restores the level group; returning
        // true keeps this button receiving the up event.
        mView.findViewById(R.id.btnCompare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onClick2();
                        break;
                    case MotionEvent.ACTION_UP:
                        onReady();
                        break;
                }
                return true;
            }
        });

        View resetRadio = mView.findViewById(R.id.resetRadioGroup);
        resetRadio.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLevels();
            }
        });

        return mView;
    }

    /**
     * 重置 調色區間。
     */
    private void resetLevels() {
        // Recomputes the histogram for the current channel and returns the view's handles to their
        // start positions; this method itself does not touch the GPU filters.
        if (rgbMat != null) {
            rgbMat.empty();
            redMat.empty();
            greenMat.empty();
            blueMat.empty();

            computeHistogram();
            histogramView.reset();
        }
    }

    public void onClick2() {
        // Swaps in a pass-through GPUImageFilter so the original image shows, while filterGroup
        // keeps its settings for onReady.
        gpuImageView.setFilter(new GPUImageFilter());
    }

    @Override
    public void onPathsChanged(ArrayList<Float> path1, ArrayList<Float> path2, ArrayList<Float> path3, ArrayList<Float> path4) {
        // Each path must hold at least three values, read as min, gamma and max. The output range
        // is always fixed at 0.0 to 1.0.
        float minInput1 = path1.get(0);
        float gammaInput1 = path1.get(1);
        float maxInput1 = path1.get(2);

        float minInput2 = path2.get(0);
        float gammaInput2 = path2.get(1);
        float maxInput2 = path2.get(2);

        float minInput3 = path3.get(0);
        float gammaInput3 = path3.get(1);
        float maxInput3 = path3.get(2);

        float minInput4 = path4.get(0);
        float gammaInput4 = path4.get(1);
        float maxInput4 = path4.get(2);

        // The first call builds the group and installs it on the view. Later calls only change the
        // values in the existing filters and ask for a redraw, so the chain is set on the view
        // once.
        if (filterGroup == null) {
            filterGroup = new GPUImageFilterGroup();
            levelsFilter = new GPUImageLevelsFilter();
            levelsFilter.setMin(minInput1, gammaInput1, maxInput1, 0.0f, 1.0f);

            channelLevelsFilter = new GPUImageLevelsFilter();
            channelLevelsFilter.setRedMin(minInput2, gammaInput2, maxInput2, 0.0f, 1.0f);
            channelLevelsFilter.setGreenMin(minInput3, gammaInput3, maxInput3, 0.0f, 1.0f);
            channelLevelsFilter.setBlueMin(minInput4, gammaInput4, maxInput4, 0.0f, 1.0f);

            filterGroup.addFilter(levelsFilter);
            filterGroup.addFilter(channelLevelsFilter);

            gpuImageView.setFilter(filterGroup);
        }
        else {
            levelsFilter.setMin(minInput1, gammaInput1, maxInput1, 0.0f, 1.0f);

            channelLevelsFilter.setRedMin(minInput2, gammaInput2, maxInput2, 0.0f, 1.0f);
            channelLevelsFilter.setGreenMin(minInput3, gammaInput3, maxInput3, 0.0f, 1.0f);
            channelLevelsFilter.setBlueMin(minInput4, gammaInput4, maxInput4, 0.0f, 1.0f);

            gpuImageView.requestRender();
        }
    }

    @Override
    public void onReady() {
        if (filterGroup != null) {
            gpuImageView.setFilter(filterGroup);
        }
    }

    @Override
    public View getPopulatedView() {
        // The real controls go into the fragment's bottom toolbar with a transparent background;
        // the returned zero-size View only fills the caller's slot. onResumeView later sets the
        // toolbar back to colorPrimary.
        initialize();

        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(rootView);
        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        fragment.getBottomToolbar().setVisibility(View.VISIBLE);

        View resetView = new View(context);
        resetView.setLayoutParams(new Toolbar.LayoutParams(0, 0));

        return resetView;
    }

    private void scaleBitmap() {
        // Downscale to about 320 x 240 pixels, keeping both sides even
        targetPixelCount = 320 * 240;

        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();

        int pixelCount = origWidth * origHeight;

        // The ratio is sqrt(pixels / target). For 1920 x 1080: 2073600 / 76800 = 27 and the ratio
        // is about 5.196, so the width is 369.5, then 369, then 370, and the height is 207.8, then
        // 207, then 208. Images smaller than the target get a ratio below 1 and are scaled up.
        float scaleRatio = (float) Math.sqrt((double) pixelCount / targetPixelCount);
        int scaledWidth = (int) (origWidth / scaleRatio);
        int scaledHeight = (int) (origHeight / scaleRatio);

        if (scaledWidth % 2 != 0) {
            scaledWidth += 1;
        }
        if (scaledHeight % 2 != 0) {
            scaledHeight += 1;
        }

        scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                scaledWidth, scaledHeight, false);
    }

    /**
     * Uses 256 bins over 0..256, min-max normalized so the tallest bin is 1.0 and the lowest is
     * 0.0. Does nothing without scaledBitmap, leaving histogramMat and histType as they were.
     */
    private void computeHistogram() {
        if (scaledBitmap == null)
            return;

        Mat rgb = new Mat();
        Mat gray = new Mat();
        // bitmapToMat yields an RGBA Mat, so channel indices 0, 1 and 2 are red, green and blue.
        Utils.bitmapToMat(scaledBitmap, rgb);
        ArrayList<Mat> rgbMatList = new ArrayList<>();

        // Only luminance mode needs the gray image; the other modes read one channel of rgb
        // directly.
        if (levelChannel == -1) { // RGB
            Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_RGBA2GRAY);
        }

        switch (levelChannel) {
            case -1:
                rgbMatList.add(gray);
                MatOfInt channels = new MatOfInt(0);
                MatOfInt hs = new MatOfInt(256);
                MatOfFloat rs = new MatOfFloat(0.0f, 256.0f);
                Imgproc.calcHist(rgbMatList, channels, new Mat(), rgbMat, hs, rs);
                Core.normalize(rgbMat, rgbMat, 0.0d, 1.0d, Core.NORM_MINMAX);

                // histogramMat refers to the same Mat object as rgbMat, so the next calcHist into
                // rgbMat changes what the view was given.
                histogramMat = rgbMat;
                histType = HistogramLevelView.HistType.HIST_RGB;
                break;
            case 0: // Red
                rgbMatList.add(rgb);
                MatOfInt channels2 = new MatOfInt(0);
                MatOfInt hs2 = new MatOfInt(256);
                MatOfFloat rs2 = new MatOfFloat(0.0f, 256.0f);
                Imgproc.calcHist(rgbMatList, channels2, new Mat(), redMat, hs2, rs2);
                Core.normalize(redMat, redMat, 0.0d, 1.0d, Core.NORM_MINMAX);

                histogramMat = redMat;
                histType = HistogramLevelView.HistType.HIST_RED;
                break;
            case 1: // Green
                rgbMatList.add(rgb);
                MatOfInt channels3 = new MatOfInt(1);
                MatOfInt hs3 = new MatOfInt(256);
                MatOfFloat rs3 = new MatOfFloat(0.0f, 256.0f);
                Imgproc.calcHist(rgbMatList, channels3, new Mat(), greenMat, hs3, rs3);
                Core.normalize(greenMat, greenMat, 0.0d, 1.0d, Core.NORM_MINMAX);

                histogramMat = greenMat;
                histType = HistogramLevelView.HistType.HIST_GREEN;
                break;
            case 2: // Blue
                rgbMatList.add(rgb);
                MatOfInt channels4 = new MatOfInt(2);
                MatOfInt hs4 = new MatOfInt(256);
                MatOfFloat rs4 = new MatOfFloat(0.0f, 256.0f);
                Imgproc.calcHist(rgbMatList, channels4, new Mat(), blueMat, hs4, rs4);
                Core.normalize(blueMat, blueMat, 0.0d, 1.0d, Core.NORM_MINMAX);

                histogramMat = blueMat;
                histType = HistogramLevelView.HistType.HIST_BLUE;
                break;
        }
        // Only the temporary Mats are released; the four histogram Mats live as long as the panel.
        rgb.release();
        gray.release();
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_protools_level);
    }

    @Override
    public void onCleanup() {
        // Shows the level tutorial dialog when the panel closes; context must be a BaseActivity,
        // or the cast throws.
        super.onCleanup();

        // show tutorials
        TutorialsFragment tf = new TutorialsFragment();
        tf.setType(context, TutorialsManager.Type.LEVEL);
        tf.show(((BaseActivity) context).getSupportFragmentManager(), "tutorials");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
    }

    private void selectChannel(FilterCreater.FilterType type) {
        // Types other than the four level types leave levelChannel unchanged, and the histogram is
        // still recomputed and resent.
        switch (type) {
            case LEVEL_RGB: // RGB
                levelChannel = -1;
                break;
            case LEVEL_R: // Red
                levelChannel = 0;
                break;
            case LEVEL_G: // Green
                levelChannel = 1;
                break;
            case LEVEL_B: // Blue
                levelChannel = 2;
                break;
        }
        computeHistogram();
        histogramView.setHistogram(histogramMat, histType);
    }

    public void setBitmap(Bitmap bitmap) {
        // Each new bitmap resets the histogram to luminance mode, whatever channel was selected
        // before.
        this.bitmap = bitmap;
        scaleBitmap();
        levelChannel = -1;
        histType = HistogramLevelView.HistType.HIST_RGB;

        computeHistogram();
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        // Must be set before the user touches compare or levels, since both call into it without a
        // null check.
        this.gpuImageView = gpuImageView;
    }
}
