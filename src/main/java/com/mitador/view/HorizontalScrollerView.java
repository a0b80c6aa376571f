package com.mitador.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;

/**
 * The type Horizontal scroller view.
 */
public class HorizontalScrollerView extends BaseToolView {
    private RecyclerView recyclerView;
    private MitaDorRecyclerAdapter adapter;
    private LayoutInflater inflater3;
    private View rootView3;
    private int[] dataList;
    private Callbacks.AdapterCallback addItemListener;

    /**
     * Instantiates a new Horizontal scroller view.
     *
     * @param context        the context
     * @param parentFragment the parent fragment
     */
    public HorizontalScrollerView(final Context context,
                                  final BaseFragment parentFragment) {
        // All constructors chain to the four-argument one.
        this(context, parentFragment, null);
    }

    /**
     * Instantiates a new Horizontal scroller view.
     *
     * @param context        the context
     * @param parentFragment the parent fragment
     * @param attrs          the attrs
     */
    public HorizontalScrollerView(final Context context,
                                  final BaseFragment parentFragment,
                                  final AttributeSet attrs) {
        this(context, parentFragment, attrs, 0);
    }

    /**
     * Instantiates a new Horizontal scroller view.
     *
     * @param context             the context
     * @param parentFragment      the parent fragment
     * @param attrs               the attrs
     * @param defStyleAttr        the def style attr
     */
    public HorizontalScrollerView(final Context context,
                                  final BaseFragment parentFragment,
                                  final AttributeSet attrs,
                                  final int defStyleAttr) {
        super(context, parentFragment, attrs, defStyleAttr);
        this.context = context;
        inflater3 = LayoutInflater.from(this.context);
        final int horizontalRootLayoutId = R.layout.custom_horizontal_scroller;
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // rootView3 is the view itself.
        rootView3 = inflater3.inflate(horizontalRootLayoutId, this);
        recyclerView = (RecyclerView) rootView3.findViewById(R.id.recyclerView);
    }

    private void onClick2() {
        adapter = new MitaDorRecyclerAdapter();
        // The adapter receives only the array length, not its values. A new adapter and layout
        // manager are set on every call.
        adapter.setDataSource(dataList.length, addItemListener);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getPopulatedView() {
        // Only null is rejected; an empty array passes a length of 0. setDataList must be called
        // first.
        if (dataList == null) {
            final String errorSting = "Data List can not be empty";
            throw new NullPointerException(errorSting);
        }
        onClick2();
        return rootView3;
    }

    /**
     * Sets data list.
     *
     * @param dataList the data list
     */
    public void setDataList(final int[] dataList) {
        this.dataList = dataList;
    }

    /**
     * Sets i add list item view.
     *
     * @param addItemListener the add item listener
     */
    public void setIAddListItemView(final Callbacks.AdapterCallback
                                                addItemListener) {
        this.addItemListener = addItemListener;
    }
}
