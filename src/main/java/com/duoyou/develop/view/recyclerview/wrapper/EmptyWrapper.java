/*
 * Wraps a BaseSimpleRecyclerAdapter so the list shows one full-size placeholder row when an empty
 * view is set and the inner adapter has no items. Outside that state, counts, view types, holder
 * creation and binding pass straight to the inner adapter; inside it a single row of type -1
 * stands for the empty view. Data and listener accessors also forward to the inner adapter, and
 * ItemManager edits the inner list in place then refreshes this wrapper, so the wrapper is the
 * adapter that gets notified.
 */
package com.duoyou.develop.view.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter;
import com.duoyou.develop.view.recyclerview.ViewHolder;

import java.util.List;

/**
 * Shows the inner adapter's rows, or the empty view (when one is set) while there are none. The
 * item manager changes the rows and redraws the list.
 */
public class EmptyWrapper<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Kept apart from the inner view types, which are layout ids.
     */
    private static final int ITEM_TYPE_EMPTY = -1;

    private final BaseSimpleRecyclerAdapter<T> mInnerAdapter;
    private final ItemManager mItemManager = new ItemManager();
    private View mEmptyView;

    public EmptyWrapper(BaseSimpleRecyclerAdapter<T> innerAdapter) {
        mInnerAdapter = innerAdapter;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    private boolean isEmpty() {
        // Without an empty view, a list with no items simply has no rows.
        return mEmptyView != null && mInnerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? ITEM_TYPE_EMPTY : mInnerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != ITEM_TYPE_EMPTY) return mInnerAdapter.onCreateViewHolder(parent, viewType);
        // The same view serves every empty holder, so it is detached from any earlier parent
        // first; adding a view that still has a parent throws.
        if (mEmptyView.getParent() != null) ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
        // Match parent both ways so the placeholder fills the list.
        mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(mEmptyView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The empty row has nothing to bind.
        if (!isEmpty()) mInnerAdapter.onBindViewHolder(holder, position);
    }

    public List<T> getDatas() {
        return mInnerAdapter.getDatas();
    }

    public void setDatas(List<T> datas) {
        mInnerAdapter.setDatas(datas);
    }

    public ItemManager getItemManager() {
        return mItemManager;
    }

    public BaseSimpleRecyclerAdapter.OnItemClickListener getOnItemClickListener() {
        return mInnerAdapter.getOnItemClickListener();
    }

    public void setOnItemClickListener(BaseSimpleRecyclerAdapter.OnItemClickListener listener) {
        mInnerAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemContentClickListener(BaseSimpleRecyclerAdapter.OnItemContentClickListener listener) {
        mInnerAdapter.setOnItemContentClickListener(listener);
    }

    public class ItemManager {

        public void replaceAllItem(List<T> items) {
            // Clears the inner adapter's live list before adding; with items null the list stays
            // empty and is still refreshed.
            getDatas().clear();
            addAllItems(items);
        }

        public void addAllItems(List<T> items) {
            if (items != null) getDatas().addAll(items);
            // A full refresh rather than range notifications, so moving between the empty row and
            // real rows also redraws.
            notifyDataChanged();
        }

        public void notifyDataChanged() {
            notifyDataSetChanged();
        }
    }
}
