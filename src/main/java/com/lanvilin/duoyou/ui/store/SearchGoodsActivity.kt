/*
 * Searches goods by keyword in pages, with optional price filters built from the priceFiltrateList
 * extra. The filters are one row of TextViews, and each view is tagged with its index into
 * priceList; the "全部" view is tagged -1. A tap on a filter stores its index in checkedPrice,
 * recolors the row and reloads from page 1. requestData reads the current keyword and filter each
 * time and adds min and max only when a filter is chosen.
 */
package com.lanvilin.duoyou.ui.store

import android.graphics.Color
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.searchGoodsList
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.lanvilin.duoyou.entity.goods.PriceFiltrateEntity
import com.lanvilin.duoyou.ui.store.adapter.StoreTabGoodsAdapter
import com.duoyou.develop.base.AbsListActivity
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.google.gson.reflect.TypeToken

/**
 * Goods search by key with an optional price filter; extras searchKey, priceFiltrateList (JSON) and
 * beanNum (HTML).
 */
class SearchGoodsActivity : AbsListActivity<GoodsEntity>() {
    override val layoutId: Int
        get() = R.layout.activity_search_goods

    private val mEtSearch by lazy { findViewById<EditText>(R.id.et_search_key) }
    private val mLlPrice by lazy { findViewById<LinearLayout>(R.id.ll_search_price) }
    private var priceList: List<PriceFiltrateEntity> = emptyList()

    // -1 means no price filter.
    private var checkedPrice = -1
    private var page = 1

    override fun title(): String? = "搜索"

    override fun initView() {
        mEtSearch.setText(intent.getStringExtra("searchKey"))
        findViewById<TextView>(R.id.tv_search_bean).text =
            Html.fromHtml(intent.getStringExtra("beanNum") ?: "")
        priceList = GsonUtils.fromJson<List<PriceFiltrateEntity>>(
            intent.getStringExtra("priceFiltrateList") ?: "[]",
            object : TypeToken<List<PriceFiltrateEntity>>() {}.type
        )
        // The "全部" view goes first and uses -1, the same value as no filter.
        addPriceView(-1, "全部")
        priceList.forEachIndexed { index, entity -> addPriceView(index, entity.name) }
        updatePriceViews()
    }

    private fun addPriceView(index: Int, name: String) {
        val tv = TextView(this)
        tv.text = name
        tv.textSize = 13f
        tv.gravity = Gravity.CENTER
        tv.setPadding(SizeUtils.dp2px(12f), SizeUtils.dp2px(5f), SizeUtils.dp2px(12f), SizeUtils.dp2px(5f))
        // The tag links the view to its priceList index, which updatePriceViews compares with
        // checkedPrice.
        tv.tag = index
        tv.setOnClickListener {
            checkedPrice = index
            updatePriceViews()
            // Any filter change resets to page 1.
            requestData(true)
        }
        mLlPrice.addView(tv)
    }

    private fun updatePriceViews() {
        for (i in 0 until mLlPrice.childCount) {
            val tv = mLlPrice.getChildAt(i) as TextView
            // tag is a boxed Int, so == compares values, e.g. tag 1 matches checkedPrice 1.
            tv.setTextColor(Color.parseColor(if (tv.tag == checkedPrice) "#893DC6" else "#666666"))
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_search_go).setOnClickListener { search() }
        mEtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            // Returning true consumes every editor action, and only the search action starts a
            // search.
            true
        }
        getEmptyWrapper()!!.setOnItemClickListener { _, position ->
            val goods = getEmptyWrapper()!!.getDatas()[position]
            // The third argument is true only for goods whose type is 1.
            buyGoods(this, goods, goods.type == 1)
        }
    }

    private fun search() {
        KeyboardUtils.hideSoftInput(this)
        requestData(true)
    }

    override fun initData() {
        requestData(true)
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<GoodsEntity> = StoreTabGoodsAdapter(0)

    override fun requestData(isReset: Boolean) {
        page = if (isReset) 1 else page + 1
        val params = LinkedHashMap<String, String>()
        params["page"] = page.toString()
        // The keyword is read from the field at request time, so a later page uses whatever text
        // is there now.
        params["keyword"] = mEtSearch.text.toString()
        // With checkedPrice 1 the request adds priceList[1].min and priceList[1].max, and with -1
        // it adds neither.
        if (checkedPrice >= 0) {
            params["min"] = priceList[checkedPrice].min.toString()
            params["max"] = priceList[checkedPrice].max.toString()
        }
        // The lambda steps page back when a later page fails, so a retry asks for the same page.
        searchGoodsList(params, GoodsPageCallback(getEmptyWrapper()!!, isReset, getMSmartRefreshLayout()) { page-- })
    }
}
