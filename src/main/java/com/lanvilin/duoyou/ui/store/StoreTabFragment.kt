/*
 * Lists one store tab's goods page by page and buys a goods item when its row is tapped. The tab
 * id and type come from the arguments set by newInstance and go out with every page request; type
 * "1" also makes the purchase a coin one.
 */
package com.lanvilin.duoyou.ui.store

import android.os.Bundle
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.goodsList
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.lanvilin.duoyou.ui.store.adapter.StoreTabGoodsAdapter
import com.duoyou.develop.base.AbsListFragment
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter

/**
 * Goods of one store tab. type "1" is a coin tab, "2" a shop tab; id is the tab's category.
 */
class StoreTabFragment : AbsListFragment<GoodsEntity>() {
    private var tabId: String = ""
    private var type: String = "2"

    override fun getLayoutId(): Int {
        arguments?.let {
            // Arguments are read here, so tabId and type keep their defaults "" and "2" until this
            // runs.
            tabId = it.getString("id") ?: ""
            type = it.getString("type") ?: "2"
        }
        return R.layout.common_recycler_view
    }

    override fun initData() {
        requestData(true)
    }

    override fun initListener() {
        emptyWrapper.setOnItemClickListener { _, position ->
            buyGoods(activity, emptyWrapper.datas[position], type == "1")
        }
    }

    override fun requestData(isRefresh: Boolean) {
        // A refresh restarts at page 1, and each load-more asks for the next page, e.g. 1, 2, 3.
        currentPage = if (isRefresh) 1 else currentPage + 1
        val params = LinkedHashMap<String, String>()
        params["page"] = currentPage.toString()
        params["id"] = tabId
        params["type"] = type
        // The lambda steps currentPage back by one, so after a rollback from page 3 the next
        // load-more asks for page 3 again.
        goodsList(params, GoodsPageCallback(emptyWrapper, isRefresh, mSmartRefreshLayout) { currentPage-- })
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<GoodsEntity> = StoreTabGoodsAdapter(0)

    companion object {
        @JvmStatic
        fun newInstance(title: String, id: String, type: String) =
            StoreTabFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("id", id)
                    putString("type", type)
                }
            }
    }
}
