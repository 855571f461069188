/*
 * Checks what the update dialog's download button does when the user refuses permissions. deny
 * answers the request that MainActivity last started for a result, and the packageManager settings
 * decide the outcome. A refusal that can still be asked again ends in a toast. A permanent
 * refusal, with app installs blocked as well, ends in a message dialog that opens the app's
 * settings page.
 */
package com.lanvilin.duoyou.aop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.duoyou.develop.utils.SPManager
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.dialogWith
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launch
import com.lanvilin.duoyou.useApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionCallbackTest {

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() = closeAll()

    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The user denies what the screen asked for: the runtime permissions, or the install-apps settings page. */
    private fun deny(activity: Activity) {
        // A runtime permission request carries the names extra and gets RESULT_OK with every
        // result denied. The install-apps settings page has no names, so it gets RESULT_CANCELED
        // with an empty result array.
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names?.size ?: 0) { PackageManager.PERMISSION_DENIED })
        shadowOf(activity).receiveResult(request.intent, if (names == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    }

    /** ToastUtils shows its text in its own toast view. */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun deniedDownloadPermissionsToastOrPointToTheSettings() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // First round: installs are allowed and the rationale is still shown, so the refusal is
        // not final.
        pm.setCanRequestPackageInstalls(true)
        storage.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        SPManager.putValue("is_show_agreement", true)
        val main = launch(MainActivity::class.java)
        // The update dialog is not shown at once, so the test waits for it before reading its
        // button.
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_update_update) != null } }
        val update = dialogWith(R.id.tv_update_update).findViewById<View>(R.id.tv_update_update)

        update.performClick()
        deny(main)
        idleUntil { toastText() == main.getString(R.string.common_permission_fail_1) }

        // denied for good (no rationale), and installing apps refused as well
        storage.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        pm.setCanRequestPackageInstalls(false)
        // Leaves over a second of looper time between the two taps on the download button.
        idleFor(1100)
        update.performClick()
        // This time two requests are answered in turn: the storage permissions, then the
        // install-apps settings page.
        deny(main)
        deny(main)
        val settings = dialogWith(R.id.tv_message_confirm)
        assertEquals(main.getString(R.string.common_permission_alert), settings.findViewById<TextView>(R.id.tv_message_title).text.toString())
        // The message names both refused permissions, and the cancel button is hidden, so confirm
        // is the only way on.
        assertEquals("获取权限失败，请在设置中手动授予存储、安装应用 权限", settings.findViewById<TextView>(R.id.tv_message_content).text.toString())
        assertEquals(View.GONE, settings.findViewById<View>(R.id.tv_message_cancel).visibility)
        settings.findViewById<View>(R.id.tv_message_confirm).performClick()
        // Confirm must open the app-details settings screen for this package.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.action)
        assertEquals("package:" + main.packageName, open.dataString)
    }
}
