/*
 * Robolectric tests that walk through the account screens as a user would: they tap views, type
 * into fields and check toasts, dialogs, saved preferences and the records in
 * Backend.server.store. Each test makes its own users with fresh phone numbers, which freshPhone
 * checks against the store, so no test depends on another's data. Store access always holds the
 * store's lock. Outcomes of server requests are waited for with waitUntil, while checks that need
 * no request are asserted right after the tap. Sign-in replies are set per test through
 * wechatAnswers and cleared in the @After method.
 */
package com.galrovex.woairead

import android.app.Activity
import android.support.v4.view.ViewPager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.galrovex.woairead.extension.spGetBoolean
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.other.SettingActivity
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.galrovex.woairead.ui.activity.user.ChangePasswordActivity
import com.galrovex.woairead.ui.activity.user.ChangePhoneActivity
import com.galrovex.woairead.ui.activity.user.FindPasswordActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import com.galrovex.woairead.ui.activity.user.RegisterActivity
import com.galrovex.woairead.utils.Constant
import com.google.gson.JsonObject
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.api.WXApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.s
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @After
    fun signInStandInsBackToCancelled() {
        SocialApi.testAuthReply = null
        WXApi.testReply = null
    }

    // ---------------------------------------------------------------- log in

    @Test
    fun logInWithPhoneAndPassword() {
        // While nobody is logged in, the Me tab leads to login; once logged in, the same tap shows
        // the user page, which is index 3 of the main pager.
        val u = newUser("登录者")
        val main = startMain()
        main.tap(R.id.ll_tab_user)
        logIn(main, u.s("mobile"))
        assertEquals(u.i("uid"), Constant.USER_ID.spGetUserInt())
        main.tap(R.id.ll_tab_user)
        waitUntil { main.meText(R.id.tv_user_name) == "登录者" }
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun wrongPasswordIsRefusedAndShortPhoneCannotBeSent() {
        val login = openLogin(startMain())
        // The password is typed first, so the button's state then depends on the phone alone: a
        // seven-digit phone keeps it disabled, and a full registered number enables it.
        login.type(R.id.et_password, "123456")
        login.type(R.id.et_phone, "1380000")
        assertFalse(login.findViewById<View>(R.id.btn_done).isEnabled)
        login.type(R.id.et_phone, newUser("错密码").s("mobile"))
        login.type(R.id.et_password, "999999")
        assertTrue(login.findViewById<View>(R.id.btn_done).isEnabled)
        login.tap(R.id.btn_done)
        // The refusal comes from the server, so the toast is waited for; a negative stored user id
        // means nobody is logged in.
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(login.isFinishing)
        assertTrue(Constant.USER_ID.spGetUserInt() < 0)
    }

    // ---------------------------------------------------------------- user protocol

    @Test
    fun protocolLinksOpenTheTextAndAcceptingIsRemembered() {
        // The protocol dialog shows on the first visit to login; its 《用户协议》 span opens
        // TextActivity with Api.USER_PROTOCOL as the DATA extra.
        val main = startMain()
        main.tap(R.id.ll_tab_user)
        val login = next(main, LoginActivity::class.java)
        val content = windowWith(R.id.tv_content).findViewById<TextView>(R.id.tv_content)
        assertTrue(content.text.contains("《用户协议》"))
        link(content, "《用户协议》").onClick(content)
        val started = shadowOf(login).nextStartedActivity
        assertEquals(TextActivity::class.java.name, started.component!!.className)
        assertEquals(Api.USER_PROTOCOL, started.getStringExtra(Constant.DATA))

        // Accepting saves SHOW_USER_PROTOCOL, so leaving and reopening login shows no protocol
        // text anywhere on screen.
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        assertTrue(Constant.SHOW_USER_PROTOCOL.spGetBoolean())
        login.onBackPressed()
        main.tap(R.id.ll_tab_user)
        next(main, LoginActivity::class.java)
        assertFalse(visibleTexts().any { it.contains("《用户协议》") })
    }

    @Test
    fun cancellingTheProtocolClosesLogin() {
        // Cancelling finishes login at once and leaves the acceptance flag unset.
        val main = startMain()
        main.tap(R.id.ll_tab_user)
        val login = next(main, LoginActivity::class.java)
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(login.isFinishing)
        assertFalse(Constant.SHOW_USER_PROTOCOL.spGetBoolean())
    }

    // ---------------------------------------------------------------- WeChat login

    @Test
    fun wechatLoginOfABoundUser() {
        // The unionid is written onto the user's server record first, so the sign-in reply
        // resolves to an existing account and logs straight in.
        val u = newUser("微信用户")
        val unionid = "union-${u.s("mobile")}"
        synchronized(store) { store.user(u.i("uid"))!!.addProperty("unionid", unionid) }
        val login = openLogin(startMain())
        wechatAnswers(unionid)
        login.tap(R.id.tv_wechat_login)
        waitUntil { login.isFinishing }
        assertEquals(u.i("uid"), Constant.USER_ID.spGetUserInt())
    }

    @Test
    fun newWechatUserRegistersAndIsBound() {
        // seq and nanoTime make the unionid unique even when earlier tests left users in the
        // store.
        val unionid = "union-new-${seq.incrementAndGet()}-${System.nanoTime()}"
        val login = openLogin(startMain())
        wechatAnswers(unionid)
        login.tap(R.id.tv_wechat_login)
        // The next activity starts asynchronously, so the test waits for it before checking which
        // one it is.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val register = next(login, RegisterActivity::class.java)
        // The server keeps the unknown unionid as a pending entry in store.wechat, and register
        // receives that entry's id as a string in the DATA extra; registering then puts the
        // unionid on the new user.
        val pending = synchronized(store) { store.wechat.first { it.s("unionid") == unionid }.i("id") }
        assertEquals(pending.toString(), register.intent.getStringExtra(Constant.DATA))

        val phone = freshPhone()
        fillRegister(register, phone, idCard(phone))
        register.tap(R.id.btn_done)
        waitUntil { register.isFinishing }
        assertEquals(unionid, synchronized(store) { store.userByMobile(phone)!!.s("unionid") })
    }

    @Test
    fun cancelledWechatSignInKeepsLoginOpen() {
        val login = openLogin(startMain())
        // No replies are set, so the sign-in is cancelled; the toast is checked without waiting
        // because it appears during the tap.
        login.tap(R.id.tv_wechat_login)
        assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }

    // ---------------------------------------------------------------- register

    @Test
    fun registerWithCodeSchoolAndSubject() {
        // Registration finishes both register and login, logs the new user in, and stores the
        // school, area and subject chosen in fillRegister.
        val login = openLogin(startMain())
        login.tap(R.id.tv_register)
        val register = next(login, RegisterActivity::class.java)
        val phone = freshPhone()
        fillRegister(register, phone, idCard(phone))
        register.tap(R.id.btn_done)
        waitUntil { register.isFinishing }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        // deepCopy takes a snapshot, so the checks below run outside the lock.
        val u = synchronized(store) { store.userByMobile(phone)!!.deepCopy() }
        assertEquals("玄武区实验小学", u.s("school"))
        assertEquals("玄武区", u.s("area"))
        assertEquals(1, u.i("subject"))
        assertEquals(u.i("uid"), Constant.USER_ID.spGetUserInt())
    }

    @Test
    fun registeredPhoneOffersPasswordRecovery() {
        val login = openLogin(startMain())
        login.tap(R.id.tv_register)
        val register = next(login, RegisterActivity::class.java)
        // The id card comes from another fresh phone, so only the phone collides, and the recovery
        // dialog appears rather than the id-card one.
        val phone = newUser("已注册").s("mobile")
        fillRegister(register, phone, idCard(freshPhone()))
        register.tap(R.id.btn_done)
        waitUntil { visibleTexts().contains("该手机号已注册，是否找回密码？") }
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        next(register, FindPasswordActivity::class.java)
    }

    @Test
    fun sameIdCardIsConfirmedThenRegistered() {
        val other = newUser("同证件")
        val login = openLogin(startMain())
        login.tap(R.id.tv_register)
        val register = next(login, RegisterActivity::class.java)
        val phone = freshPhone()
        // Reusing another user's id card with a fresh phone brings up a confirmation; nothing is
        // stored until it is confirmed, and afterwards two users share the id card.
        fillRegister(register, phone, other.s("idcard"))
        register.tap(R.id.btn_done)
        waitUntil { visibleTexts().contains("该身份证号已注册过账号，确定继续注册吗？") }
        assertNull(synchronized(store) { store.userByMobile(phone) })
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { register.isFinishing }
        assertEquals(other.s("idcard"), synchronized(store) { store.userByMobile(phone)!!.s("idcard") })
    }

    // ---------------------------------------------------------------- forgotten password

    @Test
    fun resetAForgottenPassword() {
        val u = newUser("忘密码")
        val login = openLogin(startMain())
        login.tap(R.id.tv_find_password)
        val find = next(login, FindPasswordActivity::class.java)
        find.type(R.id.et_phone, u.s("mobile"))
        // The type passed to smsCode must match the one this screen sends, because codes are kept
        // under "phone|type": phone 13756789012 with type 2 gives the key "13756789012|2".
        find.type(R.id.et_code, smsCode(find, u.s("mobile"), 2))
        find.type(R.id.et_password, "654321")
        find.tap(R.id.btn_done)
        waitUntil { find.isFinishing }
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast())
        assertEquals("654321", password(u))
    }

    @Test
    fun unknownPhoneAndWrongCodeAreRefused() {
        val u = newUser("错验证码")
        val login = openLogin(startMain())
        login.tap(R.id.tv_find_password)
        val find = next(login, FindPasswordActivity::class.java)
        // An unregistered number is refused when the code is requested; then a code that was never
        // sent is refused at submit, and the password stays 123456.
        find.type(R.id.et_phone, freshPhone())
        find.tap(R.id.tv_get_code)
        waitUntil { ShadowToast.getTextOfLatestToast() == "该手机号未注册" }
        find.type(R.id.et_phone, u.s("mobile"))
        find.type(R.id.et_code, "000000")
        find.type(R.id.et_password, "654321")
        find.tap(R.id.btn_done)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(find.isFinishing)
        assertEquals("123456", password(u))
    }

    // ---------------------------------------------------------------- change password

    @Test
    fun changePassword() {
        // A password change starts from settings and needs a code sent to the account's own phone,
        // here with type 3.
        val u = newUser("改密码")
        val settings = openSettings(u).second
        settings.tap(R.id.ll_change_password)
        val change = next(settings, ChangePasswordActivity::class.java)
        change.type(R.id.et_phone, u.s("mobile"))
        change.type(R.id.et_code, smsCode(change, u.s("mobile"), 3))
        change.type(R.id.et_password, "654321")
        change.type(R.id.et_re_password, "654321")
        change.tap(R.id.btn_done)
        waitUntil { change.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("654321", password(u))
    }

    @Test
    fun mismatchAndAnotherAccountsPhoneAreRefused() {
        val u = newUser("两次不同")
        val other = newUser("别人的号")
        val settings = openSettings(u).second
        settings.tap(R.id.ll_change_password)
        val change = next(settings, ChangePasswordActivity::class.java)
        change.type(R.id.et_phone, other.s("mobile"))
        change.type(R.id.et_code, smsCode(change, other.s("mobile"), 3))
        change.type(R.id.et_password, "654321")
        change.type(R.id.et_re_password, "654322")
        // The mismatch is caught on the device, so its toast is checked at once; the other
        // account's phone is caught by the server, so that toast is waited for.
        change.tap(R.id.btn_done)
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast())
        change.type(R.id.et_re_password, "654321")
        change.tap(R.id.btn_done)
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入本账号绑定的手机号" }
        assertFalse(change.isFinishing)
        assertEquals("123456", password(u))
        assertEquals("123456", password(other))
    }

    // ---------------------------------------------------------------- change phone

    @Test
    fun changeBoundPhone() {
        val u = newUser("换手机")
        val settings = openSettings(u).second
        settings.tap(R.id.ll_change_phone)
        val change = next(settings, ChangePhoneActivity::class.java)
        val phone = freshPhone()
        change.type(R.id.et_phone, phone)
        // A number nobody uses is bound directly, with code type 4.
        change.type(R.id.et_code, smsCode(change, phone, 4))
        change.tap(R.id.btn_done)
        waitUntil { change.isFinishing }
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast())
        assertEquals(phone, mobile(u))
    }

    @Test
    fun phoneOfAnotherAccountIsTakenOverAfterConfirming() {
        val u = newUser("抢号者")
        val other = newUser("原号主")
        val phone = other.s("mobile")
        val settings = openSettings(u).second
        settings.tap(R.id.ll_change_phone)
        val change = next(settings, ChangePhoneActivity::class.java)
        change.type(R.id.et_phone, phone)
        change.type(R.id.et_code, smsCode(change, phone, 4))
        change.tap(R.id.btn_done)
        // A number bound to another account needs confirming; until then its owner keeps it, and
        // afterwards the owner's mobile is empty.
        waitUntil { visibleTexts().contains("该手机号已绑定其他账号，确定更换吗？原账号将解除该手机号") }
        assertEquals(phone, mobile(other))
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { change.isFinishing }
        assertEquals(phone, mobile(u))
        assertEquals("", mobile(other))
    }

    // ---------------------------------------------------------------- bind WeChat

    @Test
    fun bindWechat() {
        val u = newUser("绑微信")
        val settings = openSettings(u).second
        // An empty label means no binding; after the reply it reads 已绑定, and the server record
        // carries the unionid.
        assertEquals("", settings.text(R.id.tv_wechat))
        val unionid = "union-bind-${u.s("mobile")}"
        wechatAnswers(unionid)
        settings.tap(R.id.ll_wechat)
        waitUntil { settings.text(R.id.tv_wechat) == "已绑定" }
        assertEquals(unionid, synchronized(store) { store.user(u.i("uid"))!!.s("unionid") })
    }

    @Test
    fun settingsShowAnEarlierBinding() {
        val u = newUser("早已绑定")
        // The binding is written before settings opens, so the label has to come from what
        // settings loads when it starts.
        synchronized(store) { store.user(u.i("uid"))!!.addProperty("unionid", "union-old-${u.s("mobile")}") }
        val settings = openSettings(u).second
        assertEquals("已绑定", settings.text(R.id.tv_wechat))
    }

    @Test
    fun wechatBoundToAnotherAccountIsRefused() {
        val other = newUser("先绑者")
        val unionid = "union-taken-${other.s("mobile")}"
        // The unionid already belongs to the first user, so binding it again is refused, and both
        // the label and the second user's unionid stay empty.
        synchronized(store) { store.user(other.i("uid"))!!.addProperty("unionid", unionid) }
        val u = newUser("后绑者")
        val settings = openSettings(u).second
        wechatAnswers(unionid)
        settings.tap(R.id.ll_wechat)
        waitUntil { ShadowToast.getTextOfLatestToast() == "该微信已绑定其他账号" }
        assertEquals("", settings.text(R.id.tv_wechat))
        assertEquals("", synchronized(store) { store.user(u.i("uid"))!!.s("unionid") })
    }

    // ---------------------------------------------------------------- delete account

    @Test
    fun deleteTheAccount() {
        val u = newUser("要注销")
        val (main, settings) = openSettings(u)
        settings.tap(R.id.ll_delete_account)
        // The warning dialog appears during the tap, before any request; confirming deletes the
        // server record, logs out and returns main to page 0.
        assertTrue(visibleTexts().contains("注销账号将会彻底删除该账号且无法恢复，确定要注销账号吗？"))
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { settings.isFinishing }
        assertNull(synchronized(store) { store.user(u.i("uid")) })
        assertTrue(Constant.USER_ID.spGetUserInt() < 0)
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun cancellingKeepsTheAccount() {
        val u = newUser("不注销")
        val settings = openSettings(u).second
        settings.tap(R.id.ll_delete_account)
        // Cancelling only closes the dialog; the account and the settings screen stay.
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_cancel).performClick()
        waitUntil { !visibleTexts().contains("注销账号将会彻底删除该账号且无法恢复，确定要注销账号吗？") }
        assertFalse(settings.isFinishing)
        assertEquals(u.i("uid"), synchronized(store) { store.user(u.i("uid"))!!.i("uid") })
    }

    // ---------------------------------------------------------------- log out

    @Test
    fun logOut() {
        val u = newUser("要退出")
        val (main, settings) = openSettings(u)
        // Logout finishes settings during the tap, while main's return to page 0 is waited for;
        // afterwards the message count view is gone and Me leads to login again.
        settings.tap(R.id.btn_logout)
        assertTrue(settings.isFinishing)
        waitUntil { main.findViewById<ViewPager>(R.id.viewPager).currentItem == 0 }
        assertTrue(Constant.USER_ID.spGetUserInt() < 0)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_message_num).visibility)
        main.tap(R.id.ll_tab_user)
        next(main, LoginActivity::class.java)
    }

    // ---------------------------------------------------------------- helpers

    private val store get() = Backend.server.store

    private fun freshPhone(): String {
        while (true) {
            // The number is nanoTime/1000 plus the counter, kept to 8 zero-padded digits after
            // "137": 123456789012 gives "13756789012"; the loop skips a number the store already
            // has.
            val phone = "137" + "%08d".format((System.nanoTime() / 1000 + seq.incrementAndGet()) % 100_000_000)
            if (synchronized(store) { store.userByMobile(phone) } == null) return phone
        }
    }

    /**
     * The id card is built from the phone's last 8 digits; since every phone starts with "137",
     * distinct phones give distinct id cards.
     */
    private fun idCard(phone: String) = "3201022011" + phone.takeLast(8)

    /** A user of our own on the server, password 123456. */
    private fun newUser(name: String): JsonObject {
        // The record goes through store.fillUser before joining store.users, and the caller gets a
        // deep copy, so later server changes must be read back through password or mobile.
        val phone = freshPhone()
        return synchronized(store) {
            val u = store.obj("uid" to store.newId(), "mobile" to phone, "password" to "123456", "nickname" to name,
                "username" to name, "idcard" to idCard(phone), "role" to "student")
            store.fillUser(u)
            store.users.add(u)
            u.deepCopy()
        }
    }

    private fun password(u: JsonObject) = synchronized(store) { store.user(u.i("uid"))!!.s("password") }

    private fun mobile(u: JsonObject) = synchronized(store) { store.user(u.i("uid"))!!.s("mobile") }

    /** Taps "get code" on [screen] and reads the SMS the server sent to [phone]. */
    private fun smsCode(screen: Activity, phone: String, type: Int): String {
        screen.type(R.id.et_phone, phone)
        // Clearing toasts first makes sure the "发送成功" being waited for belongs to this request,
        // not an earlier one.
        ShadowToast.reset()
        screen.tap(R.id.tv_get_code)
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // !! fails the test when no code was stored for this phone and type.
        return synchronized(store) { store.codes["$phone|$type"]!! }
    }

    /** WeChat sign-in answers with a code, and the user info request with this unionid. */
    private fun wechatAnswers(unionid: String) {
        // Both replies are needed: the auth code first, then the user-info reply carrying the
        // unionid the server matches against.
        SocialApi.testAuthReply = mapOf("code" to "wx-code")
        WXApi.testReply = mapOf("unionid" to unionid, "openid" to "open-$unionid", "nickname" to "微信昵称", "sex" to "1",
            "headimgurl" to "")
    }

    private fun openLogin(main: MainActivity): LoginActivity {
        main.tap(R.id.ll_tab_user)
        val login = next(main, LoginActivity::class.java)
        // Accepts the protocol dialog, which is always expected here because Robolectric starts
        // each test with empty preferences.
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        return login
    }

    /** Start, tap Me, log in, tap Me again, then the settings icon. */
    private fun openSettings(u: JsonObject): Pair<MainActivity, SettingActivity> {
        val main = startMain()
        main.tap(R.id.ll_tab_user)
        logIn(main, u.s("mobile"))
        main.tap(R.id.ll_tab_user)
        // Waiting for the nickname confirms that the login reached the user page before the
        // settings icon is tapped.
        waitUntil { main.meText(R.id.tv_user_name) == u.s("nickname") }
        main.tap(R.id.iv_setting)
        val settings = next(main, SettingActivity::class.java)
        // Settings is returned only once it shows the nickname.
        waitUntil { settings.text(R.id.tv_nick_name) == u.s("nickname") }
        return main to settings
    }

    /** Fills the register form: phone, SMS code, password, name, ID card, and 江苏省 南京市 玄武区 玄武区实验小学 语文. */
    private fun fillRegister(register: Activity, phone: String, idCard: String) {
        // Code type 1 belongs to registration; smsCode also types the phone.
        register.type(R.id.et_code, smsCode(register, phone, 1))
        register.type(R.id.et_password, "123456")
        register.type(R.id.et_name, "新同学")
        register.type(R.id.et_id_card, idCard)
        register.tap(R.id.ll_school_course)
        // The rows are tapped in picker order: province, city, district, school, then subject.
        for (t in listOf("江苏省", "南京市", "玄武区", "玄武区实验小学", "语文")) row(t).performClick()
        windowWith(R.id.rv_first).findViewById<View>(R.id.tv_done).performClick()
        // Only the subject shows in the form's school and course field.
        assertEquals("语文", register.text(R.id.tv_school_course))
    }

    private fun link(tv: TextView, text: String): ClickableSpan {
        val s = tv.text as Spanned
        // first throws if no clickable span covers exactly this text, which fails the test.
        return s.getSpans(0, s.length, ClickableSpan::class.java).first {
            s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() == text
        }
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * setText fires TextWatchers, so typed text updates the screens just as real input would.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)


    companion object {
        // Kept in the companion because JUnit builds a new test instance for each method, so the
        // counter keeps rising across tests.
        private val seq = AtomicInteger()
    }
}
