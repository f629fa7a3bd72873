/*
 * Shared helpers that drive the app as a user would under Robolectric, against one StubServer
 * started lazily per JVM. launch and startMain begin each test as a new process would, clearing
 * static state left by earlier tests. next, logIn and loggedIn move from screen to screen by
 * taking the activity the previous one started and waiting for its first requests. OkHttp answers
 * on background threads while the main looper stays paused, so every wait alternates idling the
 * looper with short sleeps until a condition holds or ten seconds pass. The rest finds texts,
 * rows, windows and fragments on screen, and seeds or queries the stub server's store directly.
 */
package com.galrovex.woairead

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.fragment.UserFragment
import com.google.gson.JsonObject
import com.galrovex.woairead.ui.popup.LoadingDialog
import com.galrovex.woairead.utils.ActivityManager
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import com.galrovex.woairead.ui.activity.other.WelcomeActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.popup_privacy_agreement.view.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.Req
import stubserver.StubServer
import stubserver.i
import stubserver.regionNames
import stubserver.s

/** The server replacement, started once for the test JVM, and the app's API setting pointed at it. */
object Backend {
    /**
     * Port 0 lets the system choose a free port; api.base.url is set from the port actually bound,
     * before any request is made.
     */
    val server: StubServer by lazy {
        StubServer().start(0).also { System.setProperty("api.base.url", "http://127.0.0.1:${it.port}") }
    }
}

/** Runs the main looper until [done] holds, letting the OkHttp threads answer in between. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // idle runs every task already posted to the main looper, including answers the OkHttp
        // threads posted since the last round.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // On timeout, check throws IllegalStateException listing the visible texts; row(rv, text)
        // turns that into an AssertionError.
        check(System.currentTimeMillis() < end) { "timed out; the screen shows ${visibleTexts()}" }
        // The short sleep gives background threads time to answer before the next round.
        Thread.sleep(20)
    }
}

/**
 * What a new process of the app starts with: the static state that an earlier test's activities left behind (they are
 * never destroyed) is dropped, and a request still in flight for them answers nowhere.
 */
private fun freshProcess() {
    // Cancels requests left from the previous test so their callbacks don't reach its activities.
    OkGo.getInstance().okHttpClient.dispatcher().cancelAll()
    // Nulling the private defaultInstance makes EventBus.getDefault build a fresh bus, dropping
    // subscribers from old activities.
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    (ActivityManager::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(ActivityManager.get()) as MutableList<*>).clear()
    // Forgets a loading dialog bound to an earlier test's activity.
    LoadingDialog.get().mLoadingDialog = null
}

