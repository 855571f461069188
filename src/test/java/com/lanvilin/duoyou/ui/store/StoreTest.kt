/*
 * Drives the store screens under Robolectric against the local ApiServer that setUp switches on.
 * It covers the store tab's banner, tabs and goods lists, keyword and price search, paging and
 * refresh of four lists, a cash order with coupon and address paid on the cashier web page, and
 * box orders placed from the H5 page. Private helpers build each test's starting state: openStore
 * creates a user, adds addresses and opens the store tab; list waits for a goods tab to fill;
 * pickCoupon and boxOrder carry an order through its sub-screens. Screens opened by an intent are
 * launched by hand and their results passed back with receiveResult, and each step waits with
 * idleUntil before reading views.
 */
package com.lanvilin.duoyou.ui.store

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.duoyou.develop.adapter.CurrencyFragmentAdapter
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.ui.PayWebViewActivity
import com.duoyou.develop.ui.WebJsInterface
import com.duoyou.develop.ui.WebViewActivity
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.flyco.tablayout.SlidingTabLayout
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.api.addAndEditAddress
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.beans
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launch
import com.lanvilin.duoyou.launchNext
import com.lanvilin.duoyou.loginNewUser
import com.lanvilin.duoyou.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.duoyou.ui.main.StoreFragment
import com.lanvilin.duoyou.ui.mine.MyCanUserCouponActivity
import com.lanvilin.duoyou.ui.mine.MyCollectGoodsActivity
import com.lanvilin.duoyou.ui.mine.MyShippingAddressActivity
import com.lanvilin.duoyou.useApiServer
import com.lanvilin.duoyou.visibleTexts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import com.lanvilin.duoyou.rowWith
import com.lanvilin.duoyou.rowTexts
import com.lanvilin.duoyou.rowAt
import com.lanvilin.duoyou.startApp

@RunWith(RobolectricTestRunner::class)
class StoreTest {

    /**
     * Cashier pages built directly with Robolectric.buildActivity; tearDown takes each one through
     * pause, stop and destroy.
     */
    private val pages = ArrayList<ActivityController<PayWebViewActivity>>()

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() {
        // runCatching keeps one failing lifecycle chain from stopping the others, so closeAll is
        // still reached after every page.
        pages.forEach { runCatching { it.pause().stop().destroy() } }
        closeAll()
    }

