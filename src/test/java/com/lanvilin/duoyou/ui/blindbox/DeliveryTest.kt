/*
 * Tests taking goods out of the cabinet for shipment. They cover the mobile-binding gate, spec
 * choice, the free-shipping threshold dialog, address choice and payment on PrizeDeliveryActivity,
 * and then refunds, exchanges, logistics and receipt on the shipment pages. They reuse
 * CabinetTest's top-level helpers from this package. Server state is set directly through API
 * calls and ApiServer.markPaid, and the SMS code is read back with ApiServer.smsCode.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.duoyou.develop.ui.WebViewActivity
import com.duoyou.develop.utils.eventbus.ChangeUserEvent
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.addAndEditAddress
import com.lanvilin.duoyou.api.getPayContentInfo
import com.lanvilin.duoyou.api.userLoginMobtech
import com.lanvilin.duoyou.beans
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launchNext
import com.lanvilin.duoyou.loginNewUser
import com.lanvilin.duoyou.rowTexts
import com.lanvilin.duoyou.rowWith
import com.lanvilin.duoyou.ui.main.BoxCabinetFragment
import com.lanvilin.duoyou.ui.mine.MyShippingAddressActivity
import com.lanvilin.duoyou.ui.store.OrderConfirmationActivity
import com.lanvilin.duoyou.useApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class DeliveryTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() = closeAll()

    /**
     * Creates an address with id 0 through the API and returns the new id from the reply;
     * isDefault "1" makes it the default.
     */
    private fun addAddress(name: String = "张三", isDefault: String = "1"): String = JSONObject(api {
        addAndEditAddress(0, mapOf("name" to name, "mobile" to "13800000000", "address" to "北京市朝阳区1号", "is_default" to isDefault), it)
    }).getString("id")

    /** Chooses the first specs of each selected goods that has none yet, through its row. */
    private fun chooseMissingSpecs(goods: Fragment) {
        // Acts only on rows that are selected, offer specs (show_sel_specs 1) and have none yet
        // (user_sel_specs 0); it waits for each row's flag to flip before the next, so one spec
        // popup is handled at a time.
        goods.rows().forEachIndexed { i, row ->
            if (row.selsctor && row.show_sel_specs == 1 && row.user_sel_specs == 0) {
                goods.row(i).findViewById<View>(R.id.tv_goods_attr).performClick()
                chooseSpecs()
                idleUntil { goods.rows()[i].user_sel_specs == 1 }
            }
        }
    }

    @Test
    fun shipGoodsNeedsABoundMobileThenFreeShippingGoesToPrizeDeliveryAndPays() {
        UserInfo.getInstance().updateUserInfo(api {
            userLoginMobtech(mapOf("opToken" to "op", "token" to "tk", "operator" to "CMCC"), it)
        })
        openBoxes("[1,3]", 3)
        addAddress()
        addAddress("李四", "0")
        val main = openCabinet()
        // The bind dialog is already showing once at start; it is kept to check at the end that a
        // user change closes it.
        val atStart = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.tv_bind_sure) != null }
        assertEquals(1, atStart.size)
        val goods = main.showCabinetTab(1)
        idleUntil { goods.rows().size == 3 }
        goods.click(R.id.iv_all_selector)
        goods.click(R.id.tv_sure_right)
        val bind = shownDialog(R.id.tv_bind_sure)
        // Shipping is stopped at the bind dialog: no activity starts.
        assertNull(shadowOf(main).peekNextStartedActivity())
        // "13" plus nine random digits gives an 11-digit number, which can differ per run.
        val mobile = "13" + (100_000_000..999_999_999).random()
        bind.findViewById<EditText>(R.id.et_bind_phone).setText(mobile)
        bind.findViewById<View>(R.id.bind_countdown).performClick()
        idleUntil { ApiServer.smsCode(mobile) != null }
        bind.findViewById<EditText>(R.id.et_bind_code).setText(ApiServer.smsCode(mobile))
        bind.findViewById<View>(R.id.tv_bind_sure).performClick()
        idleUntil { !bind.isShowing }
        chooseMissingSpecs(goods)
        goods.click(R.id.tv_sure_right)
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val delivery = launchNext(main, PrizeDeliveryActivity::class.java)
        // Goods delivery passes orderType 4, as the fare path in the next test does.
        assertEquals(4, delivery.intent.getIntExtra("orderType", 0))
        idleUntil { delivery.findViewById<TextView>(R.id.prize_delivery_name).text.isNotEmpty() }
        assertEquals("张三  13800000000", delivery.findViewById<TextView>(R.id.prize_delivery_name).text)
        assertEquals(3, delivery.findViewById<RecyclerView>(R.id.prize_delivery_rv).adapter!!.itemCount)
        assertTrue(delivery.findViewById<TextView>(R.id.tv_tip_content).text.contains("满3件提货包邮"))
        // Opens the address list from the delivery screen and lets pick act on the wanted row. The
        // list's result is then handed back through receiveResult, which Robolectric does not do
        // by itself.
        fun pickAddress(name: String, pick: (MyShippingAddressActivity, View) -> Unit) {
            delivery.findViewById<View>(R.id.prize_delivery_rl).performClick()
            val list = launchNext(delivery, MyShippingAddressActivity::class.java)
            val rv = list.findViewById<RecyclerView>(R.id.recycler_view)
            idleUntil { rowTexts(rv).any { "$name  13800000000" in it } }
            pick(list, rowWith(rv, "$name  13800000000"))
            shadowOf(delivery).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        }
        // Deleting the address in use gives result code 3; the delivery screen then shows its
        // no-address tip and hides the address block.
        pickAddress("张三") { list, row ->
            row.findViewById<View>(R.id.tv_address_delete).performClick()
            idleUntil { shadowOf(list).resultCode == 3 }
            list.finish()
        }
        assertTrue(delivery.findViewById<View>(R.id.prize_delivery_tip).isShown)
        assertFalse(delivery.findViewById<View>(R.id.prize_delivery_ll).isShown)
        pickAddress("李四") { _, row -> row.performClick() }
        assertEquals("李四  13800000000", delivery.findViewById<TextView>(R.id.prize_delivery_name).text)
        // With 3 goods shipping is free, so this button pays at once: the screen finishes with a
        // toast, the cabinet moves to page 2 with the 3 goods, and page 1 is left empty.
        delivery.findViewById<View>(R.id.tv_add_address).performClick()
        idleUntil { delivery.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        idleUntil { main.findViewById<ViewPager>(R.id.cabinet_view_pager).currentItem == 2 }
        idleUntil { main.cabinetTab(2).rows().size == 3 }
        assertTrue(main.cabinetTab(1).rows().isEmpty())
        // Posting a user change closes the bind dialog captured at start.
        EventBusUtils.post(ChangeUserEvent(""))
        assertFalse(atStart[0].isShowing)
    }

    @Test
    fun belowFreeNumTheFareDialogOffersMoreBoxesOrReselectionOrPayingTheFare() {
        loginNewUser()
        openBoxes("[3]", 1)
        val main = openCabinet()
        val goods = main.showCabinetTab(1)
        idleUntil { goods.rows().size == 1 }
        goods.row(0).performClick()
        chooseMissingSpecs(goods)
        goods.click(R.id.tv_sure_right)
        var dialog = shownDialog(R.id.free_shipp_title)
        assertEquals("满3件提货包邮", dialog.findViewById<TextView>(R.id.free_num).text)
        // 3 needed − 1 selected = 2 more boxes to open.
        assertEquals("已选择1件，仅需再开盒2个魔盒即可免除￥10.0元运费", dialog.findViewById<TextView>(R.id.free_shipp_title).text.toString())
        assertEquals("开盒凑单包邮", dialog.findViewById<TextView>(R.id.free_shipp_right).text)
        dialog.findViewById<View>(R.id.free_shipp_right).performClick()
        assertFalse(dialog.isShowing)
        // The "open more" choice leaves the cabinet, so its fragment is hidden.
        idleUntil { main.supportFragmentManager.findFragmentByTag(BoxCabinetFragment::class.java.name)!!.isHidden }

        openBoxes("[1]", 2)
        // Taps the cabinet tab again so the goods page reloads with the 2 new goods.
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(1).performClick()
        idleUntil { goods.rows().size == 3 }
        // Picks a row that can ship without the spec popup: either specs are chosen or none are
        // offered.
        val first = goods.rows().indexOfFirst { it.user_sel_specs == 1 || it.show_sel_specs == 0 }
        goods.row(first).performClick()
        goods.click(R.id.tv_sure_right)
        dialog = shownDialog(R.id.free_shipp_title)
        // Now 3 goods are held, so the same shortfall of 2 asks for more selected goods, not more
        // opened boxes.
        assertEquals("已选择1件，仅需再选择2件提货即可免除￥10.0元运费", dialog.findViewById<TextView>(R.id.free_shipp_title).text.toString())
        assertEquals("重新选择提货", dialog.findViewById<TextView>(R.id.free_shipp_right).text)
        dialog.findViewById<View>(R.id.free_shipp_right).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(main).peekNextStartedActivity())
        goods.click(R.id.tv_sure_right)
        dialog = shownDialog(R.id.free_shipp_title)
        dialog.findViewById<View>(R.id.free_shipp_left).performClick()
        val order = launchNext(main, OrderConfirmationActivity::class.java)
        assertEquals(4, order.intent.getIntExtra("orderType", 0))
        // The ¥10.0 fare named in the dialog is passed in orderInfoJson and shown on the order
        // screen.
        assertEquals(10.0, JSONObject(order.intent.getStringExtra("orderInfoJson")!!).getDouble("fare"), 0.0)
        assertEquals("¥10", order.findViewById<TextView>(R.id.tv_freight).text)
    }

    @Test
    fun shipmentsConfirmReceiptShowLogisticsAndExchangeOrRefundWhatIsOutOfStock() {
        loginNewUser()
        val address = addAddress()
        // Returns the order_no of a one-item order of goods with the given type, sent to the
        // address added above.
        fun order(type: Int, goods: Int) = JSONObject(api {
            getPayContentInfo(mapOf("body" to """[{"id":$goods,"nums":1}]""", "type" to "$type", "pay_type" to "1", "members_address_id" to address), it)
        }).getString("order_no")
        ApiServer.markPaid(order(1, 3)) // 保温杯: the warehouse ships it after ship_after_seconds
        // Marks when the shipping clock starts, for the wait below.
        val paidAt = System.currentTimeMillis()
        ApiServer.markPaid(order(1, 5)) // 智能手表: out of stock
        order(5, 7) // 视频会员月卡 for beans: out of stock, virtual
        val main = openCabinet()
        val waiting = main.showCabinetTab(2)
        idleUntil { waiting.rows().size == 3 }
        fun rowOf(name: String) = waiting.row(waiting.rows().indexOfFirst { it.name == name })
        assertEquals("待发货", rowOf("保温杯").findViewById<TextView>(R.id.tv_status).text)

        val refund = rowOf("视频会员月卡").findViewById<TextView>(R.id.tv_stockout_exchange)
        assertEquals("立即退款", refund.text)
        refund.performClick()
        // Once the server accepts the refund, the row's status becomes -2 and its button reads
        // 退款中.
        idleUntil { waiting.rows().any { it.status == -2 } }
        assertEquals("申请提交成功,\n需1～2个工作日审核打款", ShadowToast.getTextOfLatestToast())
        assertEquals("退款中", rowOf("视频会员月卡").findViewById<TextView>(R.id.tv_stockout_exchange).text)

        val exchange = rowOf("智能手表").findViewById<TextView>(R.id.tv_stockout_exchange)
        assertEquals("缺货兑换", exchange.text)
        exchange.performClick()
        val confirm = shownDialog(R.id.tv_dialog_confirm)
        assertEquals("该商品缺货，可兑换399彩豆", confirm.findViewById<TextView>(R.id.tv_dialog_tip).text)
        val before = beans()
        confirm.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idleUntil { waiting.rows().none { it.name == "智能手表" } }
        assertEquals("兑换成功，获得399彩豆", ShadowToast.getTextOfLatestToast())
        // Beans are compared as Double with a 0.001 tolerance, after rising by the 399 named in
        // the dialog.
        assertEquals(before + 399, beans(), 0.001)

        // Idles in 200 ms steps until 5500 ms have passed since payment, so the server has shipped
        // 保温杯 and it shows on page 3.
        while (System.currentTimeMillis() - paidAt < 5_500) idleFor(200)
        val shipped = main.showCabinetTab(3)
        idleUntil { shipped.rows().size == 1 }
        val express = shipped.rows()[0].express_no!!
        assertEquals("已发货", shipped.row(0).findViewById<TextView>(R.id.tv_status).text)
        shipped.row(0).findViewById<View>(R.id.tv_copy).performClick()
        // nextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        val logistics = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, logistics.component!!.className)
        assertTrue(logistics.getStringExtra("url")!!.endsWith("shop/logistics?id=$express"))
        shipped.row(0).findViewById<View>(R.id.tv_confirm_receipt).performClick()
        val receipt = shownDialog(R.id.tv_dialog_confirm)
        assertEquals("确认收货", receipt.findViewById<TextView>(R.id.tv_dialog_title).text)
        receipt.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idleUntil { shipped.rows()[0].status == 5 }
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已完成", shipped.row(0).findViewById<TextView>(R.id.tv_status).text)
        assertFalse(shipped.row(0).findViewById<View>(R.id.tv_confirm_receipt).isShown)
    }
}
