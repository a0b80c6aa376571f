package com.mitador.view;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.activities.MitaDorActivity;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.helper.ViewHelper;
import com.mitador.loader.PhotoLoader;
import com.mitador.loader.ThumbnailLoader;

import java.util.List;

/**
 * This is the view that handles the display of images from gallery.
 * It also is responsible for calling {@link BaseActivity} pick
 * image or {@link BaseActivity} capture image.
 */
public class GalleryRecents extends LinearLayout implements View.OnClickListener,// Listener for capture and album options
        Callbacks.AdapterCallback,// Recycler adapter interface
        Callbacks.UriCallback {// Uri pick interface

    /**
     * Builds the view from code with no XML attributes and default style 0.
     */
    public GalleryRecents(Context context, BaseFragment base) {
        this(context, base, null);
    }

    public GalleryRecents(Context context, BaseFragment base, AttributeSet attrs) {
        this(context, base, attrs, 0);
    }

    /**
     * Construct from code
     */
    public GalleryRecents(Context context, BaseFragment base, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflating with this view as the root attaches the layout to it and returns this view, so
        // rootView is the view itself. The lookups below depend on this running first.
        rootView = inflater.inflate(R.layout.gallery_hor_scroll, this);
        rootView.findViewById(R.id.tvCamera).setOnClickListener(this);
        rootView.findViewById(R.id.tvAlbum).setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Holds the reference for gallery view.
     */
    private static GalleryRecents instance;

    /**
     * Single instance creator(singleton) for the gallery view
     */
    public static GalleryRecents getInstance(Context context, BaseFragment base) {
        // The first caller's context and base are kept. Arguments passed on later calls are
        // ignored until release() clears the instance.
        if (instance == null) {
            instance = new GalleryRecents(context, base);
        }
        return instance;
    }

    // Context
    private Context context;

    // Layout inflater
    private LayoutInflater inflater;

    // Right now not used for this recycler view
    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Each item is a plain square ImageView with both sides equal to gallery_scroll_height.
        // Its top margin is a third of action_bar_menu_back_padding using integer division, so
        // 14px gives 4px. Item clicks reach onClick's default branch.
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                context.getResources().getDimensionPixelOffset(R.dimen.gallery_scroll_height),
                context.getResources().getDimensionPixelOffset(R.dimen.gallery_scroll_height));
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.action_bar_menu_back_padding) / 3;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        return new GalleryViewHolder(imageView);
    }

    /**
     * After this runs, getInstance builds a new view on its next call instead of returning this
     * one.
     */
    public void release() {
        ThumbnailLoader.release();
        instance = null;
        bottomSheet = null;
        rootView = null;
        imageUris = null;
        context = null;
    }

    /**
     * The position is below maxCount, which never exceeds imageUris.size(). The Uri tag set here
     * is what onClick reads back for an item.
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // Tag is used for identifying which item was clicked
        Uri imageUri = imageUris.get(position);
        ((GalleryViewHolder) holder).imageView.setTag(imageUri);
        // Here we request our loader to load the image
        ThumbnailLoader.getInstance().request(imageUri)
                .into(((GalleryViewHolder) holder).imageView);
    }

    /**
     * The uri list and adapter
     */
    private List<Uri> imageUris;
    private MitaDorRecyclerAdapter adapter;

    /**
     * Initialize the recycler view for images from gallery
     */
    private void initRecycler() {
        // At most 100 items are shown
        imageUris = PhotoLoader.getInstance().queryImages(context);
        adapter = new MitaDorRecyclerAdapter();
        // A null list shows 0 items. Otherwise the count is the smaller of the list size and 100,
        // so 250 images show 100 and 40 images show 40.
        int maxCount = imageUris == null ? 0 : imageUris.size() < 100 ? imageUris.size()
                : 100;
        adapter.setDataSource(maxCount, this);
        // Three columns, so 100 items fill 34 rows and the last row holds one item.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The bottom sheet that shows the recycler and on which selection of
     * photos can be done.
     */
    private MitaDorBottomSheet bottomSheet;

    /**
     * This class is for showing the bottom sheet
     */
    public class MitaDorBottomSheet extends BottomSheetDialog {

        /**
         * Back closes the sheet unless setDismissOnBack(false) is called.
         */
        private boolean dismissOnBack = true;

        public MitaDorBottomSheet(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        public void setCanceledOnTouchOutside(boolean cancel) {
            super.setCanceledOnTouchOutside(cancel);
        }

        public void setDismissOnBack(boolean doDismiss) {
            this.dismissOnBack = doDismiss;
        }

        @Override
        public void onBackPressed() {
            // When dismissOnBack is false, back goes to the gallery's context as an activity back
            // press. That context must therefore be a BaseActivity.
            if (dismissOnBack) {
                dismiss();
            } else {
                ((BaseActivity) context).onBackPressed();
            }
        }
    }

    /**
     * This method returns the view without the view being added to bottom sheet
     * if any, rather the calling method gets the view for adding it anywhere.
     */
    public View getPopulatedView() {
        // The recycler is set up once. After that the adapter is non-null and later calls only
        // return the view.
        if (adapter == null) {
            initRecycler();
        }
        return rootView;
    }

    /**
     * Main view of gallery view
     */
    private View rootView;

    /**
     * The recycler view
     */
    private RecyclerView recyclerView;

    @Override
    public void onClick(View v) {
        // Only the two option views have these ids. Any other clicked view is a gallery item whose
        // tag is a Uri.
        switch (v.getId()) {
            // Handle camera option click
            case R.id.tvCamera:
                ((BaseActivity) context).captureImage(this);
                break;
            // Handle gallery option click
            case R.id.tvAlbum:
                ((BaseActivity) context).pickImage(this);
                break;
            // If gallery recycler item clicked
            default:
                Uri uri = (Uri) v.getTag();
                handleUri(uri);
                break;
        }
    }

    /**
     * This is for handling uri which was selected from either gallery(recycler)
     * or from album or from camera. The uri goes to the listener if one is set,
     * else to the current fragment of {@link MitaDorActivity}.
     */
    private void handleUri(Uri uri) {
        // A null Uri is ignored. Otherwise an open sheet is dismissed before the Uri is delivered.
        if (uri != null) {
            if (bottomSheet != null) {
                bottomSheet.dismiss();
            }
            // A listener given to showBottomSheetWithListener takes precedence. Without one, the
            // Uri goes to the current fragment only when the context is a MitaDorActivity, and is
            // dropped otherwise.
            if (listener != null) {
                listener.onUriPicked(uri);
            } else {
                if (uri != null
                        && context instanceof MitaDorActivity) {
                    ((MitaDorActivity) context).getCurrentFragment().handleUri(uri);
                }
            }
        }
    }

    /**
     * captureImage and pickImage are given this view as their callback, so camera and album
     * results arrive here.
     */
    @Override
    public void onUriPicked(Uri uri) {
        handleUri(uri);
    }

    /*
     * Default bottom sheet
     * @see android.support.design.widget.BottomSheetDialog
     */
    public void showDefaultBottomSheet() {
        showBottomSheetWithListener(null);
    }

    /**
     * Local reference for listener used for uri pick
     */
    private Callbacks.UriCallback listener;

    /**
     * This show method uses a custom listener which is called after uri is picked from the view
     */
    public void showBottomSheetWithListener(Callbacks.UriCallback listener) {
        // The listener is replaced on every call, and null restores fragment routing. The sheet is
        // built only once and reused; later calls just refresh and show it.
        this.listener = listener;
        if (bottomSheet == null) {
            bottomSheet = new MitaDorBottomSheet(context,
                    R.style.Theme_BottomSheetModal_BottomSheetDialog_DismissOnBack);
            final View populatedView = getPopulatedView();
            bottomSheet.setContentView(populatedView);
            // Tapping fillView closes the sheet.
            populatedView.findViewById(R.id.fillView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheet != null) {
                        bottomSheet.dismiss();
                    }
                }
            });
            // The content view's parent has CoordinatorLayout params only after setContentView,
            // which is why that call comes first.
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) populatedView
                    .getParent()).getLayoutParams()).getBehavior();
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                final BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) behavior;
                sheetBehavior.setHideable(false);
                sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                    }
                });
                // The measured height is known only after layout. The listener removes itself so
                // the height is passed to sheetBehavior once.
                populatedView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                populatedView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                        this);
                                int height = populatedView.getMeasuredHeight();
                                sheetBehavior.setPeekHeight(height);
                            }
                        });
            }
        }
        // Runs on every show, including when the sheet is reused.
        ViewHelper.prepareViewWithText(context,
                (ViewGroup) bottomSheet.findViewById(R.id.llAdView), "/6499/example/banner");
        bottomSheet.show();
    }

    /**
     * This method lets you decide whether the back button press to dismiss the bottom sheet
     * or associated activity's onBackPressed().
     */
    public void showBottomSheet(boolean dismissOnBack) {
        // With false, a new sheet is always built with the theme that is not DismissOnBack, and it
        // replaces any cached sheet. The listener is left unchanged.
        if (dismissOnBack) {
            showBottomSheetWithListener(null);
        } else {
            bottomSheet = new MitaDorBottomSheet(context,
                    R.style.Theme_BottomSheetModal_BottomSheetDialog);
            bottomSheet.setDismissOnBack(dismissOnBack);
            final View populatedView = getPopulatedView();
            bottomSheet.setContentView(populatedView);
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) populatedView
                    .getParent()).getLayoutParams()).getBehavior();
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                final BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) behavior;
                sheetBehavior.setHideable(false);
                sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                    }
                });
                populatedView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                populatedView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                        this);
                                int height = populatedView.getMeasuredHeight();
                                sheetBehavior.setPeekHeight(height);
                            }
                        });
            }
            ViewHelper.prepareViewWithText(context,
                    (ViewGroup) bottomSheet.findViewById(R.id.llAdView), "/6499/example/banner");
            bottomSheet.show();
        }
    }

    /**
     * itemView must be an ImageView, as createViewHolder builds.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
