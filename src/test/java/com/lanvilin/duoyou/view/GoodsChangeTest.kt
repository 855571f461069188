/*
 * Tests the cabinet tab that holds goods won from boxes: recovering one for beans, swapping it for
 * a candidate that then goes to order confirmation, and choosing its specs. Each test logs in a
 * new user and opens one 福气盲盒 with openBoxes before oneWonGoods shows the cabinet, and popups,
 * rows and API calls go through helpers from the blindbox tests. Results are checked on screen and
 * on the server, through cabinetGoodsList and the search intent's beanNum.
 */
package com.lanvilin.duoyou.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.cabinetGoodsList
import com.lanvilin.duoyou.api.getBoxGoodsDisplace
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launch
import com.lanvilin.duoyou.loginNewUser
import com.lanvilin.duoyou.ui.blindbox.api
import com.lanvilin.duoyou.ui.blindbox.chooseSpecs
import com.lanvilin.duoyou.ui.blindbox.click
import com.lanvilin.duoyou.ui.blindbox.openBoxes
import com.lanvilin.duoyou.ui.blindbox.openCabinet
import com.lanvilin.duoyou.ui.blindbox.popup
import com.lanvilin.duoyou.ui.blindbox.popupShows
import com.lanvilin.duoyou.ui.blindbox.row
import com.lanvilin.duoyou.ui.blindbox.rows
import com.lanvilin.duoyou.ui.blindbox.showCabinetTab
import com.lanvilin.duoyou.ui.blindbox.shownDialog
import com.lanvilin.duoyou.ui.store.OrderConfirmationActivity
import com.lanvilin.duoyou.ui.store.SearchGoodsActivity
import com.lanvilin.duoyou.useApiServer
import com.lanvilin.duoyou.visibleTexts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoodsChangeTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() = closeAll()

    /** 待提货 of a new account holding one goods won from a 福气盲盒 (worth its price, 39.9). */
    private fun oneWonGoods(): Pair<MainActivity, Fragment> {
        // Needs a logged-in user whose box is already opened; the wait for exactly one row makes
        // row(0) valid for the callers.
        val main = openCabinet()
        val goods = main.showCabinetTab(1)
        idleUntil { goods.rows().size == 1 }
        return main to goods
    }

    @Test
    fun recoverGoodsForBeansShowsTheAwardAndRefreshesTheBalance() {
        loginNewUser()
        openBoxes("[1]", 1)
        val (main, goods) = oneWonGoods()
        val tabs = main.findViewById<LinearLayout>(R.id.bottom_tab_layout)
        tabs.getChildAt(2).performClick() // the store shows the bean balance
        // The pauses let each tab switch settle before the cabinet tab's buttons are read.
        idleFor(1000)
        tabs.getChildAt(1).performClick()
        idleFor(300)
        assertEquals("更换商品", goods.requireView().findViewById<TextView>(R.id.tv_sure_left).text)
        // Without a selected row the button only shows a toast, so row(0) is selected first.
        goods.click(R.id.tv_sure_left)
        assertEquals("您还未选择商品", ShadowToast.getTextOfLatestToast())
        goods.row(0).performClick()
        goods.click(R.id.tv_sure_left)
        // The first tap on the recovery button switches the popup to its bean content, showing the
        // value 39.9; the second tap confirms.
        popup().findViewById<View>(R.id.tv_list_type_rechange_btn).performClick()
        idleUntil { popupShows(R.id.tv_list_coin_content) }
        assertEquals("当前选中商品可兑换39.9个彩豆", popup().findViewById<TextView>(R.id.free_num).text.toString())
        popup().findViewById<View>(R.id.tv_list_type_rechange_btn).performClick()
        val award = shownDialog(R.id.tv_award_amount)
        assertEquals("回收成功", award.findViewById<TextView>(R.id.tv_dialog_title).text)
        assertEquals("获得39.9彩豆", award.findViewById<TextView>(R.id.tv_award_amount).text)
        // After recovery the popup closes and the goods leaves the list.
        assertFalse(popup().isShown)
        idleUntil { goods.rows().isEmpty() }
        idleFor(500)
        main.findViewById<View>(R.id.tv_search).performClick()
        val search = shadowOf(main).nextStartedActivity
        assertEquals(SearchGoodsActivity::class.java.name, search.component!!.className)
        // The search intent carries the bean balance inside markup: a new account's 50 beans plus
        // 39.9 gives 89.9.
        assertTrue(search.getStringExtra("beanNum")!!.contains(">89.9<"))
    }

    @Test
    fun swapGoodsForACandidateWithItsSpecsGoesToOrderConfirmation() {
        loginNewUser()
        openBoxes("[1]", 1)
        val (main, goods) = oneWonGoods()
        val mine = goods.rows()[0]
        goods.row(0).performClick()
        goods.click(R.id.tv_sure_left)
        popup().findViewById<View>(R.id.tv_list_type_change_btn).performClick()
        val list = popup().findViewById<RecyclerView>(R.id.free_shipp_rv)
        @Suppress("UNCHECKED_CAST")
        fun candidates() = (list.adapter as EmptyWrapper<CabinetBlindBoxBean>).datas
        idleUntil { candidates().isNotEmpty() }
        val candidates = candidates()
        // Every candidate is worth at most the held goods' 39.9 and is not the held goods itself.
        assertTrue(candidates.all { it.bean_amount <= 39.9 && it.id != mine.id })
        assertFalse(popup().findViewById<View>(R.id.tv_btn_down).isShown)
        assertFalse(popup().findViewById<View>(R.id.tv_btn_up).isShown)
        // The short idle lets the list lay out its rows so findViewHolderForAdapterPosition(0) is
        // not null.
        idleFor(100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the row marks exactly that candidate as selected.
        assertEquals(listOf(0), candidates.indices.filter { candidates[it].selsctor })
        val chosen = candidates[0].name
        popup().findViewById<View>(R.id.tv_list_type_change_btn).performClick()
        chooseSpecs()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, intent.component!!.className)
        // The swap starts OrderConfirmationActivity with orderType 6 and the chosen goods as JSON.
        assertEquals(6, intent.getIntExtra("orderType", 0))
        val swapped = GsonUtils.fromJson<List<CabinetBlindBoxBean>>(intent.getStringExtra("goodsInfoJson"),
            object : TypeToken<List<CabinetBlindBoxBean>>() {}.type)
        assertEquals(listOf(chosen), swapped.map { it.name })
        // The server already holds only the chosen goods, under the same mg_id as the order's
        // goods, before the order is confirmed.
        val held = JSONArray(api { cabinetGoodsList(mapOf("status" to "1"), it) })
        assertEquals(1, held.length())
        assertEquals(chosen, held.getJSONObject(0).getString("name"))
        assertEquals(swapped[0].mg_id, held.getJSONObject(0).getInt("mg_id"))
        val order = launch(OrderConfirmationActivity::class.java, intent)
        // The order screen for a swapped goods shows ¥10 freight.
        assertEquals("¥10", order.findViewById<TextView>(R.id.tv_freight).text)
    }

    @Test
    fun chooseSpecsOfAWonGoodsSavesThemOnTheServerAndUpdatesTheRow() {
        loginNewUser()
        // openBoxes returns the opening result as JSON; the id of its first goods decides whether
        // a swap is needed.
        val won = JSONObject(openBoxes("[1]", 1)).getJSONArray("goods").getJSONObject(0).getInt("id")
        if (won != 3) { // swap it for the 保温杯, which comes in colours and sizes
            val mgId = JSONArray(api { cabinetGoodsList(mapOf("status" to "1"), it) }).getJSONObject(0).getString("mg_id")
            api { getBoxGoodsDisplace(mapOf("mg_ids" to "[$mgId]", "goods_id" to "3"), it) }
        }
        val (_, goods) = oneWonGoods()
        // A goods with specs but none chosen shows a prompt in place of its attributes.
        assertEquals("请选择商品规格", goods.row(0).findViewById<TextView>(R.id.tv_goods_attr).text)
        goods.row(0).performClick()
        // The right button refuses a row without specs and leaves the tip view showing, which
        // opens the spec popup.
        goods.click(R.id.tv_sure_right)
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast())
        val tip = goods.row(0).findViewById<View>(R.id.tv_goods_attr_tip)
        assertTrue(tip.isShown)
        tip.performClick()
        idleUntil { popupShows(R.id.ll_spec_groups) }
        assertTrue(visibleTexts(popup()).containsAll(listOf("保温杯", "颜色", "红色", "蓝色", "尺寸", "350ml", "500ml")))
        popup().findViewById<View>(R.id.tv_sure).performClick()
        // Confirming with nothing chosen names the first spec group as missing.
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast())
        chooseSpecs(1)
        idleUntil { goods.rows()[0].user_sel_specs == 1 }
        // The attribute text joins the options chosen by chooseSpecs(1), each followed by a space.
        assertEquals("蓝色 500ml ", goods.row(0).findViewById<TextView>(R.id.tv_goods_attr).text)
        assertFalse(goods.row(0).findViewById<View>(R.id.tv_goods_attr_tip).isShown)
        // A refresh reloads the rows from the server: the specs stay, so they were saved there,
        // and the row's selection is cleared.
        goods.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        idleUntil { goods.rows()[0].user_sel_specs == 1 && !goods.rows()[0].selsctor }
        assertEquals("蓝色 500ml ", goods.row(0).findViewById<TextView>(R.id.tv_goods_attr).text)
    }
}
