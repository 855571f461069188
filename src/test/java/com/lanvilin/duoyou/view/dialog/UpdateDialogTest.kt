/*
 * Robolectric tests of the app's update prompt against the local ApiServer: each test launches a
 * screen, waits for the dialog or toast that the check-update reply leads to, and then checks
 * views, started intents and files. setUp points the app at the server before every test.
 * serveRelease swaps in a changed release seed, and tearDown restores the stock seed only for
 * tests that swapped it, so the next test again sees the release from data.json.
 */
package com.lanvilin.duoyou.view.dialog

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.duoyou.develop.utils.SPManager
import com.google.gson.JsonParser
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.closeAll
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.dialogWith
import com.lanvilin.duoyou.idleFor
import com.lanvilin.duoyou.idleUntil
import com.lanvilin.duoyou.launch
import com.lanvilin.duoyou.ui.mine.AboutMeActivity
import com.lanvilin.duoyou.useApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {

    /**
     * Set by serveRelease. JUnit makes a new instance for each test, so this flag tells tearDown
     * whether this test replaced the server's seed.
     */
    private var reseeded = false

    @Before
    fun setUp() {
        useApiServer()
    }

    @After
    fun tearDown() {
        closeAll()
        if (reseeded) {
            ApiServer.stop()
            useApiServer()
        }
    }

    /** Restarts the API server with its seed data's release changed. */
    private fun serveRelease(vercode: Int, remind: Int) {
        // Reads the stock seed relative to the working directory, the same path ApiServer.start()
        // uses, so only release.vercode and release.remind differ from it.
        val data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).asJsonObject
        data.getAsJsonObject("release").run {
            addProperty("vercode", vercode)
            addProperty("remind", remind)
        }
        val file = Files.createTempFile("data", ".json")
        Files.writeString(file, data.toString())
        // ApiServer.start returns the running server's URL without reading the new file, so the
        // old server must be stopped first. The new server gets a fresh port, and hence a new host
        // for the app.
        ApiServer.stop()
        System.setProperty("duoyou.host", ApiServer.start(file))
        HttpUrlKt.initHttpHost()
        reseeded = true
    }

    private fun updateDialogOnMainTab(): Dialog {
        SPManager.putValue("is_show_agreement", true)
        launch(MainActivity::class.java)
        // Waits for a shown dialog that holds the update name view, rather than for any dialog.
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_update_name) != null } }
        return dialogWith(R.id.tv_update_name)
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun mainTabOffersTheUpdateThenDownloadsWithProgressAndInstalls() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the dialog shows, because the test expects the update click to go
        // straight through download to the install intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val d = updateDialogOnMainTab()
        assertEquals("1.4.2", d.text(R.id.tv_update_name))
        assertEquals("1.优化开盒动画\n2.修复已知问题", d.text(R.id.tv_update_details))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tv_update_close).visibility)

        d.findViewById<View>(R.id.tv_update_update).performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.lanvilin.duoyou.provider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(app.getString(R.string.update_status_successful), d.text(R.id.tv_update_update))
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name) + "_v1.4.2.apk")
        // ApiServer answers any apk/ path with 256 * 1024 random bytes, so this length shows the
        // whole body reached the file.
        assertEquals(256 * 1024L, apk.length())
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun forcedUpdateCannotBeClosedAndAboutSaysAlreadyLatest() {
        // Release code 20 with remind 1: the test expects this to give a forced prompt with no
        // close button that stays open on Back.
        serveRelease(20, 1)
        val d = updateDialogOnMainTab()
        assertEquals(View.GONE, d.findViewById<View>(R.id.tv_update_close).visibility)
        d.onBackPressed()
        assertTrue(d.isShowing)
        closeAll()

        // checkUpdate replies status 0 when the sent vercode is at least the release's, so with 19
        // the About page's check is expected to find nothing newer and show only a toast.
        serveRelease(19, 0)
        val rows = launch(AboutMeActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView creates views only for laid-out rows, so the list is scrolled to its end
        // and given time to lay out before its children are searched.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        idleFor(100)
        // Counted before the click, so the final assertion can show that the check opened no new
        // dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { hasText(it, "检查更新") }
            .performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches the text as a case-insensitive substring, in the view and its
     * descendants.
     */
    private fun hasText(view: View, text: String) =
        ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
}
