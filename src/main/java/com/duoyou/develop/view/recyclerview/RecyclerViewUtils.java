/*
 * Configures a RecyclerView's layout manager and spacing in one call: the two divider methods set
 * a vertical list with a coloured band between rows, and setGridLayoutManager sets a grid with
 * even gaps. Each first removes every existing decoration, so calling one again replaces the
 * spacing instead of stacking it.
 */
package com.duoyou.develop.view.recyclerview;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.duoyou.develop.R;

public class RecyclerViewUtils {

    /**
     * A vertical list with a thin line between rows.
     */
    public static void setRecyclerViewDivider(RecyclerView recyclerView) {
        setDivider(recyclerView, R.color.base_divider, R.dimen.base_divider);
    }

    /**
     * A vertical list whose rows are parted by a band of the page background.
     */
    public static void setRecyclerViewDividerBgMain(RecyclerView recyclerView) {
        setDivider(recyclerView, R.color.base_bg_main, R.dimen.base_divider_bg_main);
    }

    /**
     * A grid of spanCount columns with spacing dp between the cells, and around them when
     * includeEdge is set.
     */
    public static void setGridLayoutManager(RecyclerView recyclerView, int spanCount, float spacing, boolean includeEdge) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        removeDecorations(recyclerView);
        // Converts dp to pixels, e.g. 8 dp at density 2.75 gives 22 px.
        int space = Math.round(spacing * recyclerView.getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Treats every item as one cell, so the column is the position modulo spanCount.
                int column = position % spanCount;
                if (includeEdge) {
                    // Each cell gets the same total inset so columns stay equal width; with 3
                    // columns and 30 px, left and right are 30/10, 20/20 and 10/30, giving 30 px
                    // at the edges and between cells (10+20, 20+10).
                    outRect.left = space - column * space / spanCount;
                    outRect.right = (column + 1) * space / spanCount;
                    // Only the first row gets a top edge; every row has a bottom edge, which also
                    // separates it from the next row.
                    if (position < spanCount) outRect.top = space;
                    outRect.bottom = space;
                } else {
                    // Same 3 columns and 30 px without edges: left and right are 0/20, 10/10 and
                    // 20/0, so the outer edges are flush and the gaps are still 30 px.
                    outRect.left = column * space / spanCount;
                    outRect.right = space - (column + 1) * space / spanCount;
                    // Rows after the first get a top gap; the first row sits flush with the top.
                    if (position >= spanCount) outRect.top = space;
                }
            }
        });
    }

    private static void setDivider(RecyclerView recyclerView, int colorRes, int heightRes) {
        // A null list is ignored here, but setGridLayoutManager has no such check.
        if (recyclerView == null) return;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        removeDecorations(recyclerView);
        GradientDrawable line = new GradientDrawable();
        line.setColor(ContextCompat.getColor(recyclerView.getContext(), colorRes));
        // Zero width with a height from the dimension, since DividerItemDecoration uses the
        // drawable's intrinsic height as the band's thickness.
        line.setSize(0, recyclerView.getResources().getDimensionPixelSize(heightRes));
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(line);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Always removes index 0, since each removal shifts the rest down.
     */
    private static void removeDecorations(RecyclerView recyclerView) {
        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
    }
}
