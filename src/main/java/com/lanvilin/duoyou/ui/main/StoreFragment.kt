/*
 * Shows the store screen: a banner carousel, a search box, a balance line and two tab-and-pager
 * pairs that the two header buttons switch between. initData starts two independent requests. The
 * category response supplies the balance text, the price-filter entries and the tab pages, and the
 * banner response refills the carousel. The tab pagers are built only on the first successful
 * category load, so later reloads from login or EventBus events only refresh the balance text and
 * filter list.
 */
package com.lanvilin.duoyou.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.goodsCategoryIndex
import com.lanvilin.duoyou.api.storeBannerIndex
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.eventbus.OpenBoxEvent
import com.lanvilin.duoyou.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.duoyou.entity.goods.GoodsComListT
import com.lanvilin.duoyou.entity.goods.PriceFiltrateEntity
import com.lanvilin.duoyou.entity.store.BannerBean
import com.lanvilin.duoyou.entity.store.StoreGoodsCategoryEntity
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.lanvilin.duoyou.ui.store.SearchGoodsActivity
import com.lanvilin.duoyou.ui.store.StoreTabFragment
import com.duoyou.develop.adapter.CurrencyFragmentAdapter
import com.duoyou.develop.base.BaseFragment
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.thinkingdata.ThinkingDataEvent
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.JvmStatic