/** Runs the main looper until no request of the app is in flight and every answer has been delivered. */
fun networkSettled() {
    val calls = OkGo.getInstance().okHttpClient.dispatcher()
    // Both running and queued counts must reach zero; the final idle then delivers callbacks
    // posted after the last call finished.
    waitUntil { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** A small picture in the app's cache, as the gallery hands one back. */
fun pictureUri(name: String): Uri {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    // A blank 40×40 bitmap written as PNG; the quality of 100 is ignored for PNG.
    FileOutputStream(file).use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. */
fun launch(): ActivityController<WelcomeActivity> {
    // Touching server starts it and sets the URL property before any activity can send a request.
    Backend.server
    freshProcess()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage("com.galrovex.woairead")
    // setup takes the activity through create, start and resume and makes it visible.
    return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
}

/** The activity started last by [from], built and shown, once its first requests have been answered. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    // nextStartedActivity removes the intent from the queue, so each start is consumed once; the
    // check fails if the last start was some other screen or none.
    val started = shadowOf(from).nextStartedActivity
    check(started?.component?.className == cls.name) { "started ${started?.component}" }
    val screen = Robolectric.buildActivity(cls, started).setup().get()
    val calls = OkGo.getInstance().okHttpClient.dispatcher()
    // Snapshot of the calls in flight right after setup, taken as the screen's first requests.
    val asked = calls.runningCalls() + calls.queuedCalls()
    // Only these: a list that asks for more after each refusal keeps asking.
    waitUntil { (calls.runningCalls() + calls.queuedCalls()).none { it in asked } }
    shadowOf(Looper.getMainLooper()).idle()
    return screen
}

/** The visible texts under [v], in order. */
fun texts(v: View): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        // A view that isn't VISIBLE is skipped together with everything beneath it; blank texts
        // are left out.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(v)
    return out
}

/** Every window's visible texts (activity, popups, dialogs), in order. */
fun visibleTexts(): List<String> = WindowManagerGlobal.getInstance().windowViews.flatMap { texts(it) }

/**
 * Fails if id is not found in the activity's layout.
 */
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** A text on the Me page (other pages hold views of the same id). */
fun MainActivity.meText(id: Int): String = fragments(UserFragment::class.java)[0].view!!.findViewById<TextView>(id).text.toString()

/**
 * The unchecked cast holds because filter keeps only instances of cls; the order is the fragment
 * manager's.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Fragment> Activity.fragments(cls: Class<T>): List<T> =
    (this as FragmentActivity).supportFragmentManager.fragments.filter { cls.isInstance(it) } as List<T>

/** The items of a list's adapter. */
fun data(rv: RecyclerView): List<*> = (rv.adapter as BaseQuickAdapter<*, *>).data

/** The row at adapter [position] of a list, laid out tall enough to hold it. */
fun RecyclerView.row(position: Int): View {
    // Lays the list out at 1080×6000 so rows below the normal screen get bound; a position still
    // beyond that height makes findViewHolderForAdapterPosition return null and the !! fail.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * A user of the test's own in the server's store, as registering leaves one: a new uid, phone 139 and the uid,
 * password 123456, nickname and username [name] and the uid; [fields] set others. Returns the uid and phone.
 */
fun newUser(name: String, vararg fields: Pair<String, Any?>): Pair<Int, String> {
    val db = Backend.server.store
    synchronized(db) {
        // Runs under the store lock. The mobile is 139 followed by the uid padded to eight digits:
        // uid 42 gives 13900000042.
        val uid = db.newId()
        val u = db.obj("uid" to uid, "mobile" to "139%08d".format(uid), "password" to "123456", "nickname" to "$name$uid",
            "username" to "$name$uid", *fields)
        db.fillUser(u)
        // The user is added only after fillUser has run, so the store never holds a half-built
        // row.
        db.users.add(u)
        return uid to u.s("mobile")
    }
}

/** The school, province, city and area of a user at the seed's school [id]. */
fun schoolFields(id: Int): Array<Pair<String, Any?>> {
    val db = Backend.server.store
    // first fails if the seed has no school with that id.
    val s = db.schools.first { it.i("school_id") == id }
    // The school's acode gives the province, city and area names.
    val (province, city, area) = regionNames(db, s.s("acode"))
    return arrayOf("school_id" to id, "school" to s.s("school_name"), "province" to province, "city" to city, "area" to area)
}

/** The server replacement's answer to [path], asked as [uid] and signed as the app signs. */
fun api(path: String, uid: Int, vararg p: Pair<String, String>): JsonObject =
    Backend.server.answer(Req(path, mapOf("time" to "1", "sign" to StubServer.md5("1" + StubServer.SIGN_SALT), "uid" to "$uid") + p, emptyMap(), ""))

/** The window (activity, popup or dialog) shown last that holds the view [id]. */
fun windowWith(id: Int): View = WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(id) != null }

/** First start, as a user makes it: the launcher opens WelcomeActivity, the user agrees to the privacy terms. */
fun startMain(): MainActivity {
    val welcome = launch().get()
    // The privacy popup is its own window; its agree button is reached through the window that
    // holds it.
    windowWith(R.id.btn_agree).btn_agree.performClick()
    // Agreeing finishes WelcomeActivity, and MainActivity is then taken as the screen it started.
    waitUntil { welcome.isFinishing }
    return next(welcome, MainActivity::class.java)
}

/** First start, then the Me tab (which asks for a login) and the login as [phone]. */
fun loggedIn(phone: String): MainActivity {
    val main = startMain()
    // Tapping Me while logged out starts LoginActivity, which logIn then takes over.
    main.findViewById<View>(R.id.ll_tab_user).performClick()
    logIn(main, phone)
    return main
}

/** Logs in on the LoginActivity that [from] opened (accepting its protocol popup first), as a user does. */
fun logIn(from: Activity, phone: String = "13800000002", password: String = "123456"): LoginActivity {
    val login = next(from, LoginActivity::class.java)
    // The protocol popup opens over the login screen first; tv_done accepts it.
    windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
    login.et_phone.setText(phone)
    login.et_password.setText(password)
    login.btn_done.performClick()
    // The login screen finishes only once the server has accepted the credentials.
    waitUntil { login.isFinishing }
    return login
}

/** The list row (a RecyclerView item) that shows [text], in the window shown last that has one. */
fun row(text: String): View {
    var found: View? = null
    waitUntil {
        // found is reset each round, so a row matched earlier but since removed doesn't count;
        // with several matches, the last one walked wins.
        found = null
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            // Exact text match, unlike row(rv, text), which matches substrings.
            if (v is TextView && v.text.toString() == text) rowOf(v)?.let { found = it }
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
        // Climbs until the parent is a RecyclerView and returns that child; reaching a parent that
        // is not a View, at the window root, yields null.
        val parent = cur.parent as? View ?: return null
        if (parent is RecyclerView) return cur
        cur = parent
    }
}

/** Lets a frame pass, so lists lay out their rows, and the OkHttp threads answer. */
fun settle() {
    // Advances the paused main clock by 20 ms, running the tasks due within it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

/** The rows [rv] shows. */
fun rows(rv: RecyclerView): List<View> = (0 until rv.childCount).map { rv.getChildAt(it) }

/** The shown row of [rv] that holds [text], waiting for it. */
fun row(rv: RecyclerView, text: String): View {
    var found: View? = null
    try {
        // settle runs each round, so newly bound rows get laid out before they are searched; a row
        // matches when any of its texts contains text.
        waitUntil { settle(); found = rows(rv).firstOrNull { r -> texts(r).any { it.contains(text) } }; found != null }
    } catch (e: IllegalStateException) {
        // Turns waitUntil's timeout into an AssertionError listing the shown rows' texts, the item
        // count, the list size and the last toast.
        throw AssertionError("no row with \"$text\" among ${rows(rv).map { texts(it) }} (items ${rv.adapter?.itemCount}, size ${rv.width}x${rv.height}, toast ${ShadowToast.getTextOfLatestToast()})")
    }
    return found!!
}
