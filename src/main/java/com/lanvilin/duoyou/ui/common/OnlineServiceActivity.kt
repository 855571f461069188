/*
 * Shows a help screen that lists question categories fetched by qaList, plus a row that calls
 * ThirdSdkUtils.joinQQ. initData asks for the list once. The parsed categories all start expanded
 * with every answer entry collapsed, and they replace the adapter's items in one step. Tapping a
 * category flips its own expanded flag and collapses the answer entries of every other category.
 * The adapter is then set again so all rows redraw. Load-more is turned off, so the list comes
 * from a single request.
 */
package com.lanvilin.duoyou.ui.common

import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.qaList
import com.lanvilin.duoyou.entity.QAClassifyEntity
import com.lanvilin.duoyou.utils.ThirdSdkUtils
import com.duoyou.develop.base.AbsListActivity
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.google.gson.reflect.TypeToken

/**
 * <pre>
 * desc   : 在线客服页面
</pre> *
 */
class OnlineServiceActivity : AbsListActivity<QAClassifyEntity>(), View.OnClickListener {
    override val layoutId: Int
        get() = R.layout.activity_online_service

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDivider(getMRecyclerView())
        getMSmartRefreshLayout()?.setEnableLoadMore(false)
    }

    override fun initListener() {
        findViewById<View>(R.id.rl_online_service).setOnClickListener(View.OnClickListener { ThirdSdkUtils.joinQQ(getActivity()) })
        // isExpand is read before the loop, so the toggle uses the tapped category's old value.
        // Only the Content entries of other categories are collapsed; their own category-level
        // isExpand flags stay as they were.
        getEmptyWrapper()!!.setOnItemContentClickListener { _, position, _ ->
            val bean: QAClassifyEntity = getEmptyWrapper()!!.getDatas().get(position)
            val isExpand: Boolean = bean.isExpand
            for (entity: QAClassifyEntity? in getEmptyWrapper()!!.getDatas()) {
                if (entity != bean) {
                    for (contentEntity: QAClassifyEntity.Content? in entity!!.content) {
                        contentEntity!!.isExpand = false
                    }
                }
            }
            bean.isExpand = !isExpand
            // Setting the same wrapper again makes the list rebind every row with the changed
            // flags.
            getMRecyclerView()?.setAdapter(getEmptyWrapper())
        }
    }

    override fun initData() {
        requestData(true)
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<QAClassifyEntity> {
        return QaClassifyListAdapter()
    }

    /**
     * Each call replaces all items with the fresh list, whatever isReset is.
     */
    override fun requestData(isReset: Boolean) {
        qaList(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                // TypeToken keeps the list's element type, so Gson builds QAClassifyEntity objects
                // instead of generic maps.
                val list: MutableList<QAClassifyEntity?> = GsonUtils.fromJson<MutableList<QAClassifyEntity?>>(result, object : TypeToken<MutableList<QAClassifyEntity?>?>() {
                }.getType())
                for (entity: QAClassifyEntity? in list) {
                    entity!!.isExpand = true
                    for (contentEntity: QAClassifyEntity.Content? in entity.content) {
                        contentEntity!!.isExpand = false
                    }
                }
                getEmptyWrapper()!!.getItemManager().replaceAllItem(list)
            }

            // Ends the refresh layout's loading state when the request task finishes.
            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(getMSmartRefreshLayout())
            }
        })
    }

    override fun onClick(v: View?) {}
    override fun title(): String? {
        return "客服帮助"
    }
}
