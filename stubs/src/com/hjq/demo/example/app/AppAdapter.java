// Stand-in for the AndroidProject template's AppAdapter (not served here): a list adapter whose holders inflate a layout and bind by position.
package com.hjq.demo.example.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class AppAdapter<T> extends RecyclerView.Adapter<AppAdapter<T>.AppViewHolder> {
    private final Context context;
    private RecyclerView recyclerView;
    private List<T> data = Collections.emptyList();

    public AppAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setData(List<T> data) {
        this.data = data == null ? Collections.emptyList() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract class AppViewHolder extends RecyclerView.ViewHolder {
        public AppViewHolder(@LayoutRes int layoutId) {
            super(LayoutInflater.from(context).inflate(layoutId, recyclerView, false));
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public abstract void onBindView(int position);
    }
}
