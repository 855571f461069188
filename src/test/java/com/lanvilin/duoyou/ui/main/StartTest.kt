/*
 * Checks the first-run agreement dialog that startApp(agreed = false) leads to. Accepting stores
 * both agreement flags and sets ThirdSdkInit.isInit, with the main screen kept open. Declining
 * finishes the main activity and leaves the protocol flag false.
 */
package com.lanvilin.duoyou.ui.main

import android.view.View
import android.widget.LinearLayout
import com.duoyou.develop.utils.SPManager
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.dialogWith
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.useApiServer
import com.lanvilin.duoyou.utils.ThirdSdkInit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.lanvilin.duoyou.startApp

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() = closeAll()

    @Test
    fun firstRunAgreementAcceptedStoresItAndStartsTheSdks() {
        val main = startApp(agreed = false)
        // The main screen is built behind the dialog, with its 4 bottom tabs.
        assertEquals(4, main.findViewById<LinearLayout>(R.id.bottom_tab_layout).childCount)
        idleUntil { SPManager.getValue("cfg_delayed_shipments", "") != "" }
        dialogWith(R.id.tv_agree).findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false))
        assertTrue(SPManager.getValue("is_show_agreement", false))
        assertTrue(ThirdSdkInit.isInit)
        assertFalse(main.isFinishing)
    }

    @Test
    fun firstRunAgreementDeclinedClosesTheApp() {
        val main = startApp(agreed = false)
        dialogWith(R.id.tv_disagree).findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(main.isFinishing)
        assertFalse(SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false))
    }
}
