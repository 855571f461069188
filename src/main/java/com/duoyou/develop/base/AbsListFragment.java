/*
 * Base for list pages built on BaseFragment. onViewCreated finds the refresh layout and recycler
 * view, wraps the subclass adapter in an EmptyWrapper and points pull-down and load-more at
 * requestData. It then hands on to BaseFragment, which runs initView, initData and initListener.
 * currentPage is only stored here for the subclass's paging.
 */
package com.duoyou.develop.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.duoyou.develop.R;
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter;
import com.duoyou.develop.view.recyclerview.EmptyViewHelper;
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * A paged list page: its layout holds a SmartRefreshLayout refresh_layout around a RecyclerView
 * recycler_view. Pulling down calls requestData(true), loading more requestData(false); the rows
 * are initAdapter()'s, and getEmptyView() shows while there are none.
 */
public abstract class AbsListFragment<T> extends BaseFragment {

    protected SmartRefreshLayout mSmartRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected EmptyWrapper<T> emptyWrapper;
    /**
     * Starts at 1 and changes only through setCurrentPage.
     */
    private int currentPage = 1;

    public abstract void requestData(boolean isRefresh);

    public abstract BaseSimpleRecyclerAdapter<T> initAdapter();

    /**
     * Called once each time the view is created, from onViewCreated, before initView runs.
     */
    public View getEmptyView() {
        return new EmptyViewHelper(getActivity()).initEmptyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSmartRefreshLayout = findViewById(R.id.refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        emptyWrapper = new EmptyWrapper<>(initAdapter());
        emptyWrapper.setEmptyView(getEmptyView());
        mRecyclerView.setAdapter(emptyWrapper);
        mSmartRefreshLayout.setOnRefreshListener(layout -> requestData(true));
        mSmartRefreshLayout.setOnLoadMoreListener(layout -> requestData(false));
        // Called last so that initView, initData and initListener, run by
        // BaseFragment.onViewCreated, find every field already set; a request started in initData
        // can then reach the views.
        super.onViewCreated(view, savedInstanceState);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
