/*
 * Parses one page of goods into an EmptyWrapper. On refresh it replaces all rows, and on load more
 * it appends them. When a load-more request fails, it calls onLoadMoreFailed so the caller can
 * step back its page counter. A failed refresh calls nothing. It stops the given refresh layout's
 * indicator in onTaskFinish.
 */
package com.lanvilin.duoyou.ui.store

import com.blankj.utilcode.util.GsonUtils
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * One page of a goods list: the first page replaces the rows, a later one adds to them.
 */
class GoodsPageCallback(
    private val wrapper: EmptyWrapper<GoodsEntity>,
    private val isRefresh: Boolean,
    private val refreshLayout: SmartRefreshLayout?,
    private val onLoadMoreFailed: () -> Unit
) : MyGsonCallback() {

    override fun onSuccessNoCode(result: String) {
        val goods = GsonUtils.fromJson<ComListT<GoodsEntity>>(result, object : TypeToken<ComListT<GoodsEntity>>() {}.type)
        // isRefresh is fixed when the callback is built, so each request needs its own callback.
        if (isRefresh) {
            wrapper.itemManager.replaceAllItem(goods.list)
        } else {
            wrapper.itemManager.addAllItems(goods.list)
        }
    }

    override fun onFailureNoCode() {
        // The base failure handling runs first.
        super.onFailureNoCode()
        // Only load more is rolled back, because a refresh always starts again at page 1.
        if (!isRefresh) onLoadMoreFailed()
    }

    override fun onTaskFinish() {
        SmartRefreshHelper.finishLoadData(refreshLayout)
    }
}
