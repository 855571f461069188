package com.lanvilin.duoyou

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvilin.duoyou.api.HttpUrlKt
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.ApiServer
import java.time.Duration

/** Starts the API server stand-in (once per JVM sandbox) and points the app at it, as the start does. */
fun useApiServer(): String {
    val url = ApiServer.start()
    System.setProperty("duoyou.host", url)
    HttpUrlKt.initHttpHost()
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    return url
}

/** Runs the main looper (clock included) until [done] holds: replies of the API server arrive on it. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** Runs the main looper for [ms] of its clock, with real time for the API server to answer. */
fun idleFor(ms: Long) {
    var left = ms
    while (left > 0) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
        left -= 100
    }
}

/** The texts a user sees in [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