    /** A new user with the given addresses (the first is the default) on the store tab. */
    private fun openStore(vararg addresses: String): StoreFragment {
        loginNewUser()
        // Each address is saved through the API, and idleUntil waits for its success callback
        // before the next call, so the addresses are stored in the order given and all exist
        // before the app starts.
        addresses.forEach { name ->
            var done = false
            val params = mapOf("name" to name, "mobile" to "13800138000", "address" to "北京市 北京市 东城区 长安街1号", "is_default" to "2")
            addAndEditAddress(0, params, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) { done = true }
            })
            idleUntil { done }
        }
        val main = startApp()
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(2).performClick()
        // The store fragment is found by its class name as tag; the lookup is repeated until the
        // transaction has run, so the cast on the next line does not meet null.
        idleUntil { main.supportFragmentManager.findFragmentByTag(StoreFragment::class.java.name) != null }
        val store = main.supportFragmentManager.findFragmentByTag(StoreFragment::class.java.name) as StoreFragment
        // Returns only once the coin pager has its adapter, since list() casts that adapter to
        // CurrencyFragmentAdapter.
        idleUntil { store.view?.findViewById<ViewPager>(R.id.view_coin_pager)?.adapter != null }
        return store
    }

    /** The goods list of [page] in [pager] (coin or shop tabs). */
    private fun list(store: StoreFragment, pager: Int, page: Int): RecyclerView {
        // Takes the tab fragment from the pager's adapter and waits until its RecyclerView's
        // EmptyWrapper holds at least one item, so callers read rows of a loaded list.
        val tab = (store.requireView().findViewById<ViewPager>(pager).adapter as CurrencyFragmentAdapter).getItem(page)
        idleUntil { (tab.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as EmptyWrapper<*>?)?.datas?.isNotEmpty() == true }
        return tab.requireView().findViewById(R.id.recycler_view)
    }

    /** The text of view [id]; for tv_good_srl the order's goods amount in it (the goods rows hold a tv_good_price too). */
    private fun text(activity: Activity, id: Int) =
        (if (id == R.id.tv_good_srl) activity.findViewById<View>(id).findViewById(R.id.tv_good_price) else activity.findViewById<TextView>(id)).text.toString()

    /** Taps a view guarded by BaseCompatActivity.isDoubleClick, half a second after the last guarded tap. */
    private fun tap(view: View) {
        BaseCompatActivity.isDoubleClick()
        idleFor(600)
        view.performClick()
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // peekNextStartedActivity does not remove the intent from the queue, so waiting here does
        // not take it away before launchNext is called.
        idleUntil { shadowOf(from).peekNextStartedActivity()?.component?.className == cls.name }
        return launchNext(from, cls)
    }

    /** Picks coupon [title] on the coupon screen the order opens; returns that screen's intent. */
    private fun pickCoupon(order: Activity, title: String): Intent {
        tap(order.findViewById(R.id.ll_coupon_contain))
        // nextStartedActivity takes the coupon screen's intent off the queue; the same intent
        // launches MyCanUserCouponActivity and is passed back to receiveResult below.
        val request = shadowOf(order).nextStartedActivity
        val coupons = launch(MyCanUserCouponActivity::class.java, request)
        idleUntil { coupons.getEmptyWrapper()!!.getDatas().isNotEmpty() }
        rowWith(coupons.findViewById(R.id.recycler_view), title).performClick()
        // A separately launched activity's result is not delivered on its own, so the coupon
        // screen's result code and intent are handed to the order here; the order's coupon and
        // total views change only after this.
        shadowOf(order).receiveResult(request, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        return request
    }

    @Test
    fun storeShowsBannerAndTabsAndBuysGoodsForBeans() {
        val store = openStore("张三")
        val root = store.requireView()
        val banner = root.findViewById<ViewGroup>(R.id.cb_store)
        idleUntil { (banner.getChildAt(1) as ViewGroup).childCount == 2 }
        val bannerPages = banner.getChildAt(0) as ViewGroup
        (0 until bannerPages.childCount).forEach { bannerPages.getChildAt(it).performClick() }
        // The intent is read from the hosting activity, which records what the fragment starts; it
        // must open WebViewActivity on the H5 box info page.
        val link = shadowOf(store.requireActivity()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, link.component?.className)
        assertEquals(HttpUrlKt.getH5HttpUrl("box/info?id=1"), link.getStringExtra("url"))

        val coinTabs = root.findViewById<SlidingTabLayout>(R.id.tab_coin)
        assertEquals(listOf("100以下", "100-299", "300以上"), (0 until coinTabs.tabCount).map { coinTabs.getTitleView(it).text })
        val coin = list(store, R.id.view_coin_pager, 0)
        assertEquals(listOf("保温杯", "潮玩盲袋", "视频会员月卡"), rowTexts(coin).map { it[0] })
        // containsAll lets the row hold extra texts in any order while showing both prices, the
        // bean price and monthly sales.
        assertTrue(visibleTexts(rowWith(coin, "潮玩盲袋")).containsAll(listOf("¥29.00", "¥49.00", "29", "月销500件")))

        // The shop button swaps the coin tabs for the shop tabs and the coin button swaps them
        // back; the coin list must be showing again before its row is tapped below.
        root.findViewById<View>(R.id.shop_btn_shop).performClick()
        assertFalse(coinTabs.isShown)
        val shopTabs = root.findViewById<SlidingTabLayout>(R.id.tab_layout)
        assertTrue(shopTabs.isShown)
        assertEquals(listOf("数码", "潮玩", "生活"), (0 until shopTabs.tabCount).map { shopTabs.getTitleView(it).text })
        assertEquals(listOf("蓝牙耳机"), rowTexts(list(store, R.id.view_pager, 0)).map { it[0] })
        root.findViewById<View>(R.id.shop_btn_coin).performClick()
        assertTrue(coinTabs.isShown)

        rowWith(coin, "潮玩盲袋").performClick()
        val pay = next(store.requireActivity(), ColorBeanPaymentActivity::class.java)
        assertEquals(5, pay.intent.getIntExtra("orderType", 0))
        // The name check waits until the default address has loaded on the payment screen.
        idleUntil { text(pay, R.id.tv_user_name).startsWith("张三") }
        assertTrue(visibleTexts(pay.findViewById(R.id.recycler_view)).containsAll(listOf("潮玩盲袋", "29彩豆")))
        // The cash total stays ¥0 for this order while the goods row shows its price in beans.
        assertEquals(listOf("¥0", "确定兑换"), listOf(R.id.tv_total_price, R.id.stv_sure).map { text(pay, it) })
        tap(pay.findViewById(R.id.stv_sure))
        idleUntil { pay.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // A new user holds 50 beans, as the search screen shows in searchFiltersByKeyAndPrice;
        // paying 29 leaves 50 − 29 = 21.
        assertEquals(21.0, beans(), 0.001)
    }

    @Test
    fun searchFiltersByKeyAndPrice() {
        val store = openStore()
        // The keyword typed on the store tab is carried to SearchGoodsActivity, whose first list
        // holds only the matching goods.
        store.requireView().findViewById<EditText>(R.id.et_store_search).setText("耳机")
        store.requireView().findViewById<View>(R.id.tv_search).performClick()
        val search = launchNext(store.requireActivity(), SearchGoodsActivity::class.java)
        val names = { search.getEmptyWrapper()!!.getDatas().map { it.name } }
        idleUntil { names().isNotEmpty() }
        assertEquals(listOf("蓝牙耳机"), names())
        assertEquals("当前彩豆50个", text(search, R.id.tv_search_bean))
        val prices = search.findViewById<ViewGroup>(R.id.ll_search_price)
        assertEquals(listOf("全部", "100以下", "100-299", "300以上"), visibleTexts(prices))

        // The keyword is cleared first so the price button alone decides the list: the third
        // button (100-299) gives two goods and the first (all prices) gives eight.
        search.findViewById<EditText>(R.id.et_search_key).setText("")
        prices.getChildAt(2).performClick()
        idleUntil { names().size == 2 }
        assertEquals(listOf("蓝牙耳机", "机械键盘"), names())
        // The chosen price button is marked by its text colour.
        assertEquals(0xFF893DC6.toInt(), (prices.getChildAt(2) as TextView).currentTextColor)
        prices.getChildAt(0).performClick()
        idleUntil { names().size == 8 }
        search.findViewById<EditText>(R.id.et_search_key).setText("卫衣")
        // tv_search_go runs the keyword search and replaces the list with the one match.
        search.findViewById<View>(R.id.tv_search_go).performClick()
        idleUntil { names() == listOf("卫衣") }
    }

    @Test
    fun listsAppendTheNextPageAndRefreshStartsOver() {
        val store = openStore()
        val main = store.requireActivity()
        list(store, R.id.view_coin_pager, 0)
        // The same tab fragment list() waited on; its refresh layout is the first of the four
        // lists checked below.
        val tab = (store.requireView().findViewById<ViewPager>(R.id.view_coin_pager).adapter as CurrencyFragmentAdapter).getItem(0)
        // Search, coupons and favourites are opened from the main activity one after another; the
        // mine tab is the fourth bottom tab, its option list has five rows, and rows 0 and 2 open
        // coupons and favourites.
        store.requireView().findViewById<View>(R.id.tv_search).performClick()
        val search = launchNext(main, SearchGoodsActivity::class.java)
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.rv_mine_option)?.adapter?.itemCount == 5 }
        rowAt(main.findViewById(R.id.rv_mine_option), 0).performClick()
        val coupons = launchNext(main, MyCanUserCouponActivity::class.java)
        rowAt(main.findViewById(R.id.rv_mine_option), 2).performClick()
        val favourites = launchNext(main, MyCollectGoodsActivity::class.java)
        // Each pair is a refresh layout and the item count of its first page.
        for ((layout, size) in listOf(tab.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout) to 3,
            search.getMSmartRefreshLayout()!! to 8, coupons.getMSmartRefreshLayout()!! to 3, favourites.getMSmartRefreshLayout()!! to 2)) {
            val adapter = layout.findViewById<RecyclerView>(R.id.recycler_view).adapter as EmptyWrapper<*>
            // Waits for the first page so the observer below counts only the load-more and refresh
            // replies.
            idleUntil { adapter.datas.size == size }
            var replies = 0
            // Counts full data-change notifications; each load-more or refresh reply is expected
            // to cause exactly one.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { replies++ }
            })
            layout.autoLoadMore()
            // Waits for exactly one reply and for the layout to return to RefreshState.None before
            // the size is read.
            idleUntil { replies == 1 && layout.state == RefreshState.None }
            // The count equals the first page after loading more and again after refresh, so here
            // the extra page adds nothing and the refresh does not double the list.
            assertEquals(size, adapter.datas.size)
            layout.autoRefresh()
            idleUntil { replies == 2 && layout.state == RefreshState.None }
            assertEquals(size, adapter.datas.size)
        }
    }

    @Test
    fun cashOrderTakesCouponAndAddressThenIsPaidOnTheCashierPage() {
        // Two addresses: the first is the default the order starts with, the second is picked
        // later.
        val store = openStore("张三", "李四")
        store.requireView().findViewById<View>(R.id.shop_btn_shop).performClick()
        rowWith(list(store, R.id.view_pager, 0), "蓝牙耳机").performClick()
        val order = next(store.requireActivity(), OrderConfirmationActivity::class.java)
        assertEquals(1, order.intent.getIntExtra("orderType", 0))
        idleUntil { text(order, R.id.tv_user_name).startsWith("张三") }
        assertTrue(visibleTexts(order.findViewById(R.id.recycler_view)).contains("蓝牙耳机"))
        assertEquals(listOf("¥199", "¥0", "¥199", "1张优惠券可用"),
            listOf(R.id.tv_good_srl, R.id.tv_freight, R.id.tv_total_price, R.id.tv_coupon_tip).map { text(order, it) })
        assertEquals(listOf("支付宝"), visibleTexts(order.findViewById(R.id.recycler_view_pay)))

        val request = pickCoupon(order, "满50减5元")
        // The coupon screen receives the order's goods amount and the type extra as strings.
        assertEquals(listOf("199", "1"), listOf(request.getStringExtra("amount"), request.getStringExtra("type")))
        // With the 5-off coupon the total drops from 199 to 199 − 5 = 194.
        assertEquals(listOf("-5元", "¥194"), listOf(text(order, R.id.tv_coupon_name), text(order, R.id.tv_total_price)))

        // The address is picked like a coupon: launch the requested screen, tap a row, which
        // finishes it, and hand its result back to the order.
        tap(order.findViewById(R.id.ll_address_contain))
        val choose = shadowOf(order).nextStartedActivity
        val addresses = launch(MyShippingAddressActivity::class.java, choose)
        idleUntil { addresses.getEmptyWrapper()!!.getDatas().size == 2 }
        rowWith(addresses.findViewById(R.id.recycler_view), "李四  13800138000").performClick()
        assertTrue(addresses.isFinishing)
        shadowOf(order).receiveResult(choose, shadowOf(addresses).resultCode, shadowOf(addresses).resultIntent)
        assertEquals("李四  13800138000", text(order, R.id.tv_user_name))

        tap(order.findViewById(R.id.stv_sure))
        idleUntil { shadowOf(order).peekNextStartedActivity()?.component?.className == PayWebViewActivity::class.java.name }
        val cashier = shadowOf(order).nextStartedActivity
        val orderNo = cashier.getStringExtra("order_no")!!
        // The cashier intent carries the order number, the order JSON with the discounted 194.00
        // and the URL the web view loads.
        assertEquals("194.00", JSONObject(cashier.getStringExtra("gson")!!).getJSONObject("data").getString("order_amount"))
        val page = Robolectric.buildActivity(PayWebViewActivity::class.java, cashier).setup().also { pages.add(it) }
        assertEquals(cashier.getStringExtra("url"), shadowOf(page.get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // By the time the cashier page is set up, the order number is stored in SPManager under
        // user_order_no.
        assertEquals(orderNo, SPManager.getValue("user_order_no", ""))

        // Leaving and re-entering the page shows a dialog; once it closes the page stays open,
        // since the server has not marked the order paid.
        page.pause().stop().restart().resume()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(page.get().isFinishing)
        // After ApiServer.markPaid the same round trip finishes the page with result code 1001,
        // and passing that result to the order finishes it too.
        ApiServer.markPaid(orderNo)
        page.pause().stop().restart().resume()
        idleUntil { page.get().isFinishing }
        assertEquals(1001, shadowOf(page.get()).resultCode)
        shadowOf(order).receiveResult(cashier, 1001, null)
        assertTrue(order.isFinishing)
    }

    /** The H5 home page buys one box through its JavaScript interface; returns the order screen. */
    private fun boxOrder(): OrderConfirmationActivity {
        loginNewUser()
        val main = startApp()
        // The JavaScript interface registered as android is used only after coin_status has been
        // stored as 1.
        idleUntil { SPManager.getValue("coin_status", 0) == 1 }
        val js = shadowOf(main.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("android") as WebJsInterface
        // buyBox receives the JSON the H5 page would pass: one box, id 1, priced 39.9.
        js.buyBox("""{"box_id":1,"icon":"img/box1.png","name":"福气盲盒","num":1,"price":39.9}""")
        return next(main, OrderConfirmationActivity::class.java)
    }

    @Test
    fun boxFromTheH5PageIsConfirmedAndPaidWithCoins() {
        val order = boxOrder()
        assertEquals(2, order.intent.getIntExtra("orderType", 0))
        // A box order shows no delivery address, and both goods amount and total are the box price
        // 39.9.
        assertFalse(order.findViewById<View>(R.id.ll_address_contain).isShown)
        assertTrue(order.findViewById<View>(R.id.stv_sure).isEnabled)
        assertEquals(listOf("¥39.9", "¥39.9", "1张优惠券可用"),
            listOf(R.id.tv_good_srl, R.id.tv_total_price, R.id.tv_coupon_tip).map { text(order, it) })
        idleUntil { text(order, R.id.tv_tip_content).startsWith("盲盒为随机商品") }
        val modes = order.findViewById<RecyclerView>(R.id.recycler_view_pay)
        // Box orders add the coin mode next to the one mode shown for shop goods.
        assertEquals(listOf("支付宝", "彩币"), visibleTexts(modes))

        rowWith(modes, "彩币").performClick()
        tap(order.findViewById(R.id.stv_sure))
        idleUntil { order.isFinishing }
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast())
        val success = shadowOf(order).nextStartedActivity
        assertEquals(BlindBoxBuySuccessActivity::class.java.name, success.component?.className)
        // The success screen gets the bought box ids as a JSON array string, the box name, the
        // count 1 and operateType 2.
        assertEquals(listOf("[1]", "福气盲盒"), listOf(success.getStringExtra("ids"), success.getStringExtra("blindBoxTypeStr")))
        assertEquals(listOf(1, 2), listOf(success.getIntExtra("blindBoxNum", 0), success.getIntExtra("operateType", 0)))
    }

    @Test
    fun couponIsDroppedAndRefusedForANonCashPayment() {
        val order = boxOrder()
        val request = pickCoupon(order, "盲盒立减3元")
        // The coupon screen receives the box price and type 2 here, against 199 and 1 for shop
        // goods.
        assertEquals(listOf("39.9", "2"), listOf(request.getStringExtra("amount"), request.getStringExtra("type")))
        // 39.9 − 3 = 36.9.
        assertEquals("¥36.9", text(order, R.id.tv_total_price))

        // Choosing coins while a coupon is applied drops it: the name is emptied, its tag cleared,
        // and the tip and the 39.9 total come back.
        rowWith(order.findViewById(R.id.recycler_view_pay), "彩币").performClick()
        assertEquals("优惠券仅支持现金支付", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("", "1张优惠券可用", "¥39.9"),
            listOf(R.id.tv_coupon_name, R.id.tv_coupon_tip, R.id.tv_total_price).map { text(order, it) })
        assertNull(order.findViewById<View>(R.id.tv_coupon_name).tag)

        // With coins chosen the coupon row only shows a toast and no coupon screen is requested.
        tap(order.findViewById(R.id.ll_coupon_contain))
        assertEquals("仅现金支付可使用优惠券", ShadowToast.getTextOfLatestToast())
        assertNotEquals(MyCanUserCouponActivity::class.java.name, shadowOf(order).peekNextStartedActivity()?.component?.className)
    }
}
