/*
 * Drives the app under Robolectric with native graphics, from the splash screen through the update
 * and agreement dialogs to each bottom tab. At each screen it prints the visible texts and saves
 * the screen as a PNG. The steps depend on their order: MainActivity is built from the intent the
 * splash screen started, and each dialog is closed before the next one is looked up. idleFor gives
 * the looper and the API server time between steps.
 */
package com.lanvilin.duoyou

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.ui.main.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the API server stand-in, then the app from its launcher under Robolectric, through the
 * first-run agreement to each bottom tab; prints what each screen shows and writes target/screens/<n>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        println("API server stand-in at " + useApiServer())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("01-splash", splash.window.decorView)
        idleFor(400)
        // Building from the splash screen's next started intent hands MainActivity whatever the
        // splash screen put into that intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idleFor(500)
        val update = dialogWith(R.id.tv_update_close)
        show("02-update", update.window!!.decorView)
        update.findViewById<View>(R.id.tv_update_close).performClick()
        val agreement = dialogWith(R.id.tv_agree)
        show("03-agreement", agreement.window!!.decorView)
        agreement.findViewById<View>(R.id.tv_agree).performClick()
        idleFor(1000)
        show("04-home", main.window.decorView)
        val tabs = main.findViewById<LinearLayout>(R.id.bottom_tab_layout)
        tabs.getChildAt(1).performClick() // 盒柜 needs a login: one-tap login through the SecVerify stand-in
        idleFor(1500)
        // Each pair is (tab index, screenshot name): store is index 2, cabinet is 1 and mine is 3.
        for ((index, name) in listOf(2 to "05-store", 1 to "06-cabinet", 3 to "07-mine")) {
            tabs.getChildAt(index).performClick()
            idleFor(1500)
            show(name, main.window.decorView)
        }
    }

    private fun show(name: String, view: View) {
        println("== $name: " + visibleTexts(view).joinToString(" | "))
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so both are raised to at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
