/*
 * Tests the mine tab and the screens its option rows open. openMine signs in a new user, starts
 * the app, taps bottom tab 3 and waits for the option list. openRow taps one option and takes the
 * launched activity. The two list helpers wait until an EmptyWrapper holds a given number of
 * items. pickRegion and addAddress fill in the address form, and results go back to the list
 * screen through receiveResult, since Robolectric does not deliver them.
 */
package com.lanvilin.duoyou.ui.mine

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.duoyou.develop.ui.WebViewActivity
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.ChangeUserEvent
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.HOST_VAL_T
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.dialogWith
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launchNext
import com.lanvilin.duoyou.loginNewUser
import com.lanvilin.duoyou.ui.common.OnlineServiceActivity
import com.lanvilin.duoyou.ui.main.MineFragment
import com.lanvilin.duoyou.useApiServer
import com.lanvilin.duoyou.visibleTexts
import com.meiqia.meiqiasdk.activity.MQConversationActivity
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
import org.robolectric.shadows.ShadowToast
import com.lanvilin.duoyou.rowWith
import com.lanvilin.duoyou.rowTexts
import com.lanvilin.duoyou.rowAt
import com.lanvilin.duoyou.startApp

@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() = closeAll()

    /**
     * Set by openMine, which every test reaches directly or through openRow before using main.
     */
    private lateinit var main: MainActivity

    /** A new user, the app started as for one who agreed earlier, on the mine tab; returns its option list. */
    private fun openMine(): RecyclerView {
        loginNewUser()
        main = startApp()
        main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag(MineFragment::class.java.name)?.view != null }
        // Waits for 5 option entries in the adapter's data.
        return list(main.findViewById(R.id.rv_mine_option), 5)
    }

    private fun <T : Activity> openRow(index: Int, cls: Class<T>): T {
        rowAt(openMine(), index).performClick()
        return launchNext(main, cls)
    }

    private fun list(activity: Activity, size: Int) = list(activity.findViewById(R.id.recycler_view), size)

    private fun list(rv: RecyclerView, size: Int): RecyclerView {
        // The adapter may not be set yet, so the safe calls read false until it is and holds size
        // items.
        idleUntil { (rv.adapter as EmptyWrapper<*>?)?.datas?.size == size }
        return rv
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun pickRegion(add: Activity) {
        add.findViewById<View>(R.id.tv_address_city).performClick()
        val dialog = dialogWith(R.id.lv_address)
        assertEquals("请选择地区", dialog.findViewById<TextView>(R.id.tv_address_title).text)
        // Three taps on item 0 choose the first entry at each of three levels, for example 北京市,
        // 北京市, 东城区; the third tap closes the dialog.
        repeat(3) { dialog.findViewById<ListView>(R.id.lv_address).performItemClick(null, 0, 0) }
        assertFalse(dialog.isShowing)
    }

    /** Adds an address from the list screen and hands the result back to it. */
    private fun addAddress(list: MyShippingAddressActivity, name: String, detail: String) {
        list.findViewById<View>(R.id.tv_address_add).performClick()
        val add = launchNext(list, AddAndEditAddressActivity::class.java)
        assertEquals("保存地址", text(add, R.id.tv_sure))
        add.findViewById<TextView>(R.id.et_address_user_name).text = name
        add.findViewById<TextView>(R.id.et_address_user_phone).text = "13800138000"
        pickRegion(add)
        add.findViewById<TextView>(R.id.et_address_detail).text = detail
        add.findViewById<View>(R.id.tv_sure).performClick()
        idleUntil { add.isFinishing }
        shadowOf(list).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
    }

    @Test
    fun mineTabShowsTheUserOpensEachRowAndTheChat() {
        val rv = openMine()
        val user = UserInfo.getInstance()
        // For an 11-digit mobile, substring(7) keeps the last 4 digits, so the shown name is 多多
        // plus those digits.
        assertEquals("多多" + user.mobile!!.substring(7), text(main, R.id.tv_mine_name))
        assertEquals("UID：" + user.uid, text(main, R.id.tv_mine_uid))
        // rowTexts gives each row's texts; flattening and dropping the "›" arrows leaves only the
        // labels.
        assertEquals(listOf("优惠券", "收货地址", "我的收藏", "关于我们"), rowTexts(rv).flatten().filter { it != "›" })
        // Rows 0 to 4 open these five screens in order; nextStartedActivity takes each intent off
        // the queue, so each pass reads the start from its own tap.
        listOf(MyCanUserCouponActivity::class.java, MyShippingAddressActivity::class.java, MyCollectGoodsActivity::class.java,
            OnlineServiceActivity::class.java, AboutMeActivity::class.java).forEachIndexed { i, cls ->
            rowAt(rv, i).performClick()
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        main.findViewById<View>(R.id.tv_mine_chat).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == MQConversationActivity::class.java.name }
        val chat = launchNext(main, MQConversationActivity::class.java)
        // The chat screen's visible texts carry the user's uid and mobile.
        assertTrue(visibleTexts(chat.window.decorView).containsAll(listOf("name: UID:${user.uid}", "tel: ${user.mobile}",
            "uid: ${user.uid}", "weibo: 未付费", "comment: 0.00元")))
    }

    @Test
    fun addressesAreAddedEditedMadeDefaultAndDeleted() {
        val list = openRow(1, MyShippingAddressActivity::class.java)
        addAddress(list, "张三", "长安街1号")
        // The first address becomes the default on its own; each row reads name and phone, region
        // plus detail, the default label, 编辑 and 删除.
        assertEquals(listOf(listOf("张三  13800138000", "北京市 北京市 东城区 长安街1号", "默认地址", "编辑", "删除")), rowTexts(list(list, 1)))
        addAddress(list, "李四", "王府井2号")
        val rv = list(list, 2)
        // Text 2 of each row is the default label on the default address and the make-default
        // button on the others.
        assertEquals(listOf("默认地址", "设为默认"), rowTexts(rv).map { it[2] })
        rowWith(rv, "李四  13800138000").findViewById<View>(R.id.tv_address_default).performClick()
        // Making 李四 the default moves its row to the top.
        idleUntil { rowTexts(rv)[0][0] == "李四  13800138000" }
        assertEquals("默认地址", rowTexts(rv)[0][2])
        rowWith(rv, "李四  13800138000").performClick()
        // Opened from the mine tab, the list stays open when a row is tapped.
        assertFalse(list.isFinishing)

        rowWith(rv, "张三  13800138000").findViewById<View>(R.id.tv_address_edit).performClick()
        val edit = launchNext(list, AddAndEditAddressActivity::class.java)
        // The region field is shown with a trailing space after the district.
        assertEquals(listOf("张三", "13800138000", "北京市 北京市 东城区 ", "长安街1号"),
            listOf(R.id.et_address_user_name, R.id.et_address_user_phone, R.id.tv_address_city, R.id.et_address_detail).map { text(edit, it) })
        edit.findViewById<TextView>(R.id.et_address_user_name).text = "王五"
        edit.findViewById<View>(R.id.tv_sure).performClick()
        idleUntil { edit.isFinishing }
        shadowOf(list).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idleUntil { rowTexts(rv).any { it[0] == "王五  13800138000" } }

        // The id is read before deleting because the result intent carries it as a string, with
        // result code 3.
        val id = list.getEmptyWrapper()!!.getDatas().first { it.user_name == "李四" }.id
        rowWith(rv, "李四  13800138000").findViewById<View>(R.id.tv_address_delete).performClick()
        idleUntil { rv.adapter!!.itemCount == 1 }
        assertEquals("王五  13800138000", rowTexts(rv)[0][0])
        assertEquals(3, shadowOf(list).resultCode)
        assertEquals(id.toString(), shadowOf(list).resultIntent.getStringExtra("deleteAddressId"))
    }

    @Test
    fun addressInputIsCheckedBeforeSaving() {
        val list = openRow(1, MyShippingAddressActivity::class.java)
        list.findViewById<View>(R.id.tv_address_add).performClick()
        val add = launchNext(list, AddAndEditAddressActivity::class.java)
        val phone = add.findViewById<TextView>(R.id.et_address_user_phone)
        // Each step fills one more field and then saves, so the toast names the next problem: a
        // 10-digit phone and one starting with 2 both fail the format check.
        for ((message, input) in listOf<Pair<String, () -> Unit>>(
            "收货人不能为空" to {},
            "手机号不能为空" to { add.findViewById<TextView>(R.id.et_address_user_name).text = "张三" },
            "手机号格式不正确" to { phone.text = "1380013800" },
            "手机号格式不正确" to { phone.text = "23800138000" },
            "所在地区不能为空" to { phone.text = "13800138000" },
            "详细地址不能为空" to { pickRegion(add) },
        )) {
            input()
            add.findViewById<View>(R.id.tv_sure).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        add.findViewById<TextView>(R.id.et_address_detail).text = "长安街 1号"
        // Spaces typed into the detail field are dropped, so "长安街 1号" reads back as "长安街1号".
        assertEquals("长安街1号", text(add, R.id.et_address_detail))
        idleFor(300)
        assertFalse(add.isFinishing)
    }

    @Test
    fun myCouponsShowTheirRuleOnRequest() {
        val coupons = openRow(0, MyCanUserCouponActivity::class.java)
        assertEquals("我的优惠券", text(coupons, R.id.base_title))
        val rv = list(coupons, 3)
        // Text 2 of each coupon row is its title.
        assertEquals(listOf("满50减5元", "盲盒立减3元", "运费抵扣券"), rowTexts(rv).map { it[2] })
        val first = rowWith(rv, "满50减5元")
        assertEquals(listOf("¥5", "满50可用", "满50减5元"), visibleTexts(first).take(3))
        first.findViewById<View>(R.id.tv_coupon_rule).performClick()
        // The rule text toggles on each tap; the row is looked up again after each tap, since the
        // list rebinds.
        idleUntil { "商城现金商品满50元可用" in visibleTexts(rowWith(rv, "满50减5元")) }
        rowWith(rv, "满50减5元").findViewById<View>(R.id.tv_coupon_rule).performClick()
        idleUntil { "商城现金商品满50元可用" !in visibleTexts(rowWith(rv, "满50减5元")) }
        rowWith(rv, "满50减5元").performClick()
        assertFalse(coupons.isFinishing)
    }

    @Test
    fun favouritesAreListedAndRemoved() {
        val favourites = openRow(2, MyCollectGoodsActivity::class.java)
        val rv = list(favourites, 2)
        assertEquals(listOf("手办·星辰", "智能手表"), rowTexts(rv).map { it[0] })
        // Tapping the badge removes the favourite; after both are removed the list shows its empty
        // text.
        rowWith(rv, "手办·星辰").findViewById<View>(R.id.iv_goods_badge).performClick()
        idleUntil { rv.adapter!!.itemCount == 1 }
        assertEquals("智能手表", rowTexts(rv)[0][0])
        rowAt(rv, 0).findViewById<View>(R.id.iv_goods_badge).performClick()
        idleUntil { (rv.adapter as EmptyWrapper<*>).datas.isEmpty() }
        assertTrue("暂无数据" in visibleTexts(favourites.window.decorView))
    }

    @Test
    fun customerServiceExpandsAnswersAndJoinsTheQqGroup() {
        val service = openRow(3, OnlineServiceActivity::class.java)
        val rv = list(service, 2)
        // The first row is a group: its name, then its two questions.
        assertEquals(listOf("盲盒相关", "盲盒里有什么？", "开出的商品不喜欢怎么办？"), rowTexts(rv)[0])
        val question = rowAt(rv, 0).findViewById<ViewGroup>(R.id.ll_qa_content).getChildAt(0)
        question.performClick()
        assertTrue("每个盲盒对应一个商品池，开盒随机获得其中一件商品。" in visibleTexts(question))
        question.performClick()
        assertEquals(listOf("盲盒里有什么？"), visibleTexts(question))
        rowAt(rv, 0).findViewById<View>(R.id.tv_qa_name).performClick()
        // Tapping the group name folds it down to just that name.
        idleUntil { rowTexts(rv)[0] == listOf("盲盒相关") }
        assertEquals("发货相关", rowTexts(rv)[1][0])

        service.findViewById<View>(R.id.rl_online_service).performClick()
        // Joining the QQ group starts a mqqopensdkapi intent; after checkActivities(true)
        // Robolectric fails intents with nothing to handle them, so the second tap only shows the
        // toast.
        assertEquals("mqqopensdkapi", shadowOf(service).nextStartedActivity.data?.scheme)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        service.findViewById<View>(R.id.rl_online_service).performClick()
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutOpensAgreementsChecksUpdatesAndSwitchesServerAfterTenTaps() {
        ChangeUserEvent.currentIsChangeUser = false
        val about = openRow(4, AboutMeActivity::class.java)
        val rv = list(about, 5)
        // The list ends with the version text v1.4.1.
        assertEquals(listOf("用户协议", "隐私政策", "充值协议", "账号注销", "检查更新", "v1.4.1"), rowTexts(rv).flatten().filter { it != "›" })
        listOf("protocol/user_agreement", "protocol/policy", "protocol/pay_agreement").forEachIndexed { i, path ->
            rowAt(rv, i).performClick()
            val page = shadowOf(about).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component?.className)
            assertEquals(HttpUrlKt.getH5HttpUrl(path), page.getStringExtra("url"))
        }
        rowAt(rv, 3).performClick()
        assertEquals("mqqopensdkapi", shadowOf(about).nextStartedActivity.data?.scheme)
        val dialogs = ShadowDialog.getShownDialogs().size
        rowAt(rv, 4).performClick()
        idleUntil { ShadowDialog.getShownDialogs().size > dialogs }
        // The update check shows a dialog that mentions 1.4.2.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).any { "1.4.2" in it })

        // Ten taps on the logo show a channel and oaid toast and add a sixth row for switching
        // servers.
        repeat(10) { about.findViewById<View>(R.id.iv_app_logo).performClick() }
        assertEquals("channel=yingyongbao_new oaid=" + SPManager.getValue("oaid", ""), ShadowToast.getTextOfLatestToast())
        idleUntil { rv.adapter!!.itemCount == 6 }
        assertEquals("切换至测试服", rowTexts(rv)[5][0])
        // Clears the duoyou.host property before switching; useApiServer is called again at the
        // end for later tests.
        System.clearProperty("duoyou.host")
        rowAt(rv, 5).performClick()
        assertEquals(HOST_VAL_T, HttpUrlKt.HOST)
        // Switching servers signs the user out and finishes the about screen.
        assertFalse(UserInfo.getInstance().isLogin)
        assertTrue(about.isFinishing)
        useApiServer()
    }
}
