package com.galrovex.woairead

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.galrovex.woairead.ui.activity.other.WelcomeActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer

/** The server replacement, started once for the test JVM, and the app's API setting pointed at it. */
object Backend {
    val server: StubServer by lazy {
        StubServer().start(0).also { System.setProperty("api.base.url", "http://127.0.0.1:${it.port}") }
    }
}

/** Runs the main looper until [done] holds, letting the OkHttp threads answer in between. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. */
fun launch(): ActivityController<WelcomeActivity> {
    Backend.server
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage("com.galrovex.woairead")
    return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
}

/** The activity started last by [from], built and shown. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val started = shadowOf(from).nextStartedActivity
    check(started?.component?.className == cls.name) { "started ${started?.component}" }
    return Robolectric.buildActivity(cls, started).setup().get()
}

/** Every window's visible texts (activity, popups, dialogs), in order. */
fun visibleTexts(): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    WindowManagerGlobal.getInstance().windowViews.forEach { walk(it) }
    return out
}

/** The window (activity, popup or dialog) shown last that holds the view [id]. */
fun windowWith(id: Int): View = WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(id) != null }
