package com.galrovex.woairead

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.popup.LoadingDialog
import com.galrovex.woairead.utils.ActivityManager
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import com.galrovex.woairead.ui.activity.other.WelcomeActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.popup_privacy_agreement.view.*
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
        check(System.currentTimeMillis() < end) { "timed out; the screen shows ${visibleTexts()}" }
        Thread.sleep(20)
    }
}

/**
 * What a new process of the app starts with: the static state that an earlier test's activities left behind (they are
 * never destroyed) is dropped, and a request still in flight for them answers nowhere.
 */
private fun freshProcess() {
    OkGo.getInstance().okHttpClient.dispatcher().cancelAll()
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    (ActivityManager::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(ActivityManager.get()) as MutableList<*>).clear()
    LoadingDialog.get().mLoadingDialog = null
}

/** Runs the main looper until no request of the app is in flight and every answer has been delivered. */
fun networkSettled() {
    val calls = OkGo.getInstance().okHttpClient.dispatcher()
    waitUntil { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. */
fun launch(): ActivityController<WelcomeActivity> {
    Backend.server
    freshProcess()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage("com.galrovex.woairead")
    return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
}

/** The activity started last by [from], built and shown, once its first requests have been answered. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val started = shadowOf(from).nextStartedActivity
    check(started?.component?.className == cls.name) { "started ${started?.component}" }
    val screen = Robolectric.buildActivity(cls, started).setup().get()
    val calls = OkGo.getInstance().okHttpClient.dispatcher()
    val asked = calls.runningCalls() + calls.queuedCalls()
    // Only these: a list that asks for more after each refusal keeps asking.
    waitUntil { (calls.runningCalls() + calls.queuedCalls()).none { it in asked } }
    shadowOf(Looper.getMainLooper()).idle()
    return screen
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

/** First start, as a user makes it: the launcher opens WelcomeActivity, the user agrees to the privacy terms. */
fun startMain(): MainActivity {
    val welcome = launch().get()
    windowWith(R.id.btn_agree).btn_agree.performClick()
    waitUntil { welcome.isFinishing }
    return next(welcome, MainActivity::class.java)
}

/** Logs in on the LoginActivity that [from] opened (accepting its protocol popup first), as a user does. */
fun logIn(from: Activity, phone: String = "13800000002", password: String = "123456"): LoginActivity {
    val login = next(from, LoginActivity::class.java)
    windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
    login.et_phone.setText(phone)
    login.et_password.setText(password)
    login.btn_done.performClick()
    waitUntil { login.isFinishing }
    return login
}

/** The list row (a RecyclerView item, in any window) that shows [text]. */
fun row(text: String): View {
    var found: View? = null
    waitUntil {
        found = null
        fun walk(v: View) {
            if (found != null || v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.toString() == text) found = rowOf(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        WindowManagerGlobal.getInstance().windowViews.forEach { walk(it) }
        found != null
    }
    return found!!
}

/** The RecyclerView item that holds [v], or null outside a list. */
fun rowOf(v: View): View? {
    var cur: View = v
    while (true) {
        val parent = cur.parent as? View ?: return null
        if (parent is RecyclerView) return cur
        cur = parent
    }
}
