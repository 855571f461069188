package com.lanvilin.duoyou

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.api.goodsCategoryIndex
import com.lanvilin.duoyou.api.requestSendSms
import com.lanvilin.duoyou.api.userLoginPhone
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.ui.main.SplashActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.ApiServer
import java.time.Duration

/**
 * Starts the API server stand-in (once per JVM sandbox) and points the app at it, as the start does; the
 * user starts logged out. Call it first in each test class's @Before.
 */
fun useApiServer(): String {
    val url = ApiServer.start()
    System.setProperty("duoyou.host", url)
    HttpUrlKt.initHttpHost()
    UserInfo.getInstance().logout()
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    return url
}

private val launched = ArrayList<ActivityController<*>>()

/** Creates, starts and resumes [cls]; [closeAll] destroys it, so that it leaves EventBus. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).also { launched.add(it) }.setup().get()

/** Destroys what [launch] started and what it started in turn; call it in @After. */
fun closeAll() {
    launched.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    launched.clear()
}

/** Launches the activity that [from] started last, with its intent. */
fun <T : Activity> launchNext(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    check(intent?.component?.className == cls.name) { "started ${intent?.component} instead of $cls" }
    return launch(cls, intent)
}

/** The app from its launcher: the splash screen hands over to the main screen; [agreed]: the agreement was accepted before. */
fun startApp(agreed: Boolean = true): MainActivity {
    if (agreed) SPManager.putValue("is_show_agreement", true)
    val splash = launch(SplashActivity::class.java)
    idleFor(400)
    val main = launchNext(splash, MainActivity::class.java)
    check(splash.isFinishing)
    return main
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

/** Row [i] of [rv], scrolled into view. */
fun rowAt(rv: RecyclerView, i: Int): View {
    rv.scrollToPosition(i)
    idleFor(50)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** The visible texts of each row of [rv]. */
fun rowTexts(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { visibleTexts(rowAt(rv, it)) }

/** The first row of [rv] that shows [text]. */
fun rowWith(rv: RecyclerView, text: String) = rowAt(rv, rowTexts(rv).indexOfFirst { text in it })

/** The showing dialog that holds view [id]. */
fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

/** The signed-in user's bean balance, as the store's category call reports it. */
fun beans(): Double {
    var beans = -1.0
    goodsCategoryIndex(object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) { beans = JSONObject(result).getDouble("money2") }
    })
    idleUntil { beans >= 0 }
    return beans
}

/** Signs a new account in through the app's own SMS-code calls and keeps it in UserInfo; returns its mobile. */
fun loginNewUser(): String {
    val mobile = "13" + (100_000_000..999_999_999).random()
    var sent = false
    requestSendSms(mapOf("mobile" to mobile), object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) { sent = true }
    })
    idleUntil { sent }
    var done = false
    userLoginPhone(mapOf("mobile" to mobile, "code" to ApiServer.smsCode(mobile)), object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) {
            UserInfo.getInstance().updateUserInfo(result)
            done = true
        }
    })
    idleUntil { done }
    return mobile
}
