/*
 * Checks the app's entry points from outside its lists under Robolectric: the home video link, the
 * settings text pages filled from the backend store, notification-opened broadcasts from the push
 * SDK, the manifest entries for the push components, and the WeChat callback page. The push tests
 * send broadcasts to the app and take the next activity the application recorded as started. The
 * start queue is therefore cleared first, so that only what each broadcast started remains.
 */
package com.galrovex.woairead

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.receiver.JPushReceiver
import com.galrovex.woairead.receiver.MyReceiver
import com.galrovex.woairead.service.JPushService
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.ui.activity.other.FeedBackDetailActivity
import com.galrovex.woairead.ui.activity.other.SettingActivity
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.galrovex.woairead.ui.activity.other.WebActivity
import com.galrovex.woairead.ui.fragment.HomeFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.wxapi.WXEntryActivity
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.i

@RunWith(RobolectricTestRunner::class)
class EntryJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A notification the push SDK reports as opened, with the app's JSON extra. */
    private fun openPush(extra: String) = app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
        .addCategory("com.galrovex.woairead").setPackage(app.packageName).putExtra("cn.jpush.android.EXTRA", extra))

    private fun openedByPush(): Intent {
        // Waits until a screen has been started, then takes it off the application's queue, so
        // each call sees the next one.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun microVideoOpensTheWebPageWithItsTitle() {
        val main = startMain()
        // The video entry is found in the main screen's first HomeFragment.
        main.fragments(HomeFragment::class.java)[0].view!!.findViewById<View>(R.id.tv_video).performClick()
        val web = next(main, WebActivity::class.java)
        assertEquals("微视频", web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The web view's last loaded URL must be the Api video address.
        assertEquals(Api.HOME_VIDEO, shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        web.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun serverTextsShowInTheTextPageAndAboutUsShowsItsExtraLine() {
        val (_, phone) = newUser("推送")
        val main = loggedIn(phone)
        main.fragments(UserFragment::class.java)[0].view!!.findViewById<View>(R.id.iv_setting).performClick()
        val settings = next(main, SettingActivity::class.java)
        settings.findViewById<View>(R.id.ll_about_me).performClick()
        val about = next(settings, TextActivity::class.java)
        // The expected HTML is read from the store's texts under about, so the page must show the
        // server's text unchanged.
        val html = synchronized(Backend.server.store) { Backend.server.store.texts.get("about").asString }
        waitUntil { about.findViewById<RichEditor>(R.id.re_content).html == html }
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text.toString())
        // tv is the extra line: visible on the about page, gone on the user guide.
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.tv).visibility)

        settings.findViewById<View>(R.id.ll_user_guide).performClick()
        val guide = next(settings, TextActivity::class.java)
        val guideHtml = synchronized(Backend.server.store) { Backend.server.store.texts.get("with").asString }
        waitUntil { guide.findViewById<RichEditor>(R.id.re_content).html == guideHtml }
        assertEquals(View.GONE, guide.findViewById<View>(R.id.tv).visibility)
    }

    @Test
    fun openedNotificationsLeadToTheirScreens() {
        val (uid, phone) = newUser("推送")
        // The feedback is created through the API as this user, and its id is read back from the
        // last feedback the user stored.
        api("/my/feedback_add", uid, "content" to "推送来的反馈")
        val id = synchronized(Backend.server.store) { Backend.server.store.feedbacks.last { it.i("uid") == uid }.i("id") }
        loggedIn(phone)
        // Clears the start records left by login, so openedByPush sees only what the notifications
        // start.
        shadowOf(app).clearNextStartedActivities()

        // type picks the screen and id the item, while wid is 0 in all three notifications.
        openPush("""{"type":"users_feedback","id":$id,"wid":0}""")
        val feedback = openedByPush()
        assertEquals(FeedBackDetailActivity::class.java.name, feedback.component!!.className)
        assertEquals("0", feedback.getStringExtra(Constant.TYPE))
        // Built by hand from the recorded intent to check that it loads the pushed feedback.
        val page = Robolectric.buildActivity(FeedBackDetailActivity::class.java, feedback).setup().get()
        waitUntil { page.findViewById<TextView>(R.id.tv_content).text.endsWith("推送来的反馈") }

        openPush("""{"type":"dynamic_comment","id":1,"wid":0}""")
        val post = openedByPush()
        assertEquals(DynamicDetailActivity::class.java.name, post.component!!.className)
        // The post id arrives as an int extra under DATA.
        assertEquals(1, post.getIntExtra(Constant.DATA, 0))

        openPush("""{"type":"users_points","id":0,"wid":0}""")
        // A points notification leads back to the main screen.
        assertEquals(MainActivity::class.java.name, openedByPush().component!!.className)
    }

    @Test
    fun pushRegistrationAndMessagesOpenNothing() {
        startMain()
        shadowOf(app).clearNextStartedActivities()
        // single also requires each intent to resolve to exactly one component.
        assertEquals(JPushReceiver::class.java.name, app.packageManager.queryBroadcastReceivers(
            Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.packageName), 0).single().activityInfo.name)
        assertEquals(JPushService::class.java.name, app.packageManager.queryIntentServices(
            Intent("cn.jpush.android.intent.JCommonService").setPackage(app.packageName), 0).single().serviceInfo.name)
        assertTrue(app.packageManager.getReceiverInfo(android.content.ComponentName(app, MyReceiver::class.java), 0) != null)
        // Registration and plain-message broadcasts, plus a bare RECEIVE_MESSAGE, must start no
        // screen.
        for (action in listOf("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.intent.MESSAGE_RECEIVED")) {
            app.sendBroadcast(Intent(action).addCategory("com.galrovex.woairead").setPackage(app.packageName)
                .putExtra("cn.jpush.android.EXTRA", "{}"))
        }
        app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory("com.galrovex.woairead").setPackage(app.packageName))
        waitUntil { true }
        // nextStartedActivity is null when nothing has been started since the queue was cleared.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun returnFromWeChatClosesTheCallbackPage() {
        startMain()
        val info = app.packageManager.getActivityInfo(android.content.ComponentName(app, WXEntryActivity::class.java), 0)
        // The page must be exported so that another app can start it to hand back its answer.
        assertTrue(info.exported)
        // the sign-in/share stand-in has no WeChat answer to hand over, so the page closes at once
        val page = Robolectric.buildActivity(WXEntryActivity::class.java, Intent().setClassName(app, WXEntryActivity::class.java.name)).setup().get()
        assertTrue(page.isFinishing)
    }
}
