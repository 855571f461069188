/*
 * Runs the blind-box cabinet screens under Robolectric against the API server that useApiServer
 * sets up. The top-level helpers are shared by the other tests in this package. api blocks until a
 * callback delivers reply data, and openBoxes uses it to change what the signed-in user holds.
 * openCabinet starts the app and switches to the cabinet tab. cabinetTab and showCabinetTab find
 * the pager's page fragments, and rows, row and click then read and tap their lists. Each test
 * signs in a new user before openCabinet, and tearDown closes what the test opened.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.app.Dialog
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.ui.WebJsInterface
import com.duoyou.develop.ui.WebViewActivity
import com.duoyou.develop.ui.WebViewFragment
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.cabinetGoodsList
import com.lanvilin.duoyou.api.getPayContentInfo
import com.lanvilin.duoyou.api.openBlindBox
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.dialogWith
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launchNext
import com.lanvilin.duoyou.loginNewUser
import com.lanvilin.duoyou.ui.main.BoxCabinetFragment
import com.lanvilin.duoyou.ui.store.OrderConfirmationActivity
import com.lanvilin.duoyou.useApiServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.lanvilin.duoyou.startApp
import com.lanvilin.duoyou.visibleTexts

/** Calls an API function of the app for a test's setup and returns the data of the reply. */
internal fun api(call: (MyGsonCallback) -> Unit): String {
    // Only onSuccessNoCode writes this, so a reply that never reaches that method leaves the
    // idleUntil below waiting.
    var data: String? = null
    call(object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) {
            data = result
        }
    })
    // The callback is delivered while the looper idles, so returning straight after call would
    // still see null.
    idleUntil { data != null }
    return data!!
}

/** Opens boxes of the signed-in user on the server (ids in order, nums in all). */
internal fun openBoxes(ids: String, nums: Int) = api { openBlindBox(mapOf("ids" to ids, "nums" to "$nums"), it) }

/** 盒柜 as a returning user reaches it: splash, main screen, the cabinet tab. */
internal fun openCabinet(): MainActivity {
    // Stores the agreement flag before launch, so startApp does not stop at the first-run dialog
    // that StartTest drives.
    SPManager.putValue(SPManager.AGREE_USER_PROTOCOL, true)
    val main = startApp()
    // Child 1 of the bottom bar is the cabinet tab; MineTest taps child 3 for its tab.
    main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(1).performClick()
    // cabinetTab throws through its !! while the cabinet fragment or page 3 is not attached yet,
    // so runCatching maps that to false and idling goes on until page 3 has a view.
    idleUntil { runCatching { main.cabinetTab(3).view != null }.getOrDefault(false) }
    idleFor(500)
    BaseCompatActivity.isDoubleClick() // its last-click time is static: start it at this test's clock
    return main
}

/**
 * Looks up BoxCabinetFragment by its class-name tag, then the page in its child manager under
 * "android:switcher:<pager id>:<index>", the tag FragmentPagerAdapter gives its pages; a missing
 * fragment throws NullPointerException.
 */
internal fun MainActivity.cabinetTab(index: Int): Fragment =
    supportFragmentManager.findFragmentByTag(BoxCabinetFragment::class.java.name)!!.childFragmentManager
        .findFragmentByTag("android:switcher:${R.id.cabinet_view_pager}:$index")!!

/** Swipes the cabinet to sub-tab [index]. */
internal fun MainActivity.showCabinetTab(index: Int): Fragment {
    // After the pager moves, the 300 ms idle lets the page settle before the lookup; in these
    // tests page 0 lists boxes, 1 goods, 2 goods awaiting shipment and 3 shipped goods.
    findViewById<ViewPager>(R.id.cabinet_view_pager).currentItem = index
    idleFor(300)
    return cabinetTab(index)
}

/**
 * The cast is unchecked because of generic erasure; an adapter that is not an EmptyWrapper throws
 * ClassCastException here.
 */
