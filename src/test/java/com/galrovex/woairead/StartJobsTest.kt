/*
 * Checks the app's start-up behaviour under Robolectric: the privacy popup on first launch, the
 * agreement texts, the update popup, third-party SDK start-up and the bottom tabs of the main
 * screen. Tests either launch the first screen with launch or go straight to the main screen with
 * startMain. They compare what is shown against values held in the server store, so the assertions
 * follow whatever the store is seeded with. Tests that change shared store objects put them back
 * in place before returning.
 */
package com.galrovex.woairead

import android.Manifest
import android.content.Intent
import android.view.View
import com.galrovex.woairead.app.App
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.zh.thirdpay.weixin.WXPay
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_text.*
import kotlinx.android.synthetic.main.popup_privacy_agreement.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.FEED
import stubserver.i

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    @Test
    fun privacyAgreeOpensMainAndIsRemembered() {
        // The rest relies on the app's own Application class being the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val welcome = launch().get()
        assertTrue(visibleTexts().contains("《隐私协议》"))
        windowWith(R.id.btn_agree).btn_agree.performClick()
        waitUntil { welcome.isFinishing }
        next(welcome, MainActivity::class.java)

        // The agreement is remembered across launches, so a second launch skips the popup and
        // starts the main screen directly.
        val again = launch().get()
        assertFalse(visibleTexts().contains("《隐私协议》"))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun privacyDisagreeClosesTheApp() {
        val welcome = launch().get()
        windowWith(R.id.tv_disagree).tv_disagree.performClick()
        waitUntil { welcome.isFinishing }
        // Declining finishes the first screen without starting any other activity.
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun agreementLinksShowTheServersTexts() {
        val welcome = launch().get()
        windowWith(R.id.tv_user_agreement).tv_user_agreement.performClick()
        val protocol = next(welcome, TextActivity::class.java)
        // Both links open the same text screen, which is awaited until its content equals the
        // server's text for the key: register for the user agreement, law for the privacy one.
        waitUntil { protocol.re_content.html == Backend.server.store.texts.get("register").asString }
        assertEquals("用户协议", protocol.tv_title.text.toString())

        windowWith(R.id.tv_privacy_agreement).tv_privacy_agreement.performClick()
        val privacy = next(welcome, TextActivity::class.java)
        waitUntil { privacy.re_content.html == Backend.server.store.texts.get("law").asString }
    }

    @Test
    fun updatePopupDownloadsAndHandsTheApkToTheInstaller() {
        val version = Backend.server.store.version
        // The store's version object is shared with every other test, so a deep copy is kept and
        // the object is restored in place in the finally block.
        val old = version.deepCopy()
        version.addProperty("version", "2.1.0")
        version.addProperty("status", 2)
        version.addProperty("content", "新版本说明")
        try {
            // The permission is granted before the main screen starts so the update can be saved
            // to external storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val main = startMain()
            waitUntil { visibleTexts().contains("新版本说明") }
            windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
            var install: Intent? = null
            // The installer intent appears only once the download completes, so the test polls for
            // it and keeps the last value seen.
            waitUntil { install = shadowOf(main).nextStartedActivity; install != null }
            assertEquals(Intent.ACTION_VIEW, install!!.action)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The package is offered through the app's FileProvider, which is why the data URI
            // carries this authority.
            assertEquals("com.galrovex.woairead.fileProvider", install!!.data!!.authority)
        } finally {
            // The keys are copied to a list before removal so the object isn't changed while being
            // iterated; removing and re-adding keeps the very object the store holds.
            version.entrySet().toList().forEach { version.remove(it.key) }
            old.entrySet().forEach { version.add(it.key, it.value) }
        }
    }

    @Test
    fun sdkSwitchFromTheServerStartsTheThirdPartySdks() {
        val field = WXPay::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // Clearing the static instance by reflection means any non-null value afterwards can only
        // come from this start of the main screen.
        field.set(null, null)
        startMain()
        waitUntil { field.get(null) != null }
    }

    @Test
    fun badgesShowTheServersCountsAfterLogin() {
        val main = startMain()
        waitUntil { true }
        assertEquals(View.GONE, main.tv_message_num.visibility)
        val store = Backend.server.store
        // A notice is added before logging in, so the badge count fetched after login must include
        // it; others may exist too, hence the check for at least one.
        synchronized(store) { store.notify(3, 1, "system", "system", "系统消息", "欢迎", 0) }
        main.ll_tab_fourth.performClick()
        logIn(main, "13800000003")
        waitUntil { main.tv_message_num.visibility == View.VISIBLE }
        assertTrue(main.tv_message_num.text.toString().toInt() >= 1)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = startMain()
        // The first press only warns. The second comes before any time passes on the clock, so it
        // falls inside the two-second window and finishes the screen.
        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeTabShowsTheServersFeed() {
        val main = startMain()
        // The newest entry is the one with the largest time among those whose type is in FEED and
        // whose is_amr is 0; its content must appear on the home tab.
        val newest = synchronized(Backend.server.store) { Backend.server.store.dynamics.filter { it.get("type").asString in FEED && it.i("is_amr") == 0 }.maxByOrNull { it.get("time").asInt }!! }
        val first = newest.get("content").asString
        waitUntil { visibleTexts().any { it.contains(first) } }
        assertEquals(0, main.viewPager.currentItem)
    }

    @Test
    fun qaTabShowsTheServersQuestions() {
        val main = startMain()
        main.ll_tab_second.performClick()
        assertEquals(1, main.viewPager.currentItem)
        val newest = synchronized(Backend.server.store) { Backend.server.store.questions.maxByOrNull { it.get("time").asInt }!! }
        waitUntil { visibleTexts().contains(newest.get("title").asString) }
    }

    @Test
    fun messagesAndMeAskForLoginThenShowTheirPages() {
        val main = startMain()
        main.ll_tab_user.performClick()
        // Without a login, the Me tab leaves the pager on page 0; after logging in, the same tab
        // moves it to page 3.
        assertEquals(0, main.viewPager.currentItem)
        logIn(main)
        main.ll_tab_user.performClick()
        assertEquals(3, main.viewPager.currentItem)
        waitUntil { visibleTexts().contains("小书虫") }
        main.ll_tab_fourth.performClick()
        // ll_tab_fourth maps to page 2, not 3, and neither tab switch starts another activity.
        assertEquals(2, main.viewPager.currentItem)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun thirdTabButtonDoesNothing() {
        val main = startMain()
        main.ll_tab_third.performClick()
        // The third tab button neither changes the page nor starts anything.
        assertEquals(0, main.viewPager.currentItem)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