/**
 * Use the [StoreFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class StoreFragment : BaseFragment() {
    /**
     * Filled from the "title" and "id" argument keys in initView, which newInstance writes.
     */
    private var param1: String? = null
    private var param2: String? = null
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val mCoinPager by lazy { findViewById<ViewPager>(R.id.view_coin_pager) }
    private val mTabLayout by lazy { findViewById<SlidingTabLayout>(R.id.tab_layout) }
    private val mCoinLayout by lazy { findViewById<SlidingTabLayout>(R.id.tab_coin) }
    private val mCbStore by lazy { findViewById<ConvenientBanner<BannerBean>>(R.id.cb_store) }
    private val mEtStoreSearch by lazy { findViewById<EditText>(R.id.et_store_search) }
    private val mTvSearch by lazy { findViewById<View>(R.id.tv_search) }
    private val mTvCurrentBalance by lazy { findViewById<TextView>(R.id.tv_current_balance) }
    private val mLlPriceFiltrate by lazy { findViewById<LinearLayout>(R.id.ll_price_filtrate) }
    private val mAppBarLayout by lazy { findViewById<AppBarLayout>(R.id.app_bar) }
    private val mTvPrice by lazy { findViewById<TextView>(R.id.tv_price) }
    private val mBtnCoin by lazy { findViewById<TextView>(R.id.shop_btn_coin) }
    private val mBtnShop by lazy { findViewById<TextView>(R.id.shop_btn_shop) }
    private val mIvDown by lazy { findViewById<ImageView>(R.id.iv_price_down) }
    /**
     * This exact list instance is handed to the banner in initView, so loadBannerData must mutate
     * it in place rather than reassign it.
     */
    private val bannerBeans = ArrayList<BannerBean>()
    /**
     * Holds an HTML fragment with the formatted balance, built in loadGoodCategory and passed to
     * SearchGoodsActivity as "beanNum"; it keeps its initial value until the first category load
     * succeeds.
     */
    private var currentBeanNum = ""
    /**
     * Price-filter entries from the response's "screen" field, serialized to JSON for the search
     * screen.
     */
    private val mPriceList = ArrayList<PriceFiltrateEntity>()
    /**
     * Page fragments for the two pagers; they are appended only inside the one-time adapter setup,
     * so they never hold duplicates.
     */
    private val arrayListFragment = ArrayList<BaseFragment>()
    private val arrayCoinFragment = ArrayList<BaseFragment>()
    private var mCurrentId = 0
    private var mGoodsComList: GoodsComListT<StoreGoodsCategoryEntity>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_store
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString("title")
            param2 = it.getString("id")
        }
        // Binds the banner to bannerBeans with centered indicators; looping starts enabled and
        // loadBannerData later decides it from the item count.
        mCbStore.setPages(
            BannerHolderCreator(),
            bannerBeans
        ).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            .setCanLoop(true)
            .setPageIndicator(
                intArrayOf(
                    R.drawable.banner_home_indi_nor,
                    R.drawable.banner_home_indi_checked
                )
            )
    }

    override fun initData() {
        loadGoodCategory()
        loadBannerData()
    }

    override fun initListener() {
        // Records the typed text as a "shop_search" event, then opens SearchGoodsActivity with the
        // filter list, balance text and search key.
        mTvSearch.setOnClickListener {
            val search = mEtStoreSearch.text.toString()
            val arrayMap = ArrayMap<String, String>()
            arrayMap["search_written"] = search
            ThinkingDataEvent.eventTrack("shop_search", arrayMap)
            val intent = Intent(activity, SearchGoodsActivity::class.java)
            intent.putExtra("priceFiltrateList", GsonUtils.toJson(mPriceList))
            intent.putExtra("beanNum", currentBeanNum)
            intent.putExtra("searchKey", search)
            startActivity(intent)
        }

        // Only the keyboard's search action launches the search, but the keyboard is hidden and
        // true is returned for every action, so each editor action is consumed here.
        mEtStoreSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val search = mEtStoreSearch.text.toString()
                val intent = Intent(activity, SearchGoodsActivity::class.java)
                intent.putExtra("searchKey", search)
                intent.putExtra(
                    "priceFiltrateList",
                    GsonUtils.toJson(mPriceList)
                )
                intent.putExtra("beanNum", currentBeanNum)
                startActivity(intent)

                val arrayMap = ArrayMap<String, String>()
                arrayMap["search_written"] = search
                ThinkingDataEvent.eventTrack("shop_search", arrayMap)
            }
            KeyboardUtils.hideSoftInput(activity as Activity)
            return@setOnEditorActionListener true
        }

        // Starts in the same state as setTabLayout(1): the coin tabs are shown and the category
        // tabs are hidden.
        mTabLayout.visibility = View.GONE
        mViewPager.visibility = View.GONE
        mCoinLayout.visibility = View.VISIBLE
        mCoinPager.visibility = View.VISIBLE

        // Each button highlights itself with the theme colour, dims the other and switches the
        // visible pager pair.
        mBtnCoin.setOnClickListener {
            mBtnCoin.setTextColor(mBtnCoin.resources.getColor(R.color.theme_color))
            mBtnShop.setTextColor(mBtnCoin.resources.getColor(R.color.color_shop))
            setTabLayout(1)
        }
        mBtnShop.setOnClickListener {
            mBtnCoin.setTextColor(mBtnCoin.resources.getColor(R.color.color_shop))
            mBtnShop.setTextColor(mBtnCoin.resources.getColor(R.color.theme_color))
            setTabLayout(2)
        }
    }

    /**
     * A type of 2 shows the category pair; any other value shows the coin pair. Only one pair is
     * visible at a time.
     */
    private fun setTabLayout(type: Int) {
        mTabLayout.notifyDataSetChanged()
        if (type == 2) {
            mTabLayout.visibility = View.VISIBLE
            mViewPager.visibility = View.VISIBLE
            mCoinLayout.visibility = View.GONE
            mCoinPager.visibility = View.GONE
        } else {
            mTabLayout.visibility = View.GONE
            mViewPager.visibility = View.GONE
            mCoinLayout.visibility = View.VISIBLE
            mCoinPager.visibility = View.VISIBLE
        }
    }

    /**
     * Can run many times (initData, login, both event handlers); each successful response
     * overwrites the stored response, balance text and filter list.
     */
    private fun loadGoodCategory() {
        goodsCategoryIndex(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                var goodsComList: GoodsComListT<StoreGoodsCategoryEntity> = GsonUtils.fromJson(
                    result,
                    object : TypeToken<GoodsComListT<StoreGoodsCategoryEntity>>() {}.type
                )
                mGoodsComList = goodsComList
                // The amount is formatted by getAmountString and wrapped in a coloured font tag,
                // giving HTML text rather than a plain number.
                val money2 = goodsComList.money2.getAmountString()
                currentBeanNum = "当前彩豆<font color='#893DC6'>$money2</font>个"
                // Clearing before adding makes each response replace the previous filter entries
                // instead of appending to them.
                mPriceList.clear()
                mPriceList.addAll(goodsComList.screen)
                // Adapters are created only once; on later loads a changed "screen" or "list" does
                // not rebuild the tabs.
                if (mCoinPager.adapter == null) {

                    // Each filter entry becomes a page with its name, its id as a string and the
                    // type "1"; for example, three entries give three coin tabs.
                    goodsComList.screen.forEach {
                        arrayCoinFragment.add(
                            StoreTabFragment.newInstance(
                                it.name,
                                it.id.toString(),
                                "1"
                            )
                        )
                    }

                    val adapter = CurrencyFragmentAdapter(
                      childFragmentManager,
                            arrayCoinFragment
                    )
                    mCoinPager.adapter = adapter
                    // The tab layout is attached after the adapter is set so it can read the pages
                    // from it.
                    mCoinLayout.setViewPager(mCoinPager)


                    // Each category from "list" becomes a page of type "2" in the category pager.
                    goodsComList.list.forEach {
                        arrayListFragment.add(
                            StoreTabFragment.newInstance(
                                it.name,
                                it.id.toString(),
                                "2"

                            )
                        )
                    }

                    val adapter2 = CurrencyFragmentAdapter(
                        childFragmentManager,
                        arrayListFragment
                    )

                    mViewPager.adapter = adapter2
                    mTabLayout.setViewPager(mViewPager)
                }
            }
        })
    }

    private fun loadBannerData() {
        storeBannerIndex(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val list = GsonUtils.fromJson<ComListT<BannerBean>>(
                    result,
                    object : TypeToken<ComListT<BannerBean>>() {}.type
                )
                // Replaces the banner items in place and refreshes the view. Looping is on only
                // for more than one item, so one banner gives false and three give true.
                bannerBeans.clear()
                bannerBeans.addAll(list.list)
                mCbStore.notifyDataSetChanged()
                mCbStore.setCanLoop(bannerBeans.size > 1)
            }
        })
    }

    /**
     * Reruns both requests whatever the isLogin value is.
     */
    override fun login(isLogin: Boolean) {
        initData()
    }


    /**
     * Two handlers share one name and are told apart by the event type; each reloads the category
     * data, which refreshes the balance text on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCurrentBalance(event: OpenBoxEvent) {
        loadGoodCategory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCurrentBalance(event: UpdateCurrentBalance) {
        loadGoodCategory()
    }


    /**
     * newInstance stores the two strings under "title" and "id", which initView reads back into
     * param1 and param2.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment StoreFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StoreFragment().apply {
                arguments = Bundle().apply {
                    putString("title", param1)
                    putString("id", param2)

                }
            }
    }
}
