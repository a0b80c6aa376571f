/*
 * Builds the doodle tool: a drawing layer over the source image, a row of brush and shape styles,
 * and an options panel with colour, size, transparency and shape-distance controls plus a preview.
 * setBitmap comes first, then getOverlappingView, which adds an AddDoodleView with a transparent
 * ARGB_8888 layer, then getPopulatedView, which loads the style list and builds both panels. That
 * order matters because the panels read sourceBitmap, filterList and doodleView. Brush settings
 * live in shared fields that are pushed to both the preview and the main doodle view.
 * getCombinedBitmap draws the layer over the source and stores the result in the application.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.mitador.R;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.BusinessModel;
import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.view.colormixing.SingleColorSelectionView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class DoodleView extends BaseToolView implements View.OnClickListener, Callbacks.AdapterCallback, Callbacks.TwoStateCallback {

    private Bitmap sourceBitmap;
    private AddDoodleView doodleView;
    private LinearLayout toolsContainer;
    private View optionsView;
    private View textToolView;
    private HorizScrollView filterScrollView;
    private Filters filters;
    private float aspectRatio = 0.0f;

    /**
     * One flag per style, true until that style is first selected; applyStyleDefaults loads
     * defaults only while the flag is true, so later selections keep the current settings.
     */
    Boolean style1Fresh = true,
            style2Fresh = true,
            style3Fresh = true,
            style4Fresh = true,
            style5Fresh = true,
            style6Fresh = true,
            style7Fresh = true,
            style8Fresh = true,
            triangleFresh = true,
            circleFresh = true,
            rectangleFresh = true,
            heartFresh = true;

    /**
     * Shared by all styles rather than stored per style, so switching style carries the current
     * values over unless the new style is still fresh. Transparency is an alpha from 0 to 255,
     * shown on its seekbar as a percentage.
     */
    private int brushSize = 10, brushTransparency = 255;
    /**
     * Shape distance; only the triangle, rectangle, circle and heart defaults change it.
     */
    int distanceShape = 40;
    private int brushColor = Color.argb(255, 0, 0, 255);
    private ArrayList<Filters.Filter> filterList;
    private SingleColorSelectionView colorSelectionView;
    private LinearLayout sizeOptionsLayout;
    SeekBar sizeSeekBar, transparencySeekBar, distanceSeekBar;
    /**
     * Starts as style 1 without applyStyleDefaults running for it; the field initial values (size
     * 10, alpha 255) already match that style's defaults.
     */
    private FilterCreater.FilterType currentStyle = FilterCreater.FilterType.DOODLE_STYLE1;
    /**
     * Drawing preview inside the options panel; it takes input while the panel is shown, and the
     * main doodleView has drawing disabled during that time.
     */
    private AddDoodleView previewDoodleView;
    private GPUImageView gpuImageView;
    private Bitmap doodleBitmap;

    public DoodleView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Initialise filters
     **/
    private void initFilters() {
        filters = FilterCreater.createDoodleStyleFilters(context);
        filterList = filters.getFilters();
        // filterList has to be set before createFilterPanel, because buildOptionsPanel reads its
        // first two entries.
        rootView = createFilterPanel();
    }

    /**
     * Create the options panel with seekbars for size, color and transparency
     **/
    private void buildOptionsPanel() {
        optionsView = inflater.inflate(R.layout.view_doodle_options, null);
        colorSelectionView = (SingleColorSelectionView) optionsView.findViewById(R.id.colorselectionView);
        sizeOptionsLayout = (LinearLayout) optionsView.findViewById(R.id.llsizeoptions);
        // Only onStepChanged is used: the chosen colour goes to both the preview and the main
        // doodle view.
        colorSelectionView.setColorChangeListener(new Callbacks.ProgressCallback() {

            @Override
            public void onProgress(int high, int middle, float mixHigh,
                                   float mixMiddle, float mixLow) {

            }

            @Override
            public void onStepChanged(int value) {
                brushColor = value;
                previewDoodleView.setDoodleColor(brushColor);
                doodleView.setDoodleColor(brushColor);
            }
        });

        optionsView.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Closing the panel pushes every current setting to the main doodle view
                        // and turns its drawing back on, since opening the panel turned it off.
                        ViewAnimations.hideBars(fragment);
                        doodleView.setDoodleSize(brushSize);
                        doodleView.setDoodleColor(brushColor);
                        doodleView.setDoodleTransparency(brushTransparency);
                        doodleView.setDoodleDistanceShape(distanceShape);
                        doodleView.setIsDrawAllowable(true);
                        doodleView.updatePaint();
                    }
                });

        RadioGroup colorToolsLayout = (RadioGroup) optionsView.findViewById(R.id.llDoodleSliderList);
        RadioButton colorButton = (RadioButton) colorToolsLayout.findViewById(R.id.color);
        RadioButton sizeButton = (RadioButton) colorToolsLayout.findViewById(R.id.size);
        // The two radio buttons take the types of the first two styles as tags, so the list must
        // hold at least two entries.
        colorButton.setTag(filterList.get(0).getType());
        sizeButton.setTag(filterList.get(1).getType());

        /** Setup and initialise size, transparency, distance seekbars **/
        sizeSeekBar = (SeekBar) optionsView.findViewById(R.id.sizeseekbar);
        transparencySeekBar = (SeekBar) optionsView.findViewById(R.id.transparencyseekbar);
        distanceSeekBar = (SeekBar) optionsView.findViewById(R.id.distanceseekbar);
        // Transparency is shown as a percentage: alpha 255 gives round(100.0) = 100.
        sizeSeekBar.setProgress(brushSize);
        transparencySeekBar.setProgress(Math.round(brushTransparency * 100 / 255f));
        distanceSeekBar.setProgress(distanceShape);

        sizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Adding 0.001 before the cast leaves any non-negative progress unchanged,
                        // e.g. 15 stays 15.
                        brushSize = (int) (progress + 0.001);
                        previewDoodleView.setDoodleSize(brushSize);
                        doodleView.setDoodleSize(brushSize);
                    }
                });

        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer scaling back to alpha, e.g. progress 50 gives 127 and 100 gives 255; 127
                // maps back to round(49.8) = 50, so the round trip is stable.
                brushTransparency = progress * 255 / 100;
                previewDoodleView.setDoodleTransparency(brushTransparency);
                doodleView.setDoodleTransparency(brushTransparency);
            }
        });

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                distanceShape = progress;
                previewDoodleView.setDoodleDistanceShape(distanceShape);
                doodleView.setDoodleDistanceShape(distanceShape);
            }
        });

        colorToolsLayout.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {

                        // Both sub-panels are hidden first, so afterwards at most one is visible,
                        // the one matching the checked button; an unknown id leaves both hidden.
                        colorSelectionView.setVisibility(View.GONE);
                        sizeOptionsLayout.setVisibility(View.GONE);
                        switch (checkedId) {
                            case R.id.color:
                                colorSelectionView.setVisibility(View.VISIBLE);
                                break;
                            case R.id.size:
                                sizeOptionsLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

        previewDoodleView = (AddDoodleView) optionsView.findViewById(R.id.addDoodleView);
        // While the options are open, drawing goes to the preview, and the main doodle view
        // ignores input until cancel turns it back on.
        previewDoodleView.startDrawing();
        previewDoodleView.setIsDrawAllowable(true);
        doodleView.setIsDrawAllowable(false);
        // The options panel replaces whatever the bottom toolbar held.
        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(optionsView);
        ViewAnimations.showBars(fragment);
    }

    /** Create the transparent bitmap on top of which drawing will be done **/
    private void createDoodleBitmap() {
        // Same size as the source and ARGB_8888, so untouched pixels stay transparent and
        // getCombinedBitmap can draw the layer straight over the source.
        doodleBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        doodleView.setDoodleBitmap(doodleBitmap);
    }

    /**
     * First time selecting the doodle style will select default brush size, transparency and distance(for shapes)
     */
    private void applyStyleDefaults() {
        // Each case loads that style's defaults only on first selection and then clears its flag.
        // Style 7 defaults to size 2; the four shapes to size 20, with distance 100 for the
        // triangle and 40 for the others; the other brushes to size 10. All use alpha 255, and
        // brush styles leave distanceShape as it was.
        switch (currentStyle) {
            case DOODLE_STYLE1:
                if (style1Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style1Fresh = false;
                break;

            case DOODLE_STYLE2:
                if (style2Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style2Fresh = false;
                break;

            case DOODLE_STYLE3:
                if (style3Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style3Fresh = false;
                break;

            case DOODLE_STYLE4:
                if (style4Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style4Fresh = false;
                break;
            case DOODLE_STYLE5:
                if (style5Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style5Fresh = false;
                break;

            case DOODLE_STYLE6:
                if (style6Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style6Fresh = false;
                break;

            case DOODLE_STYLE7:
                if (style7Fresh) {
                    brushSize = 2;
                    brushTransparency = 255;
                }
                style7Fresh = false;
                break;

            case DOODLE_STYLE8:
                if (style8Fresh) {
                    brushSize = 10;
                    brushTransparency = 255;
                }
                style8Fresh = false;
                break;

            case DOODLE_TRIANGLE:
                if (triangleFresh) {
                    brushSize = 20;
                    brushTransparency = 255;
                    distanceShape = 100;
                }
                triangleFresh = false;
                break;

            case DOODLE_RECTANGLE:
                if (rectangleFresh) {
                    brushSize = 20;
                    brushTransparency = 255;
                    distanceShape = 40;
                }
                rectangleFresh = false;
                break;

            case DOODLE_CIRCLE:
                if (circleFresh) {
                    brushSize = 20;
                    brushTransparency = 255;
                    distanceShape = 40;
                }
                circleFresh = false;
                break;

            case DOODLE_HEART:
                if (heartFresh) {
                    brushSize = 20;
                    brushTransparency = 255;
                    distanceShape = 40;
                }
                heartFresh = false;
                break;
        }

        // The preview gets the values directly; setting the seekbars keeps the panel in step, and
        // their listeners forward changed values to doodleView as well.
        previewDoodleView.setDoodleSize(brushSize);
        previewDoodleView.setDoodleTransparency(brushTransparency);
        previewDoodleView.setDoodleDistanceShape(distanceShape);
        sizeSeekBar.setProgress(brushSize);
        // The transparency listener scales progress back to 0..255 when it fires.
        transparencySeekBar.setProgress(Math.round(brushTransparency * 100 / 255f));
        distanceSeekBar.setProgress(distanceShape);
        previewDoodleView.updatePaint();
        doodleView.updatePaint();
        // doodleView gets the new style after updatePaint here; onClick sets it again, together
        // with the preview's style.
        doodleView.setSubFilterType(currentStyle);
    }


    @Override
    public int getItemType(int position) {
        // All rows share one view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int itemType) {
        // This view becomes the click listener of every row, so style taps arrive in onClick
        // below.
        View adapterView = inflater.inflate(R.layout.view_mini_filter_brush, viewGroup, false);
        adapterView.setOnClickListener(this);
        return new HorizScrollView.FilterViewHolder(adapterView);
    }


    @Override
    public void onClick2() {
        // Expands the main toolbar and hides the bottom toolbar, where the options panel was
        // placed.
        ViewAnimations.expandHeight(fragment.getMainToolbar());
        ViewAnimations.hide(fragment.getBottomToolbar());

    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
        filterScrollView.bindViewHolder(position, viewHolder);
        BusinessModel modelItem = (BusinessModel) viewHolder.itemView.getTag();
        // Highlights the row of the current style; a row without a tag is highlighted too.
        if (modelItem == null || ((Filters.Filter) modelItem).getType() == currentStyle) {
            viewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(
                    getResources().getColor(R.color.holo_blue_dark));
        } else {
            viewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(
                    getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onSecond() {
        // Does the same as onClick2.
        ViewAnimations.expandHeight(fragment.getMainToolbar());
        ViewAnimations.hide(fragment.getBottomToolbar());
    }

    /**
     * Create the doodle tool panel
     **/
    protected View createFilterPanel() {

        // The tool row is 80 dp high, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(context, 80));
        rootView = LayoutInflater.from(context).inflate(R.layout.view_doodle, null);
        rootView.setLayoutParams(params);

        textToolView = rootView.findViewById(R.id.textTool);
        // Built right away, so optionsView already exists when the text tool is first tapped, and
        // a tap then only shows the bars again.
        buildOptionsPanel();
        textToolView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (optionsView == null) {
                    buildOptionsPanel();
                } else {
                    ViewAnimations.showBars(fragment);
                }

                // Every opening resets the preview and gives drawing to it, taking it away from
                // the main doodle view.
                previewDoodleView.startDrawing();
                previewDoodleView.setIsPreviewDrawAllowable(true);
                doodleView.setIsDrawAllowable(false);
            }
        });

        toolsContainer = (LinearLayout) rootView.findViewById(R.id.tools);

        // The style list: its seekbar handle is hidden, it uses the filters loaded by initFilters,
        // and this view serves as its click listener and as the adapter that creates and binds its
        // rows.
        filterScrollView = new HorizScrollView(context, fragment);
        filterScrollView.setHandleSeekBarVisibility(false);
        filterScrollView.setFilterList(filters);
        // Receives whatever gpuImageView holds at this point, so setGPUImageView must run before
        // getPopulatedView for the list to get a non-null view.
        filterScrollView.setGPUImageView(gpuImageView);
        filterScrollView.setOnClickListener(this);
        filterScrollView.setIAddListItemView(this);

        // The list is built from sourceBitmap, so setBitmap must have run.
        toolsContainer.addView(filterScrollView.initWithBitmap(sourceBitmap));
        return rootView;
    }

    public Bitmap getCombinedBitmap() {
        Bitmap doodleBitmap = doodleView.getmDoodleBitmap();
        Bitmap combinedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                sourceBitmap.getConfig());
        // The source is drawn first with an identity matrix, then the layer at the origin; the
        // layer was created at the source's size, so the strokes line up. The result is also
        // stored in the application as the edited bitmap.
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(sourceBitmap, new Matrix(), null);
        canvas.drawBitmap(doodleBitmap, 0, 0, null);
        MitaDorApplication.getInstance().setEditedBitmap(combinedBitmap);
        return combinedBitmap;
    }

    public View getOverlappingView() {
        // Each call creates a new AddDoodleView and layer and adds it as a child; the doodleView
        // field points to the newest one.
        doodleView = new AddDoodleView(context, null);
        doodleView.setBitmap(sourceBitmap);
        createDoodleBitmap();
        addView(doodleView);
        return this;
    }

    @Override
    public View getPopulatedView() {
        // Rebuilds the style list and both panels on every call, and needs doodleView from
        // getOverlappingView.
        initFilters();
        doodleView.updatePaint();
        return rootView;
    }

    @Override
    public void undo() {
        doodleView.undo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        BusinessModel modelItem = (BusinessModel) view.getTag();
        // Only a change of style does any work; tapping the current style leaves the settings and
        // the preview untouched. Rows are expected to carry a Filters.Filter tag.
        if (((Filters.Filter) modelItem).getType() != currentStyle) {
            currentStyle = ((Filters.Filter) modelItem).getType();
            applyStyleDefaults();
            filterScrollView.onClick();
            previewDoodleView.startDrawing();
            doodleView.setSubFilterType(currentStyle);
            previewDoodleView.setSubFilterType(currentStyle);
        }
    }


    public void setBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.aspectRatio = ((float) sourceBitmap.getWidth()) / ((float) sourceBitmap.getHeight());
    }


    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
