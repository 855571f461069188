/*
 * Base for list screens. onCreate builds the framed layout, points pull-down and load-more at
 * requestData, wraps the subclass adapter in an EmptyWrapper that holds getEmptyView, and sets it
 * on the recycler view. Only then does it call initView, initData and initListener, in that order.
 * Subclasses fetch rows in requestData and reach the views through the getters.
 */
package com.duoyou.develop.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.duoyou.develop.R
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.EmptyViewHelper
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * A list screen laid out as [BaseCompatActivity] lays out its own: layoutId holds a
 * SmartRefreshLayout refresh_layout around a RecyclerView recycler_view. Pulling down calls
 * requestData(true), loading more requestData(false); the rows are initAdapter()'s, and
 * getEmptyView() shows while there are none.
 */
abstract class AbsListActivity<T> : AppCompatActivity() {

    abstract val layoutId: Int

    /**
     * All three stay null until onCreate sets them, so the getters below return null before then.
     */
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var emptyWrapper: EmptyWrapper<T>? = null

    abstract fun initAdapter(): BaseSimpleRecyclerAdapter<T>

    abstract fun requestData(isReset: Boolean)

    open fun title(): String? = null

    open fun getEmptyView(): View = EmptyViewHelper(this).initEmptyView()

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same frame BaseCompatActivity builds; a null title() leaves the title bar
        // hidden.
        setContentView(BaseCompatActivity.inflateBase(this, layoutId, title()))
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener { requestData(true) }
            setOnLoadMoreListener { requestData(false) }
        }
        // initAdapter and getEmptyView run once per onCreate and before initView, so neither can
        // rely on anything initView sets up.
        emptyWrapper = EmptyWrapper(initAdapter()).apply { setEmptyView(getEmptyView()) }
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply { adapter = emptyWrapper }
        // These hooks run only after the views and the adapter exist, so they can use the getters.
        initView()
        initData()
        initListener()
    }

    fun getMRecyclerView(): RecyclerView? = recyclerView

    fun getMSmartRefreshLayout(): SmartRefreshLayout? = refreshLayout

    fun getEmptyWrapper(): EmptyWrapper<T>? = emptyWrapper

    fun getActivity(): Activity = this
}
