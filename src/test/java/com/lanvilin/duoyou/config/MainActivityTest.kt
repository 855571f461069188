/*
 * Checks MainActivity's startup and navigation: the first-run agreement that gates SDK setup, the
 * bottom tabs and their login gate, and TabSelectedEvent routing into the cabinet pages. It also
 * covers the two-press exit and the order check when the app returns to the foreground. assertTab
 * compares the colour, icon and visible fragment of all four tabs at once, and cabinetPage reads
 * the cabinet's ViewPager. Most activities come from launch and are destroyed by closeAll; the
 * payment test keeps its own controller so it can pause and resume the activity.
 */
package com.lanvilin.duoyou.config

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.duoyou.develop.ui.WebViewFragment
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.http.okhttp.MyOkHttpCallback
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.getPayContentInfo
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.dialogWith
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.loginNewUser
import com.lanvilin.duoyou.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.duoyou.ui.main.BoxCabinetFragment
import com.lanvilin.duoyou.ui.main.MineFragment
import com.lanvilin.duoyou.ui.main.StoreFragment
import com.lanvilin.duoyou.useApiServer
import com.lanvilin.duoyou.utils.ThirdSdkInit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import com.lanvilin.duoyou.startApp

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Set only by the test that builds MainActivity itself; tearDown destroys it before closeAll
     * runs.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() {
        controller?.run { runCatching { pause().stop().destroy() } }
        closeAll()
    }

    private fun agreementShowing() =
        ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_agree) != null }

    private fun tab(main: MainActivity, i: Int) = main.findViewById<LinearLayout>(R.id.bottom_tab_layout).getChildAt(i)

    private fun assertTab(main: MainActivity, index: Int) {
        // Runs pending looper work so that a tap's tab change has been applied before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        val selected = ContextCompat.getColor(main, R.color.homeBottomTabColorSel)
        val icons = listOf(R.drawable.icon_tab_open_box_sel, R.drawable.icon_tab_boxs_sel, R.drawable.icon_tab_store_sel, R.drawable.icon_tab_mine_sel)
        val pages = listOf(WebViewFragment::class.java, BoxCabinetFragment::class.java, StoreFragment::class.java, MineFragment::class.java)
        // For index 2, only tab 2 may have homeBottomTabColorSel and icon_tab_store_sel, and
        // StoreFragment must be the one fragment not hidden. single fails on zero or several
        // visible fragments.
        for (i in 0..3) {
            assertEquals(i == index, tab(main, i).findViewById<TextView>(R.id.tab_name_tv).currentTextColor == selected)
            assertEquals(i == index, shadowOf(tab(main, i).findViewById<ImageView>(R.id.tab_icon_iv).drawable).createdFromResId == icons[i])
        }
        assertEquals(pages[index], main.supportFragmentManager.fragments.single { !it.isHidden }.javaClass)
    }

    private fun cabinetPage(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag(BoxCabinetFragment::class.java.name)!!
            .requireView().findViewById<ViewPager>(R.id.cabinet_view_pager).currentItem

    @Test
    fun agreementShowsOnlyOnTheFirstRunAndSdksWaitForIt() {
        // Cleared so the test sees whether this start set up the SDKs.
        ThirdSdkInit.isInit = false
        startApp(agreed = false)
        assertTrue(agreementShowing())
        assertFalse(ThirdSdkInit.isInit)
        dialogWith(R.id.tv_agree).findViewById<View>(R.id.tv_agree).performClick()
        closeAll()
        ThirdSdkInit.isInit = false
        // This start finds the agreement flag stored by the tap above, so no dialog shows and the
        // SDKs are set up.
        startApp(agreed = false)
        assertFalse(agreementShowing())
        assertTrue(ThirdSdkInit.isInit)
    }

    @Test
    fun tabsSwitchCabinetAndMineNeedALoginBackTwiceExits() {
        SPManager.putValue("is_show_agreement", true)
        val main = startApp(agreed = false)
        assertTab(main, 0)
        idleUntil { SPManager.getValue("coin_status", -1) == 1 }
        tab(main, 2).performClick()
        assertTab(main, 2)
        // Cleared so the wait below only passes on the value written after the login.
        SPManager.ClearKey("coin_status")
        tab(main, 1).performClick()
        // Without a login, the cabinet tap leaves the store tab selected and starts a one-tap
        // login.
        assertTab(main, 2)
        // one-tap login: a new account without a mobile number, and the channel's coin_status
        idleUntil { UserInfo.getInstance().isLogin && SPManager.getValue("coin_status", -1) == 1 }
        assertEquals("", UserInfo.getInstance().mobile)
        tab(main, 3).performClick()
        assertTab(main, 3)
        // boxTab picks the cabinet page: 2 here, while an event without boxTab lands on page 1.
        EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = 2 })
        idleFor(300)
        assertTab(main, 1)
        assertEquals(2, cabinetPage(main))
        EventBusUtils.post(TabSelectedEvent(1))
        idleFor(300)
        assertEquals(1, cabinetPage(main))

        // The first press only shows the toast. After the 1100 ms real-time sleep, the next press
        // counts as a first press again, and only the third press, right after it, finishes the
        // activity.
        main.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    private fun placeBoxOrder(): String {
        var no = ""
        // One box with id 1 and quantity 1; the reply's data.order_no is the number the app
        // stores.
        val body = """[{"id":1,"nums":1}]"""
        getPayContentInfo(mapOf("body" to body, "members_address_id" to "0", "type" to "2", "pay_type" to "1"), object : MyOkHttpCallback() {
            override fun onSuccessNoCode(json: String) {
                no = JSONObject(json).getJSONObject("data").getString("order_no")
            }
        })
        idleUntil { no.isNotEmpty() }
        return no
    }

    @Test
    fun paymentReturnQueriesTheStoredOrderWhenTheAppComesBack() {
        loginNewUser()
        SPManager.putValue("is_show_agreement", true)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }
        val main = c.get()
        idleFor(500)
        // Pauses, stops, restarts and resumes the activity, as when the app comes back to the
        // foreground.
        fun backToForeground() {
            c.pause().stop()
            c.restart().resume()
        }

        // An order number the server does not know produces no toast.
        SPManager.putValue("user_order_no", "x")
        val toasts = ShadowToast.shownToastCount()
        backToForeground()
        idleFor(800)
        assertEquals(toasts, ShadowToast.shownToastCount())

        val orderNo = placeBoxOrder()
        SPManager.putValue("user_order_no", orderNo)
        backToForeground()
        // An unpaid order shows the toast 未付款 and keeps the stored number for the next return.
        idleUntil { ShadowToast.getTextOfLatestToast() == "未付款" }
        assertEquals(orderNo, SPManager.getValue("user_order_no", ""))

        ApiServer.markPaid(orderNo)
        backToForeground()
        // Once the order is paid, the stored number is cleared and the success screen starts with
        // the order's ids, a count of 1 and operateType 2.
        idleUntil { SPManager.getValue("user_order_no", "") == "" }
        val success = shadowOf(main).nextStartedActivity
        assertEquals(BlindBoxBuySuccessActivity::class.java.name, success.component?.className)
        assertEquals("[1]", success.getStringExtra("ids"))
        assertEquals(1, success.getIntExtra("blindBoxNum", 0))
        assertEquals(2, success.getIntExtra("operateType", 0))
        idleFor(300)
        // Afterwards the cabinet tab shows its first page.
        assertTab(main, 1)
        assertEquals(0, cabinetPage(main))
    }
}