@Suppress("UNCHECKED_CAST")
internal fun Fragment.wrapper() = requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as EmptyWrapper<CabinetBlindBoxBean>

/**
 * Reads the wrapper's model list, not the drawn rows, so flags such as selsctor can be checked
 * without binding views.
 */
internal fun Fragment.rows(): List<CabinetBlindBoxBean> = wrapper().datas

/**
 * findViewHolderForAdapterPosition returns null for a row that is not laid out, which is why the
 * list scrolls and idles first; if the row is still absent, the !! throws.
 */
internal fun Fragment.row(position: Int): View {
    val list = requireView().findViewById<RecyclerView>(R.id.recycler_view)
    list.scrollToPosition(position)
    idleFor(100)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Finds id inside this page's view, so pages that reuse ids such as tv_sure_right are not
 * confused.
 */
internal fun Fragment.click(id: Int) {
    idleFor(600) // the cabinet's buttons drop a second tap within 500 ms
    requireView().findViewById<View>(id).performClick()
}

/**
 * latestPopupWindow is null until a popup has been shown, and reading contentView then throws.
 */
internal fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

/**
 * The null-safe form of popup: false when no popup exists, the view is missing or it is not shown.
 */
internal fun popupShows(id: Int) =
    shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<View>(id)?.isShown == true

/**
 * Polls every shown dialog until one is showing and contains id, then hands the lookup to
 * dialogWith.
 */
internal fun shownDialog(id: Int): Dialog {
    idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
    return dialogWith(id)
}

/** In the spec popup, picks option [choice] of each group and confirms. */
internal fun chooseSpecs(choice: Int = 0) {
    // Each child of ll_spec_groups holds one RadioGroup rg_spec; with choice 0 every group gets
    // its first option, and a group with fewer than choice + 1 options makes getChildAt return
    // null and the click throw.
    idleUntil { popupShows(R.id.ll_spec_groups) }
    val groups = popup().findViewById<LinearLayout>(R.id.ll_spec_groups)
    for (i in 0 until groups.childCount) {
        val options = groups.getChildAt(i).findViewById<RadioGroup>(R.id.rg_spec)
        options.getChildAt(choice).performClick()
    }
    popup().findViewById<View>(R.id.tv_sure).performClick()
}

@RunWith(RobolectricTestRunner::class)
class CabinetTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() = closeAll()

    /**
     * The assertions expect a new user to hold 福气盲盒 ×2 and 超值盲盒 ×1, and they check selection, the
     * select-all icon and the hint text per sub-tab.
     */
    @Test
    fun cabinetListsBySubTabSelectAndRefresh() {
        loginNewUser()
        val main = openCabinet()
        val boxes = main.cabinetTab(0)
        val msg = main.findViewById<TextView>(R.id.cabinet_tv_msg)
        assertEquals(listOf("福气盲盒" to 2, "超值盲盒" to 1), boxes.rows().map { it.name to it.nums })
        assertTrue(msg.isShown)
        assertEquals("选中盲盒后点击开盒", msg.text)
        val all = boxes.requireView().findViewById<ImageView>(R.id.iv_all_selector)
        boxes.row(0).performClick()
        assertEquals(listOf(true, false), boxes.rows().map { it.selsctor })
        assertEquals(R.drawable.icon_option_select_nor, shadowOf(all.drawable).createdFromResId)
        boxes.row(1).performClick()
        // With both rows selected, the select-all icon turns to its selected drawable without
        // being tapped.
        assertEquals(R.drawable.icon_option_selected, shadowOf(all.drawable).createdFromResId)
        // This tap clears row 1 again, so the icon tap below has one row to add: [true, false]
        // becomes [true, true], and the text toggle then clears both.
        boxes.row(1).performClick()
        boxes.click(R.id.iv_all_selector)
        assertEquals(listOf(true, true), boxes.rows().map { it.selsctor })
        boxes.click(R.id.tv_all_selector)
        assertEquals(listOf(false, false), boxes.rows().map { it.selsctor })

        val goods = main.showCabinetTab(1)
        assertTrue(goods.rows().isEmpty())
        assertTrue("空空如也" in visibleTexts(goods.requireView()))
        // The hint line is hidden while the goods page is empty.
        assertFalse(msg.isShown)
        // Box id 3 is the 超值盲盒, which the new user holds once, so this opens it into one goods row
        // on the server.
        openBoxes("[3]", 1)
        goods.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        idleUntil { goods.rows().size == 1 }
        assertEquals("选中商品后可回收或提货", msg.text)
        assertTrue(msg.isShown)
        // Back on page 0, the opened 超值盲盒 is no longer listed.
        assertTrue(main.showCabinetTab(0).rows().none { it.name == "超值盲盒" })
    }

    @Test
    fun loadMoreAppendsThePageAfterAndRefreshReplaces() {
        loginNewUser()
        val order = api {
            getPayContentInfo(mapOf("body" to """[{"id":3,"nums":21}]""", "type" to "2", "pay_type" to "1", "members_address_id" to "0"), it)
        }
        // markPaid stands in for paying, so the 21 boxes are credited without the pay screens.
        stubs.server.ApiServer.markPaid(JSONObject(order).getString("order_no"))
        // 22 = 21 bought + 1 already held.
        openBoxes("[3]", 22)
        val goods = openCabinet().showCabinetTab(1)
        idleUntil { goods.rows().size == 20 }
        idleFor(500)
        val firstPage = goods.rows().map { it.mg_id }
        val refresh = goods.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refresh.autoLoadMore()
        idleUntil { goods.rows().size == 22 }
        // Load-more appends: the first 20 ids keep their order, and 22 distinct ids show the
        // second page repeats none.
        assertEquals(firstPage, goods.rows().take(20).map { it.mg_id })
        assertEquals(22, goods.rows().map { it.mg_id }.distinct().size)
        idleFor(1000)
        refresh.autoRefresh()
        idleUntil { goods.rows().size == 20 }
        assertEquals(firstPage, goods.rows().map { it.mg_id })
    }

    @Test
    fun openBoxesOneByOneWithResultDialogThenTheListsRefresh() {
        loginNewUser()
        val main = openCabinet()
        val boxes = main.cabinetTab(0)
        // With nothing selected, the open button only shows a toast.
        boxes.click(R.id.tv_sure_left)
        assertEquals("请选中商品后选择开盒", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        boxes.row(0).performClick()
        boxes.click(R.id.tv_sure_left)
        // Opening one kind of box passes its id list in the "ids" extra; "数量*2" is the 2 units of
        // 福气盲盒.
        val success = launchNext(main, BlindBoxBuySuccessActivity::class.java)
        assertEquals("[1]", success.intent.getStringExtra("ids"))
        assertEquals("福气盲盒", success.findViewById<TextView>(R.id.tv_blind_name).text)
        assertEquals("数量*2", success.findViewById<TextView>(R.id.tv_blind_amount).text)
        assertFalse(success.findViewById<View>(R.id.tv_sure_left).isShown)
        success.findViewById<View>(R.id.tv_sure_right).performClick()
        // The right button opens the boxes one at a time in OpenBoxAnimationActivity and finishes
        // the success screen.
        val opening = launchNext(success, OpenBoxAnimationActivity::class.java)
        assertTrue(success.isFinishing)

        val first = shownDialog(R.id.ll_open_result_goods)
        assertEquals("恭喜获得", first.findViewById<TextView>(R.id.tv_dialog_title).text)
        assertEquals(1, first.findViewById<LinearLayout>(R.id.ll_open_result_goods).childCount)
        // With a box still left, the result dialog offers the confirm button to go on to the next
        // one.
        assertTrue(first.findViewById<View>(R.id.tv_dialog_confirm).isShown)
        first.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // Waits until the first dialog is gone and the newest shown dialog is showing, that is,
        // the second result has replaced it.
        idleUntil { !first.isShowing && ShadowDialog.getShownDialogs().last().isShowing }
        val last = shownDialog(R.id.ll_open_result_goods)
        // On the last of the 2 boxes the confirm button is hidden and only cancel is left.
        assertFalse(last.findViewById<View>(R.id.tv_dialog_confirm).isShown)
        last.findViewById<View>(R.id.tv_dialog_cancel).performClick()
        idleFor(200)
        assertTrue(opening.isFinishing)
        // After closing, page 0 drops 福气盲盒 and page 1 gains its 2 goods.
        idleUntil { boxes.rows().map { it.name } == listOf("超值盲盒") }
        idleUntil { main.cabinetTab(1).rows().size == 2 }
    }

    @Test
    fun severalBoxesBoughtAtOnceOpenOnTheCombinedResultPage() {
        loginNewUser()
        val main = openCabinet()
        idleUntil { SPManager.getValue("coin_status", 0) == 1 }
        val home = main.supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.name)!!
        // This is the object the home WebView registered under the name "android"; calling buyBox
        // on it stands in for the page's script.
        val js = shadowOf(home.requireView().findViewById<WebView>(R.id.web_view)).getJavascriptInterface("android") as WebJsInterface
        js.buyBox("""{"box_id":3,"icon":"img/box3.png","name":"超值盲盒","num":2,"price":9.9}""")
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val order = launchNext(main, OrderConfirmationActivity::class.java)
        val payModes = order.findViewById<RecyclerView>(R.id.recycler_view_pay)
        idleFor(100)
        payModes.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 彩币
        // Waits past the 500 ms window in which a second tap is dropped, so the pay button's click
        // counts.
        idleFor(600)
        order.findViewById<View>(R.id.stv_sure).performClick()
        idleUntil { shadowOf(order).peekNextStartedActivity() != null }
        val success = launchNext(order, BlindBoxBuySuccessActivity::class.java)
        assertEquals("数量*2", success.findViewById<TextView>(R.id.tv_blind_amount).text)
        success.findViewById<View>(R.id.tv_sure_left).performClick()
        val opening = launchNext(success, OpenBoxAnimationActivity::class.java)
        idleUntil { shadowOf(opening).peekNextStartedActivity() != null }
        val page = launchNext(opening, WebViewActivity::class.java)
        idleFor(200)
        assertTrue(page.intent.getStringExtra("url")!!.endsWith("h5/#/box/combination"))
        // Gson reads JSON numbers into a Map<String, Any> as Double, so nums compares as 2.0.
        assertEquals(mapOf("ids" to "[3]", "nums" to 2.0), GsonUtils.fromJson<Map<String, Any>>(page.intent.getStringExtra("boxsInfo"), Map::class.java))
        assertTrue(opening.isFinishing)
        // Opening all at once shows no per-box result dialog.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.ll_open_result_goods) != null })
    }

    @Test
    fun tryABoxFromTheHomePageKeepsNothing() {
        loginNewUser()
        val main = openCabinet()
        val home = main.supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.name)!!
        val js = shadowOf(home.requireView().findViewById<WebView>(R.id.web_view)).getJavascriptInterface("android") as WebJsInterface
        js.tryBox("1")
        val opening = launchNext(main, OpenBoxAnimationActivity::class.java)
        val result = shownDialog(R.id.ll_open_result_goods)
        assertEquals("试玩结果", result.findViewById<TextView>(R.id.tv_dialog_title).text)
        assertEquals("试玩获得的商品不会放入盒柜", result.findViewById<TextView>(R.id.tv_dialog_tip).text)
        val name = result.findViewById<TextView>(R.id.tv_good_name).text.toString()
        // The trial result is random, so any of these four names passes.
        assertTrue(name in listOf("手办·星辰", "保温杯", "潮玩盲袋", "视频会员月卡"))
        assertFalse(result.findViewById<View>(R.id.tv_dialog_confirm).isShown)
        result.findViewById<View>(R.id.tv_dialog_cancel).performClick()
        idleFor(200)
        assertTrue(opening.isFinishing)
        assertEquals("[]", api { cabinetGoodsList(mapOf("status" to "1"), it) })
        assertEquals(listOf(2, 1), main.cabinetTab(0).rows().map { it.nums })
    }

    @Test
    fun shipmentRowsShowTheButtonsAndColoursOfTheirStatus() {
        loginNewUser()
        val main = openCabinet()
        // Binding waits until the delayed-shipment setting is stored; the status 11 row's
        // explanation is checked against it at the end.
        idleUntil { SPManager.getValue("cfg_delayed_shipments", "") != "" }
        val tab = main.showCabinetTab(2)
        // replace inserts the same fields before each closing brace, for example
        // {"status":2,"status_label":"待发货"} becomes
        // {"status":2,"status_label":"待发货","name":"x","icon":"","attr_conf":{}}; the inserted "}"
        // is not replaced again, since replace does not rescan what it inserted.
        val rows = GsonUtils.fromJson<List<CabinetBlindBoxBean>>("""[
            {"status":-2,"status_label":"退款中","good_type":3},
            {"status":2,"status_label":"待发货"},
            {"status":4,"status_label":"已发货","express_no":"SF1"},
            {"status":4,"status_label":"已发货"},
            {"status":5,"status_label":"已完成","express_no":"SF2"},
            {"status":7,"status_label":"缺货","good_type":3},
            {"status":7,"status_label":"缺货","good_type":1},
            {"status":9,"status_label":"已退款"},
            {"status":11,"status_label":"延迟发货"}]""".replace("}", ""","name":"x","icon":"","attr_conf":{}}"""),
            object : TypeToken<List<CabinetBlindBoxBean>>() {}.type)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The rows go into the wrapper's item manager with no server call; bound creates and binds
        // a holder for each index itself, so rows off the screen can be checked too.
        tab.wrapper().itemManager.replaceAllItem(rows)
        fun bound(i: Int): View {
            val holder = tab.wrapper().onCreateViewHolder(list, tab.wrapper().getItemViewType(i))
            tab.wrapper().onBindViewHolder(holder, i)
            return holder.itemView
        }
        // Lists the texts of the visible buttons in this fixed order; tv_explain counts as
        // "explain" because its text is checked on its own.
        fun shown(v: View) = listOf(R.id.tv_stockout_exchange, R.id.tv_copy, R.id.tv_confirm_receipt, R.id.tv_explain)
            .filter { v.findViewById<View>(it).visibility == View.VISIBLE }
            .map { if (it == R.id.tv_explain) "explain" else v.findViewById<TextView>(it).text.toString() }
        fun colour(res: Int) = ContextCompat.getColor(main, res)
        // One pair per row: the expected buttons and the status colour; null (row 3, shipped
        // without express_no) leaves its colour unchecked.
        val expected = listOf(
            listOf("退款中") to R.color.color_f63,
            listOf<String>() to R.color.color_status_tran,
            listOf("查看物流", "确认收货") to R.color.color_status_complete,
            listOf<String>() to null,
            listOf("查看物流") to R.color.color_f63,
            listOf("立即退款") to R.color.color_f63,
            listOf("缺货兑换") to R.color.color_f63,
            listOf<String>() to R.color.color_f63,
            listOf("explain") to R.color.color_status_tran)
        for ((i, want) in expected.withIndex()) {
            val row = bound(i)
            val status = row.findViewById<TextView>(R.id.tv_status)
            assertEquals("row $i", want.first, shown(row))
            assertEquals("row $i", rows[i].status_label, status.text.toString())
            want.second?.let { assertEquals("row $i", colour(it), status.currentTextColor) }
        }
        // Row 7, status 9 (已退款), is drawn at 0.6 alpha.
        assertEquals(0.6f, bound(7).alpha)
        assertTrue(bound(8).findViewById<TextView>(R.id.tv_explain).text.contains("延迟发货"))
    }
}
