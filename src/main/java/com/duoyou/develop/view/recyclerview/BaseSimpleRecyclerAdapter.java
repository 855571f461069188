/*
 * Base for single-layout lists: a subclass gives a layout id and binds each item in convert, while
 * this class keeps the item list and two optional click listeners. The layout id doubles as the
 * view type, so onCreateViewHolder inflates whatever id arrives as viewType into the shared
 * ViewHolder. Row taps go to the item listener; the content listener is only stored here, for
 * subclasses to pass to ViewHolder.setOnClickListener.
 */
package com.duoyou.develop.view.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose view type is the layout id of the row; convert binds one item.
 */
public abstract class BaseSimpleRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private List<T> mDatas = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    protected OnItemContentClickListener mOnItemContentClickListener;

    public abstract int getLayoutId();

    public abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public int getItemViewType(int position) {
        // Every row shares this one type, and returning the layout id itself lets
        // onCreateViewHolder inflate viewType directly.
        return getLayoutId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set again on every bind and reading the adapter position at tap time, so a row moved
        // since binding still reports where it is now; with no listener the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder, holder.getAdapterPosition());
        });
        // convert gets the bind-time position, which can go stale if rows move without a rebind.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        // Returns the live list, not a copy; EmptyWrapper's item manager edits it in place and
        // then notifies.
        return mDatas;
    }

    public void setDatas(List<T> datas) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; nothing
        // is notified here.
        mDatas = new ArrayList<>(datas);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemContentClickListener getOnItemContentClickListener() {
        return mOnItemContentClickListener;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        mOnItemContentClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    public interface OnItemContentClickListener {
        /**
         * @param viewId the id of the tapped view inside the row
         */
        void onItemContentClick(ViewHolder holder, int position, int viewId);
    }
}
