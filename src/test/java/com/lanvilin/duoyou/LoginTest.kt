/*
 * Checks the login and account flows against ApiServer: one-tap login falling back to the SMS-code
 * dialog, the dialog's input checks, logging out, and binding a mobile number while shipping a
 * box. Each test starts logged out through useApiServer and ends with closeAll and a withdrawn
 * MobSDK grant. startMain marks the agreement as accepted and waits for coin_status 1, which the
 * tests take as the sign that startup requests have answered. The Dialog extensions type text, tap
 * views and read the toast a tap shows.
 */
package com.lanvilin.duoyou

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.duoyou.develop.utils.SPLoginManager
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.lanvilin.duoyou.api.openBlindBox
import com.lanvilin.duoyou.api.requestSendSms
import com.lanvilin.duoyou.api.userLoginMobtech
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.ui.blindbox.BlindBoxStatusOneTabFragment
import com.lanvilin.duoyou.ui.main.BoxCabinetFragment
import com.lanvilin.duoyou.ui.main.SplashActivity
import com.mob.MobSDK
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
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() {
        // Resets the MobSDK privacy grant so that one test's grant does not carry into the next.
        MobSDK.submitPolicyGrantResult(false, null)
        closeAll()
    }

    /** A later run: the agreement was accepted before. */
    private fun startMain(): MainActivity {
        SPManager.putValue("is_show_agreement", true)
        val main = launch(MainActivity::class.java)
        idleUntil { SPManager.getValue("coin_status", -1) == 1 }
        return main
    }

    /**
     * Gives an 11-digit number starting with 13, such as 13 + 512345678 = 13512345678, so each run
     * signs up a new account.
     */
    private fun newMobile() = "13" + (100_000_000..999_999_999).random()

    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    /** Taps [id] and returns the toast it showed, if any. */
    private fun Dialog.toastOf(id: Int): String? {
        // The toasts are cleared first so an older toast is not taken for this tap's; null means
        // the tap showed none.
        ShadowToast.reset()
        tap(id)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun waitToast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun oneTapFailureFallsBackToSmsCodeLogin() {
        val main = startMain()
        // With the grant withdrawn, the one-tap attempt fails and the SMS-code dialog opens
        // instead.
        MobSDK.submitPolicyGrantResult(false, null)
        main.findViewById<ViewGroup>(R.id.bottom_tab_layout).getChildAt(1).performClick()
        idleFor(200)
        val d = dialogWith(R.id.verification_code_ture)
        val mobile = newMobile()
        d.tap(R.id.verification_code_agree)
        d.type(R.id.et_password_forget_phone, mobile)
        d.tap(R.id.verification_code_countdown)
        // The countdown button becomes disabled once the code request has been answered and the
        // countdown is running.
        idleUntil { !d.findViewById<View>(R.id.verification_code_countdown).isEnabled }
        // Cleared so the wait below sees coin_status written again after this login, not the value
        // left from startup.
        SPManager.ClearKey("coin_status")
        d.type(R.id.et_password_forget_code, ApiServer.smsCode(mobile))
        d.tap(R.id.verification_code_ture)
        idleUntil { !d.isShowing && SPManager.getValue("coin_status", -1) == 1 }
        val user = UserInfo.getInstance()
        assertTrue(user.isLogin)
        assertEquals(mobile, user.mobile)
        assertTrue(SPLoginManager.getValue("user_info", "").contains(user.accessToken))
    }

    @Test
    fun loginInputChecksAndAWrongCodeLeaveTheDialogOpen() {
        val main = startMain()
        showVerificationCodeLogDialog(main, false)
        val d = dialogWith(R.id.verification_code_ture)
        val mobile = newMobile()
        d.type(R.id.et_password_forget_phone, mobile)
        d.type(R.id.et_password_forget_code, "1234")
        for (button in listOf(R.id.verification_code_countdown, R.id.verification_code_ture)) {
            // Both the send-code button and the login button check the agreement box before
            // anything else.
            assertEquals("请先勾选产品协议", d.toastOf(button))
        }
        d.tap(R.id.verification_code_agree)
        // One number has only 10 digits and the other starts with 2; both must fail the format
        // check on either button.
        for (phone in listOf("1380013800", "23800138000")) {
            d.type(R.id.et_password_forget_phone, phone)
            for (button in listOf(R.id.verification_code_countdown, R.id.verification_code_ture)) {
                assertEquals("手机号格式不正确", d.toastOf(button))
            }
        }
        d.type(R.id.et_password_forget_phone, mobile)
        d.type(R.id.et_password_forget_code, "123")
        assertEquals("验证码格式不正确", d.toastOf(R.id.verification_code_ture))
        var sent = false
        requestSendSms(mapOf("mobile" to mobile), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) { sent = true }
        })
        idleUntil { sent }
        // The server has issued a code for this number. Typing a code known to differ from it
        // ("1111" if the real code is "0000", else "0000") makes the login fail on the code alone.
        d.type(R.id.et_password_forget_code, if (ApiServer.smsCode(mobile) == "0000") "1111" else "0000")
        ShadowToast.reset()
        d.tap(R.id.verification_code_ture)
        idleFor(1000)
        // MyGsonCallback(false): the server's "验证码错误" is not shown
        assertEquals(0, ShadowToast.shownToastCount())
        assertTrue(d.isShowing)
        assertFalse(UserInfo.getInstance().isLogin)
    }

    @Test
    fun logOutAsksThenClearsTheUserAndPreferencesAndRelaunches() {
        // The user is stored before MainActivity starts, so the Mine tab opens signed in.
        loginNewUser()
        val main = startMain()
        main.findViewById<ViewGroup>(R.id.bottom_tab_layout).getChildAt(3).performClick()
        idleFor(100)
        main.findViewById<View>(R.id.tv_mine_log_out).performClick()
        val ask = dialogWith(R.id.log_out_out)
        // log_out_out closes the question without logging the user out.
        ask.tap(R.id.log_out_out)
        assertFalse(ask.isShowing)
        assertTrue(UserInfo.getInstance().isLogin)
        main.findViewById<View>(R.id.tv_mine_log_out).performClick()
        val confirm = dialogWith(R.id.log_out_ture)
        confirm.tap(R.id.log_out_ture)
        assertFalse(confirm.isShowing)
        assertFalse(UserInfo.getInstance().isLogin)
        assertEquals("", SPLoginManager.getValue("user_info", ""))
        // Logging out also clears the stored agreement flag.
        assertFalse(SPManager.getValue("is_show_agreement", false))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains every intent the application started; one of them must relaunch SplashActivity
        // with FLAG_ACTIVITY_CLEAR_TASK set.
        val started = generateSequence { app.nextStartedActivity }.toList()
        assertTrue(started.any {
            it.component?.className == SplashActivity::class.java.name && it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
        })
    }

    @Test
    fun shippingWithoutAMobileAsksToBindOne() {
        var ready = false
        // One-tap login with made-up tokens gives an account with no mobile number. A box is
        // opened only after that login succeeds, so the cabinet holds something to ship.
        userLoginMobtech(mapOf("opToken" to "op", "token" to "tk", "operator" to "CMCC"), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                UserInfo.getInstance().updateUserInfo(result)
                openBlindBox(mapOf("ids" to "[1]", "nums" to "1"), object : MyGsonCallback() {
                    override fun onSuccessNoCode(result: String) { ready = true }
                })
            }
        })
        idleUntil { ready }
        val main = startMain()
        // Tab 1 with boxTab 1 opens the cabinet at page index 1.
        EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = 1 })
        idleFor(300)
        val cabinet = main.supportFragmentManager.findFragmentByTag(BoxCabinetFragment::class.java.name)!!
        // single throws unless exactly one child page has statusType 1.
        val claim = cabinet.childFragmentManager.fragments.filterIsInstance<BlindBoxStatusOneTabFragment>().single { it.statusType == 1 }
        idleUntil { claim.requireView().findViewById<View>(R.id.ll_operate_contain).isShown }
        claim.requireView().findViewById<View>(R.id.tv_sure_right).performClick()
        val d = dialogWith(R.id.tv_bind_sure)
        val mobile = newMobile()
        d.type(R.id.et_bind_phone, mobile)
        d.tap(R.id.bind_countdown)
        // The bind dialog opened because this account has no mobile number. The code is typed only
        // after the server has answered the send request.
        waitToast("验证码发送成功")
        d.type(R.id.et_bind_code, ApiServer.smsCode(mobile))
        d.tap(R.id.tv_bind_sure)
        waitToast("绑定成功")
        assertFalse(d.isShowing)
        assertEquals(mobile, UserInfo.getInstance().mobile)
    }
}
