/*
 * RecyclerView adapter that keeps only an item count and hands view type lookup, holder creation
 * and binding to a callback object. The callback must be set through setDataSource before the list
 * lays out items, because every one of those methods calls it. setItemCount updates the count and
 * triggers a full refresh, while setDataSource changes count and callback without notifying.
 */
package com.mitador.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mitador.callback.Callbacks;

public class MitaDorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder() {
            super(null);
        }
    }

    private int itemCount;
    private Callbacks.AdapterCallback dataSource;

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    public void setDataSource(int itemCount, Callbacks.AdapterCallback dataSource) {
        this.itemCount = itemCount;
        this.dataSource = dataSource;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dataSource.bindViewHolder(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return dataSource.createViewHolder(parent, viewType);
    }
}
