package com.lanvilin.duoyou.ui.store

import android.os.Bundle
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.goodsList
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.lanvilin.duoyou.ui.store.adapter.StoreTabGoodsAdapter
import com.duoyou.develop.base.AbsListFragment
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.google.gson.reflect.TypeToken

/**
 * Goods of one store tab. type "1" is a coin tab, "2" a shop tab; id is the tab's category.
 */
class StoreTabFragment : AbsListFragment<GoodsEntity>() {
    private var tabId: String = ""
    private var type: String = "2"

    override fun getLayoutId(): Int {
        arguments?.let {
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
        currentPage = if (isRefresh) 1 else currentPage + 1
        val params = LinkedHashMap<String, String>()
        params["page"] = currentPage.toString()
        params["id"] = tabId
        params["type"] = type
        goodsList(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val goods = GsonUtils.fromJson<ComListT<GoodsEntity>>(
                    result,
                    object : TypeToken<ComListT<GoodsEntity>>() {}.type
                )
                if (isRefresh) {
                    emptyWrapper.itemManager.replaceAllItem(goods.list)
                } else {
                    emptyWrapper.itemManager.addAllItems(goods.list)
                }
            }

            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }
        })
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
