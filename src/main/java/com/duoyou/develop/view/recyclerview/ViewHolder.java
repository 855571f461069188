/*
 * Row holder that caches child views by id in a SparseArray so each lookup searches the row only
 * once, with common setters built on that lookup. Holders are recycled across items, so whatever a
 * setter changes stays until the next bind sets it again.
 */
package com.duoyou.develop.view.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        // findViewById's null is stored too, but get returns null for it as well, so an id the row
        // lacks is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The expected type is not checked here; a mismatch throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public ImageView getImageView(@IdRes int viewId) {
        return getView(viewId);
    }

    public void setText(@IdRes int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    /**
     * Shows the number itself (not a string resource).
     */
    public void setText(@IdRes int viewId, int number) {
        setText(viewId, String.valueOf(number));
    }

    public void setVisible(@IdRes int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextColorRes(@IdRes int viewId, @ColorRes int colorRes) {
        TextView textView = getView(viewId);
        textView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * A tap on the view reports this holder, the item position and the view id to the listener.
     */
    public void setOnClickListener(@IdRes int viewId, int position, BaseSimpleRecyclerAdapter.OnItemContentClickListener listener) {
        // position is fixed when this runs, so it must be set again on each bind for a recycled
        // row to report the right item.
        getView(viewId).setOnClickListener(v -> {
            if (listener != null) listener.onItemContentClick(this, position, viewId);
        });
    }
}
