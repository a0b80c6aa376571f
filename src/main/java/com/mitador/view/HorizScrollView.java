package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.loader.FilterFactory;
import com.mitador.loader.FilterThumbnailLoader;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Shows a horizontal list of filters with thumbnails and applies the chosen one to gpuImageView,
 * with an optional intensity seek bar.
 */
public class HorizScrollView extends BaseToolView implements
        SeekBar.OnSeekBarChangeListener, // For handling intensity change
        Callbacks.AdapterCallback { // For recycler view handling


    /**
     * This is for handling generation of filter thumbnails in a different
     * layer.
     */
    public static interface ThumbnailFilterSource {

        // Filter creation logic to be implemented here
        GPUImageFilter createFilter(FilterCreater.FilterType filterType);

    }


    // Context
    private Context context;

    // Layout inflater
    private LayoutInflater inflater;

    // The final filter that the caller deems fit for binding
    private GPUImageFilter filter;

    // Creates filters for thumbnails, if set by the caller
    private ThumbnailFilterSource thumbLogic;

    // Current filter type
    private FilterCreater.FilterType selectedFilterType;

    // Available filters
    private Filters filterList;

    // Filter adjustment
    private FilterFactory.FilterAdjuster adjuster;

    // This is the target view on which the final filter is applied
    private GPUImageView gpuImageView;

    // Root view for inflating
    private View rootView;

    // RecyclerView for displaying filters
    private RecyclerView recyclerView;

    // Selects and applies the clicked filter
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        // The tag is set in bindViewHolder. selectedType is updated before the refresh so the
        // highlight moves to the clicked item.
        @Override
        public void onClick(View v) {
            Filters.Filter filter = (Filters.Filter) v.getTag();
            selectedType = filter.getType();
            applyFilter(filter);
            HorizScrollView.this.onClick();
        }
    };

    // This method is used for refreshing the filter list when clicked
    public void onClick() {
        // The adapter is null until initWithBitmap has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Used for getting image thumbnails
    private GPUImage gpuImage;

    // Thumbnail generation maximum size
    private int thumbSize;

    /**
     * The adapter for the filter list, with a single type of view + view holder
     */
    private MitaDorRecyclerAdapter adapter;
    // If there is any listener for views attached to recycler items
    private Callbacks.AdapterCallback itemListener;
    // Right now not used for this recycler view
    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_mini_filter, parent, false);
        view.setOnClickListener(itemClickListener);
        return new FilterViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, final RecyclerView.ViewHolder holder) {
        // Item setup
        final Filters.Filter filter = (Filters.Filter) filterList.getFilters().get(position);
        ((FilterViewHolder) holder).titleView.setText(filter.getName());
        // Tag the holder
        holder.itemView.setTag(filter);
        // Set background of current selection
        try {
            // The item whose type equals selectedType gets holo_blue_dark, and every other item is
            // transparent.
            if (filter != null && filter.getType() != selectedType) {
                holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(
                        getResources().getColor(android.R.color.transparent));
            } else {
                holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(
                        getResources().getColor(R.color.holo_blue_dark));
            }
        } catch (Exception e) {
        }

        // Thumbnail loading
        if (filter != null && filter.getMin() != -1) {
            ((FilterViewHolder) holder).thumbView.setImageDrawable(context.getResources()
                    .getDrawable(filter.getMin()));
        } else {// Use thumbnail loader
            // Reached when getMin() is -1 and the filter has no drawable. The thumbnail is then
            // rendered from the thumb bitmap given to gpuImage.
            thumbGenerator.load(filter, new FilterThumbnailLoader.ThumbnailCallback() {
                // Uses thumbLogic when it is set, otherwise FilterFactory. Any exception yields a
                // null bitmap.
                @Override
                public Bitmap createBitmap() {
                    // Create new filter from logic pipeline that caller has implemented
                    GPUImageFilter thumbFilter = thumbLogic != null ? thumbLogic.createFilter(filter
                            .getType()) : FilterFactory.create(context, filter.getType());
                    //Set the final filter
                    gpuImage.setFilter(thumbFilter);
                    // Return the result
                    Bitmap bm = null;
                    try {
                        bm = gpuImage.getBitmapWithFilterApplied();
                    } catch (Exception e) {

                    }
                    return bm;
                }

                // The holder may have been rebound to another filter before the bitmap arrives.
                // The bitmap is set only if the tag still has the same type.
                @Override
                public void onBitmapReady(FilterCreater.FilterType filterType, Bitmap bitmap) {
                    // Set thumbnail if the current filter match's that passed as per the callback
                    if (filterType == ((Filters.Filter) holder.itemView.getTag()).getType())
                        setThumbnail(((FilterViewHolder) holder).thumbView, bitmap);
                }
            });
        }
    }


    // Thumbnail generator
    private FilterThumbnailLoader thumbGenerator;

    /**
     * Construct programatically
     */
    public HorizScrollView(Context context, BaseFragment base) {
        this(context, base, null);
    }

    /**
     * Construct from XML file
     */
    public HorizScrollView(Context context, BaseFragment base, AttributeSet attrs) {
        this(context, base, attrs, 0);
    }

    /**
     * Construct from XML file
     */
    public HorizScrollView(Context context, BaseFragment base, AttributeSet attrs, int defStyle) {
        // The layout must be inflated before the lookups below, and the cache must exist before
        // any thumbnail load.
        super(context, base, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.tool_gpu_filter, this);
        // Recycler for showing filters
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Filter intensity
        ((SeekBar) rootView.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
        // GPUImage object
        gpuImage = new GPUImage(this.context);
        // Maximum thumb size to be generated
        thumbSize = getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);
        // Thumbnail generator for filters
        thumbGenerator = new FilterThumbnailLoader();
        thumbGenerator.initCache();
    }

    // Whether this view shows or hides the intensity seek bar
    private boolean handleSeekBar = true;

    /**
     * Sets a generated thumbnail on the item's image view
     */
    private void setThumbnail(ImageView thumbView, Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    /**
     * Thumbnail listener set by the caller
     */
    private FilterThumbnailLoader.ThumbnailCallback thumbListener;

    /**
     * Sets up the recycler view with the filter list
     */
    private void onSecond() {
        // A listener from setIAddListItemView, if set, creates and binds the items instead of this
        // view. filterList must be non-null.
        adapter = new MitaDorRecyclerAdapter();
        if (itemListener == null)
            adapter.setDataSource(filterList.getFilters().size(), this);
        else
            adapter.setDataSource(filterList.getFilters().size(), itemListener);
        // A single horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Type of the filter highlighted in the list
     */
    private FilterCreater.FilterType selectedType;

    /**
     * Holder for each recycler view
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView titleView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbView = (ImageView) itemView.findViewById(R.id.imgFilter);
            this.titleView = (TextView) itemView.findViewById(R.id.titleFilter);
        }
    }


    /**
     * Has no effect on intensity until updateFilter has created an adjuster.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (adjuster != null)
            adjuster.setIntensity(progress);
        if (gpuImageView != null)
            gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Available filters
     */
    public void setFilterList(Filters filters) {
        this.filterList = filters;
    }


    /**
     * Target view
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Show or hide filter intensity
     */
    public void setHandleSeekBarVisibility(boolean toHandle) {
        this.handleSeekBar = toHandle;
        // This only hides the bar. With true, updateFilter decides visibility.
        if (!handleSeekBar)
            rootView.findViewById(R.id.seekBar).setVisibility(View.GONE);
    }

    /**
     * In case there is a listener for view hierarchy of recycler view which is not exposed in this class
     * and the only way this can be handled via this listener.
     */
    public void setIAddListItemView(Callbacks.AdapterCallback viewAdder) {
        this.itemListener = viewAdder;
    }

    /**
     * Replaces the listener of the intensity seek bar
     */
    public void setOnSeekBarChangedListener(SeekBar.OnSeekBarChangeListener seekListener) {
        // This view stops receiving progress changes, so the seek bar no longer adjusts intensity
        // here.
        if (rootView.findViewById(R.id.seekBar) != null)
            ((SeekBar) rootView.findViewById(R.id.seekBar))
                    .setOnSeekBarChangeListener(seekListener);
    }

    /**
     * This method adds listener for getting thumbnails
     */
    public void setOnThumbGenerationListener(FilterThumbnailLoader.ThumbnailCallback listener) {
        thumbListener = listener;
    }

    /**
     * This method sets the progress of intensity seek bar
     */
    public void setSeekBarProgress(int progress) {
        if (rootView.findViewById(R.id.seekBar) != null)
            ((SeekBar) rootView.findViewById(R.id.seekBar)).setProgress(progress);
    }

    /**
     * Selected Filter
     */
    public void setSelectedFilter(Filters.Filter filter) {
        // Changes only the highlight and does not apply the filter. filter must be non-null.
        selectedType = filter.getType();
        onClick();
    }

    /**
     * Sets the logic used to create filters for the thumbnails
     */
    public void setThumbGenerationLogic(ThumbnailFilterSource localMapper) {
        this.thumbLogic = localMapper;
    }


    /**
     * Applies the given filter to the gpuImageView and redraws it.
     */
    public void applyFilter(Filters.Filter filter) {
        // gpuImageView must be set before any filter is applied.
        updateFilter(FilterFactory.create(context, filter.getType()), filter.getType());
        gpuImageView.requestRender();
    }


    /**
     * This is for handling filter change, based on selection.
     */
    public void updateFilter(GPUImageFilter filter, FilterCreater.FilterType type) {
        // && binds tighter than ||. The first call always applies, even with a null filter. After
        // that, only a non-null filter of a different type replaces the current one, so picking
        // the same type again keeps it.
        if (this.filter == null || filter != null && this.selectedFilterType != type) {
            this.filter = filter;// Store this filter locally for changing intensity
            this.selectedFilterType = type;
            // Set the new filter to the gpu image
            gpuImageView.setFilter(this.filter);
            // If there is any adjusting factor
            adjuster = new FilterFactory.FilterAdjuster(this.filter);
            // INVISIBLE keeps the bar's space, so the layout does not shift between filters.
            if (handleSeekBar) {
                // Make seek bar to show if it is adjustable else hide it
                rootView.findViewById(R.id.seekBar).setVisibility(
                        adjuster.isAdjustable() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The thumb is thumbSize wide, and its height keeps the aspect ratio. A 4000x3000 bitmap with
     * thumbSize 200 gives 200x150.
     */
    public View initWithBitmap(Bitmap bitmap) {
        // Check whether the filter list has be set or not
        if (filterList == null)
            throw new NullPointerException("Filters can not be empty");
        // First step is to generate a thumb for this input
        // preserving aspect ratio
        float aspectRatio = (float) bitmap.getWidth()
                / (float) bitmap.getHeight();
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, thumbSize,
                (int) (thumbSize / aspectRatio));
        gpuImage.setImage(thumb);
        onSecond();
        return rootView;
    }

    /**
     * Always null. The view comes from initWithBitmap instead.
     */
    @Override
    public View getPopulatedView() {
        return null;
    }

    /**
     * Selected filter
     */
    public FilterCreater.FilterType getSelectedFilterType() {
        // Null until updateFilter first applies a type.
        return selectedFilterType;
    }


}
