/*
 * Shows the user's favourite goods in pages, using the shared goods row adapter and
 * GoodsPageCallback. A tap on a row's content view deletes that favourite on the server. After a
 * delete succeeds, the list reloads from page 1, so the rows match the server again.
 */
package com.lanvilin.duoyou.ui.mine

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.collectGoodsList
import com.lanvilin.duoyou.api.delCollectGoods
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.lanvilin.duoyou.ui.store.GoodsPageCallback
import com.lanvilin.duoyou.ui.store.adapter.StoreTabGoodsAdapter
import com.duoyou.develop.base.AbsListActivity
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter

/**
 * 我的收藏: the favourite goods; the badge of a row removes it.
 */
class MyCollectGoodsActivity : AbsListActivity<GoodsEntity>() {
    override val layoutId: Int
        get() = R.layout.common_recycler_view

    private var page = 1

    override fun title(): String? = "我的收藏"

    override fun initListener() {
        getEmptyWrapper()!!.setOnItemContentClickListener { _, position, _ ->
            val params = LinkedHashMap<String, String>()
            params["id"] = getEmptyWrapper()!!.getDatas()[position].id.toString()
            delCollectGoods(params, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    // It reloads from page 1 rather than removing the row in place, so page
                    // numbering restarts.
                    requestData(true)
                }
            })
        }
    }

    override fun initData() {
        requestData(true)
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<GoodsEntity> = StoreTabGoodsAdapter(1)

    override fun requestData(isReset: Boolean) {
        // The counter moves forward before the call. The lambda passed to GoodsPageCallback steps
        // it back when a later page fails, e.g. a failed page 3 leaves page at 2, so the next load
        // asks for 3 again.
        page = if (isReset) 1 else page + 1
        val params = LinkedHashMap<String, String>()
        params["page"] = page.toString()
        collectGoodsList(params, GoodsPageCallback(getEmptyWrapper()!!, isReset, getMSmartRefreshLayout()) { page-- })
    }
}
