/*
 * Renders one sticker category as a grid and returns the user's pick to the calling activity. The
 * model must be supplied through setStickers before the view is built, because onCreateView binds
 * it into a StickersGridView and returns that grid's RecyclerView. Tapping a tile stores its drawn
 * bitmap in the application object. It then puts the tile's tags and the parent category into a
 * result intent and finishes the host activity.
 */
package com.mitador.view.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitador.R;
import com.mitador.application.MitaDorApplication;
import com.mitador.util.FilterCreater;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */

public class StickersFragment extends Fragment implements View.OnClickListener {
    private Stickers stickers;

    protected int instanceId = -1;

    private int tabPosition;

    private int stickerId;

    private StickersGridView gridView;

    protected Context context;
    protected MitaDorApplication app;

    /**
     * Relies on context being set in onCreate. This fragment becomes the click listener for every
     * tile.
     */
    private View createGridView() {
        gridView = new StickersGridView(context);
        gridView.setOnItemClickListener(StickersFragment.this);
        gridView.bindStickers(stickers);
        return gridView.getRecyclerView();
    }

    public void setStickers(Stickers stickersModel) {
        this.stickers = stickersModel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.context = getActivity();
    }

    @Override
    public void onClick(View v) {
        // A view tagged with a whole Stickers category rebinds the grid to that category instead
        // of finishing. Any other tag is treated as a Sticker set by StickersGridView.
        Object object = v.getTag();
        if (object instanceof Stickers) {
            stickers = (Stickers) object;
            gridView.bindStickers(stickers);
        } else {
            ImageView view = (ImageView) v;
            // The bitmap is read from the view's drawing cache and handed over through the
            // application object rather than the intent.
            Bitmap drawableBitmap = view.getDrawingCache();
            MitaDorApplication application = MitaDorApplication.getInstance();
            application.setCroppedBitmap(drawableBitmap);

            Intent intent = new Intent();
            Object objPos = v.getTag(R.id.id_position);
            // Extras are added only when the tags have the expected types.
            if (objPos != null && objPos instanceof Integer) {
                intent.putExtra("SELECTED_STICKER_POSITION", (int) objPos);
            }

            // This tag is the category's FilterType, which the grid sets on every tile, not the
            // Sticker's own int blend mode.
            Object objBlendMode = v.getTag(R.id.id_blendmode);
            if (objBlendMode != null && objBlendMode instanceof FilterCreater.FilterType) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("SELECTED_STICKER_BLENDMODE",
                        (FilterCreater.FilterType) objBlendMode);
                intent.putExtras(bundle);
            }

            intent.putExtra("SELECTED_STICKER", (Stickers.Sticker) object);

            // Writes the grid's current list back into the category, so the parceled parent
            // carries the items shown, fetched ones included.
            stickers.setStickers(gridView.getStickers());
            intent.putExtra("SELECTED_PARENT_STICKER", stickers);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instanceId = hashCode();

        // Initializing core variables.
        context = this.getActivity();
        app = MitaDorApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // These arguments come from StickersActivity's pager adapter. The two values are stored
        // but the grid is built only from the model passed to setStickers.
        tabPosition = bundle.getInt("TAB_POSITION");
        stickerId = bundle.getInt("ID");
        return createGridView();
    }
}
