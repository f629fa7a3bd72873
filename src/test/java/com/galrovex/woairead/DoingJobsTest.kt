/*
 * Robolectric tests for the challenge screens: the activity list and its code search, publishing
 * with and without an incentive, joining free and paid activities, checking in, likes in the log
 * and on one person's day, the bonus page, and the share, report and copy menu. Each test seeds
 * users, activities, joins and check-ins straight into the stub server's store inside
 * synchronized(db), because the server answers on other threads. It then drives the app by clicks
 * and asserts on views, toasts and stored rows. Static test switches on Alipay and SocialApi are
 * set inside try blocks and cleared in finally.
 */
package com.galrovex.woairead

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galrovex.woairead.ui.activity.home.doing.DoingActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingBonusActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingDetailActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingPayResultActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingSignInDetailActivity
import com.galrovex.woairead.ui.activity.home.doing.MyDoingActivity
import com.galrovex.woairead.ui.activity.home.doing.PublishDoingActivity
import com.galrovex.woairead.ui.activity.home.doing.SignInDoingActivity
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.view.WheelView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zh.sdk.login.SocialApi
import com.zh.thirdpay.alipay.Alipay
import com.lzy.okgo.OkGo
import jp.wasabeef.richeditor.RichEditor
import okhttp3.FormBody
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.ids
import stubserver.s
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DoingJobsTest {

    // ---- browse / search

    @Test
    fun searchByCodeListsTheActivityAndOpensIt() {
        // The activity belongs to user 1 and starts in December 2026. openDetail reaches it
        // through the search box, so the number field must echo its code, which addActivity sets
        // equal to its id.
        val a = addActivity(1)
        val doing = openDoing()
        val detail = openDetail(doing, a)
        assertEquals(a.s("code"), detail.text(R.id.tv_doing_num))
        // These are addActivity's default startime and endtime, shown with slashes in place of
        // dashes.
        assertEquals("2026/12/01 00:00 - 2099/12/31 23:59", detail.text(R.id.tv_start_end_date))
    }

    // ---- publish

    @Test
    fun publishFreeActivityShowsSuccessThenItsDetail() {
        val (uid, phone) = newUser("读者")
        // Publishing goes through the logged-in list. The title carries the uid so the stored row
        // can be told apart from rows made by other tests.
        val doing = openDoingAs(phone)
        val publish = openPublish(doing, "周末共读$uid")
        // cb_open is tapped once before btn_done; the isgk and isjl values checked below are what
        // the server stores after this.
        publish.findViewById<View>(R.id.cb_open).performClick()
        publish.findViewById<View>(R.id.btn_done).performClick()
        // btn_done opens a confirmation window, and its tv_done sends the publish request.
        windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
        // The wait ends once windowWith(R.id.btn_done) resolves to a window other than the publish
        // screen's own, which is the success popup after the server's answer.
        waitUntil { windowWith(R.id.btn_done) !== publish.window.decorView }
        val stored = synchronized(db) { db.activities.single { it.i("uid") == uid } }
        assertEquals("周末共读$uid", stored.s("title"))
        assertEquals(2, stored.i("isgk"))
        assertEquals(1, stored.i("isjl"))
        // The popup's btn_done closes the publish screen and starts the detail of the new
        // activity.
        windowWith(R.id.btn_done).findViewById<View>(R.id.btn_done).performClick()
        assertTrue(publish.isFinishing)
        val detail = next(publish, DoingDetailActivity::class.java)
        // The detail loads its title over the network, so the title is polled instead of read at
        // once.
        waitUntil { detail.text(R.id.tv_title) == "周末共读$uid" }
        assertEquals("进行中", detail.text(R.id.tv_status))
    }

    @Test
    fun publishWithoutDatesIsStoppedBeforeSending() {
        val (uid, phone) = newUser("读者")
        // A null title makes openPublish return before any date is picked, so both dates stay
        // empty.
        val publish = openPublish(openDoingAs(phone), null)
        publish.findViewById<EditText>(R.id.et_title).setText("无日期$uid")
        publish.findViewById<View>(R.id.btn_done).performClick()
        // The start-date check runs on the device before any request: the toast is there right
        // after the click, and no window with 确定发布 is shown.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast())
        assertFalse(visibleTexts().contains("确定发布"))
    }

    @Test
    fun publishWithIncentiveAsksForTheInitialBonusAndCancelOffersRetry() {
        val (uid, phone) = newUser("读者")
        // publishWithBonus leaves the initial-bonus pay popup open, with the 20 typed into
        // et_init_bonus as its amount.
        val publish = publishWithBonus(phone, "有奖挑战$uid")
        assertEquals("20元", windowWith(R.id.tv_commit).findViewById<TextView>(R.id.tv_money).text.toString())
        // The activity row exists before payment, so the order can be tied to it through
        // activity_id.
        val id = synchronized(db) { db.activities.single { it.i("uid") == uid } }.i("activity_id")
        // No test pay result is set, so the commit ends as a cancelled payment. The publish screen
        // finishes, and an order with status 1 stays in the store.
        windowWith(R.id.tv_commit).findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { publish.isFinishing }
        val order = synchronized(db) { db.orders.single { it.i("uid") == uid } }
        assertEquals(id, order.i("activity_id"))
        assertEquals("20", order.s("amount"))
        assertEquals(1, order.i("status"))
        val result = next(publish, DoingPayResultActivity::class.java)
        assertEquals("取消支付", result.text(R.id.tv_title))
        assertEquals("重新付款", result.text(R.id.btn_done))
        // Retrying from the result page reopens the pay popup with the same type and amount.
        result.findViewById<View>(R.id.btn_done).performClick()
        val again = windowWith(R.id.tv_commit)
        assertEquals("初始奖金", again.findViewById<TextView>(R.id.tv_money_type).text.toString())
        assertEquals("20元", again.findViewById<TextView>(R.id.tv_money).text.toString())
    }

    @Test
    fun paidInitialBonusOpensTheActivityWhichStaysOpen() {
        val (uid, phone) = newUser("读者")
        val publish = publishWithBonus(phone, "已付奖金$uid")
        // ll_alipay picks the Alipay method before the commit.
        windowWith(R.id.tv_commit).findViewById<View>(R.id.ll_alipay).performClick()
        // Alipay.testPayResult is static, so it is cleared in finally even if the wait fails.
        // Later tests then stay on the cancel path.
        Alipay.testPayResult = "9000"
        try {
            windowWith(R.id.tv_commit).findViewById<View>(R.id.tv_commit).performClick()
            waitUntil { publish.isFinishing }
        } finally {
            Alipay.testPayResult = null
        }
        val result = next(publish, DoingPayResultActivity::class.java)
        assertEquals("恭喜你，初始奖金付款成功！", result.text(R.id.tv_status))
        result.findViewById<View>(R.id.btn_done).performClick()
        val detail = next(result, DoingDetailActivity::class.java)
        // Four seconds of main-looper time pass, and the detail must still be open after a paid
        // publish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(detail.isFinishing)
    }

    // ---- my activities

    @Test
    fun myStartedAndJoinedActivitiesAreListedApart() {
        // mine is owned by the reader. joined is owned by user 1 and gets a partake row for the
        // reader, so each should appear in exactly one tab.
        val (uid, phone) = newUser("读者")
        val mine = addActivity(uid)
        val joined = addActivity(1)
        join(uid, joined)
        val doing = openDoingAs(phone)
        // tv_participate sits in the list header, and head waits until it is bound.
        head(doing, R.id.tv_participate).performClick()
        val my = next(doing, MyDoingActivity::class.java)
        // When entered from tv_participate, MyDoingActivity opens on index 1, the joined tab.
        assertEquals(1, my.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val started = viewOf(my.tabFragments[0])
        val partaken = viewOf(my.tabFragments[1])
        // Both tabs load their lists on their own, so the wait covers both before the
        // cross-checks.
        waitUntil { texts(started).contains(mine.s("title")) && texts(partaken).contains(joined.s("title")) }
        assertFalse(texts(started).contains(joined.s("title")))
        assertFalse(texts(partaken).contains(mine.s("title")))
        rowWith(partaken.findViewById(R.id.recyclerView), joined.s("title"))!!.performClick()
        val detail = next(my, DoingDetailActivity::class.java)
        waitUntil { detail.text(R.id.tv_title) == joined.s("title") }
        // Having joined, the reader sees the check-in label on the detail button.
        assertEquals("打卡", detail.text(R.id.tv_sign_in))
    }

    // ---- detail: rules, ranking, log

    @Test
    fun detailShowsRulesRankingAndTappingARankFiltersTheLog() {
        val (u1, _) = newUser("读者")
        val (u2, _) = newUser("读者")
        // cyrs 30 with isxz 2 is expected to show 30人 on the rules tab.
        val a = addActivity(1, "isxz" to 2, "cyrs" to 30)
        join(u1, a)
        join(u2, a)
        // u1 checks in today and yesterday, and u2 only today. The ranking therefore has two rows,
        // and filtering by u1 keeps both of u1's entries and drops u2's.
        checkIn(u1, a, "甲的打卡$u1", 0)
        checkIn(u1, a, "甲的第二天$u1", 1)
        checkIn(u2, a, "乙的打卡$u2", 0)
        // All detail work runs inside rankingPagesAsked, so every ranking page requested meanwhile
        // is recorded for the check at the end.
        val pages = rankingPagesAsked {
            val detail = openDetail(openDoing(), a)
            val rules = viewOf(detail.tabFragments[0])
            assertTrue(texts(rules).contains("30人"))
            // The rules tab renders the description that addActivity stored as HTML.
            assertEquals("<p>规则${a.i("activity_id")}</p>", rules.findViewById<RichEditor>(R.id.re_content).html)
            val ranking = viewOf(detail.tabFragments[1])
            val log = viewOf(detail.tabFragments[2])
            waitUntil { texts(ranking).contains("读者$u2") && texts(log).contains("乙的打卡$u2") }
            assertTrue(texts(log).contains("甲的打卡$u1"))
            // Tapping u1's ranking row switches the pager to the log tab, index 2, and reloads the
            // log with only u1's check-ins.
            rowWith(ranking.findViewById(R.id.recyclerView), "读者$u1")!!.performClick()
            waitUntil { !texts(log).contains("乙的打卡$u2") }
            assertTrue(texts(log).contains("甲的第二天$u1"))
            assertEquals(2, detail.findViewById<ViewPager>(R.id.viewPager).currentItem)
            // tv_sign_in_log returns the log to its unfiltered form, so u2's entry comes back.
            detail.findViewById<View>(R.id.tv_sign_in_log).performClick()
            waitUntil { texts(log).contains("乙的打卡$u2") }
            // Pending requests must end inside the block, before the original OkHttp client is
            // restored and the page list is read.
            networkSettled()
        }
        // Logged out, the user's own row fails after page 1 has ended the list: nothing asks for page 2.
        assertEquals(listOf("1"), pages)
    }

    // ---- join free

    @Test
    fun joinFreeActivityTurnsTheButtonIntoCheckIn() {
        val (uid, phone) = newUser("读者")
        val a = addActivity(1)
        val detail = openDetail(openDoingAs(phone), a)
        // With no partake row for this user, the button offers joining.
        assertEquals("参与", detail.text(R.id.tv_sign_in))
        detail.findViewById<View>(R.id.tv_sign_in).performClick()
        // A free activity needs only the server's answer, so the label turns to check-in without
        // any pay step.
        waitUntil { detail.text(R.id.tv_sign_in) == "打卡" }
        assertTrue(synchronized(db) { db.partakes.any { it.i("uid") == uid && it.i("activity_id") == a.i("activity_id") } })
    }

    @Test
    fun endedOrFullActivitiesRefuseJoiningOnTheDevice() {
        val (uid, phone) = newUser("读者")
        // ended has an end time in 2020. full gets isxz 2 and cyrs 1, and user 1's join is what
        // the detail then shows as full.
        val ended = addActivity(1, "endtime" to "2020-01-01 00:00")
        val full = addActivity(1, "isxz" to 2, "cyrs" to 1)
        join(1, full)
        val doing = openDoingAs(phone)
        val d1 = openDetail(doing, ended)
        assertEquals("已结束", d1.text(R.id.tv_status))
        // Both refusals happen on the device: the toast is read right after the click, without
        // waiting for the network.
        d1.findViewById<View>(R.id.tv_sign_in).performClick()
        assertEquals("该活动已结束，不能再参与！", ShadowToast.getTextOfLatestToast())
        // The first detail is finished before the second is opened from the same list.
        d1.finish()
        val d2 = openDetail(doing, full)
        assertEquals(View.VISIBLE, d2.findViewById<View>(R.id.tv_full_hint).visibility)
        d2.findViewById<View>(R.id.tv_sign_in).performClick()
        assertEquals("该活动参与人数已满，不能再参与！", ShadowToast.getTextOfLatestToast())
        assertFalse(synchronized(db) { db.partakes.any { it.i("uid") == uid } })
    }

    // ---- paid join

    @Test
    fun paidActivityOpensPayPopupAndCancelledPayShowsResultPage() {
        val (uid, phone) = newUser("读者")
        // isjl 2 with cyje 5 turns joining into a paid step. The status reads 去付款, and the button
        // opens a pay popup for 5元.
        val a = addActivity(1, "isjl" to 2, "cyje" to 5, "dkts" to 3)
        val detail = openDetail(openDoingAs(phone), a)
        assertEquals("去付款", detail.text(R.id.tv_status))
        detail.findViewById<View>(R.id.tv_sign_in).performClick()
        val pay = windowWith(R.id.tv_commit)
        assertEquals("5元", (pay.findViewById<TextView>(R.id.tv_money)).text.toString())
        pay.findViewById<View>(R.id.ll_alipay).performClick()
        // Without Alipay.testPayResult the payment ends cancelled, yet the server still stores the
        // order with the Alipay method, as the next lines check.
        pay.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { synchronized(db) { db.orders.any { it.i("uid") == uid } } }
        val order = synchronized(db) { db.orders.single { it.i("uid") == uid } }
        assertEquals("支付宝支付", order.s("payment"))
        assertEquals("5", order.s("amount"))
        // The result page starts only after the order request and pay attempt, so the started
        // intent is polled for before next reads it.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val result = next(detail, DoingPayResultActivity::class.java)
        assertEquals("你已取消支付！", result.text(R.id.tv_status))
        // A cancelled payment leaves no partake row.
        assertFalse(synchronized(db) { db.partakes.any { it.i("uid") == uid } })
    }

    // ---- check in

    @Test
    fun checkInShowsSuccessAndTheButtonTurnsToDone() {
        val (uid, phone) = newUser("读者")
        val a = addActivity(1)
        join(uid, a)
        val detail = openDetail(openDoingAs(phone), a)
        // checkInScreen builds the check-in screen from the intent the detail started for a
        // result.
        val sign = checkInScreen(detail)
        sign.findViewById<RichEditor>(R.id.re_content).html = "<p>读完第三章$uid</p>"
        sign.findViewById<View>(R.id.btn_done).performClick()
        waitUntil { synchronized(db) { db.records.any { it.i("uid") == uid } } }
        val rec = synchronized(db) { db.records.single { it.i("uid") == uid } }
        // The wait looks for a window holding iv_close other than the check-in screen itself.
        // runCatching turns a failed lookup into null, so polling continues until the popup shows.
        waitUntil { runCatching { windowWith(R.id.iv_close) }.getOrNull().let { it != null && it !== sign.window.decorView } }
        assertEquals("<p>读完第三章$uid</p>", rec.s("content"))
        // The popup's btn_done finishes the check-in screen with result code 200. That screen was
        // built by hand, so the result is fed back to the detail through receiveResult.
        windowWith(R.id.iv_close).findViewById<View>(R.id.btn_done).performClick()
        assertTrue(sign.isFinishing)
        assertEquals(200, shadowOf(sign).resultCode)
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, 200, null)
        // After the result, the detail refreshes and shows the done label.
        waitUntil { detail.text(R.id.tv_sign_in) == "已打卡" }
    }

    @Test
    fun secondCheckInTheSameDayShowsTheServersRefusal() {
        val (uid, phone) = newUser("读者")
        val a = addActivity(1)
        join(uid, a)
        // With daysAgo 0 and a running activity, the record gets the store's current time and so
        // counts as today's check-in.
        checkIn(uid, a, "早上打过了", 0)
        val detail = openDetail(openDoingAs(phone), a)
        // The button already shows the done label, yet checkInScreen accepts it and the tap still
        // opens the check-in screen.
        assertEquals("已打卡", detail.text(R.id.tv_sign_in))
        val sign = checkInScreen(detail)
        sign.findViewById<RichEditor>(R.id.re_content).html = "<p>再来一次</p>"
        sign.findViewById<View>(R.id.btn_done).performClick()
        // The refusal text comes from the server's answer, so the toast is polled. The count below
        // shows that no second record was added.
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("今天已打卡") == true }
        assertEquals("今天已打卡", ShadowToast.getTextOfLatestToast().toString())
        assertEquals(1, synchronized(db) { db.records.count { it.i("uid") == uid } })
    }

    // ---- like in the log

    @Test
    fun likeACheckInInTheLogTogglesItOnTheServer() {
        val (author, _) = newUser("读者")
        val (uid, phone) = newUser("读者")
        val a = addActivity(1)
        join(author, a)
        // rid names the record whose likes array is checked after each tap.
        val rid = checkIn(author, a, "值得点赞$author", 0)
        val detail = openDetail(openDoingAs(phone), a)
        detail.findViewById<View>(R.id.tv_sign_in_log).performClick()
        val log = viewOf(detail.tabFragments[2])
        waitUntil { texts(log).contains("值得点赞$author") }
        networkSettled() // the tab asks for the log again as it opens
        val list = log.findViewById<RecyclerView>(R.id.recyclerView)
        // The row is looked up anew for each tap and each check, so a row view rebound after an
        // update is still found.
        rowWith(list, "值得点赞$author")!!.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { rowWith(list, "值得点赞$author")!!.findViewById<TextView>(R.id.tv_like).text == "1" }
        // The like is stored as the viewer's uid in the record's likes array, and the author gets
        // a record_liked message.
        assertTrue(record(rid).ids("likes").any { it.asInt == uid })
        assertTrue(synchronized(db) { db.messages.any { it.i("uid") == author && it.s("type") == "record_liked" } })
        // A second tap undoes the like and empties likes again.
        rowWith(list, "值得点赞$author")!!.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { rowWith(list, "值得点赞$author")!!.findViewById<TextView>(R.id.tv_like).text == "0" }
        assertEquals(0, record(rid).ids("likes").size())
    }

    // ---- one person's check-in

    @Test
    fun checkInDetailShowsTheRecordAndItsLikeReachesTheLog() {
        val (author, _) = newUser("读者")
        val (_, phone) = newUser("读者")
        val a = addActivity(1)
        join(author, a)
        checkIn(author, a, "<p>今天的心得$author</p>", 0)
        val detail = openDetail(openDoingAs(phone), a)
        detail.findViewById<View>(R.id.tv_sign_in_log).performClick()
        val log = viewOf(detail.tabFragments[2])
        waitUntil { texts(log).contains("<p>今天的心得$author</p>") }
        networkSettled() // the tab asks for the log again as it opens
        val list = log.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping a log row opens that person's day view for the record.
        rowWith(list, "<p>今天的心得$author</p>")!!.performClick()
        val day = next(detail, DoingSignInDetailActivity::class.java)
        // The day view fills its RichEditor with the record's HTML after a request, so the HTML is
        // polled.
        waitUntil { day.findViewById<RichEditor>(R.id.re_content).html == "<p>今天的心得$author</p>" }
        assertEquals("读者$author", day.text(R.id.tv_title))
        day.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { day.text(R.id.tv_like) == "1" }
        // The like made in the day view also reaches the log row behind it, without going back to
        // the detail.
        waitUntil { rowWith(list, "<p>今天的心得$author</p>")!!.findViewById<TextView>(R.id.tv_like).text == "1" }
    }

    @Test
    fun likeGoesToTheDayPickedInTheCalendar() {
        val (author, _) = newUser("读者")
        val (viewer, phone) = newUser("读者")
        // The activity ended on 2020-01-20 at 12:00, so checkIn anchors times at 11:00 that day.
        // shown lands on January 20 and picked on January 19.
        val a = addActivity(1, "startime" to "2020-01-01 00:00", "endtime" to "2020-01-20 12:00")
        join(author, a)
        val shown = checkIn(author, a, "<p>第二天$author</p>", 0)
        val picked = checkIn(author, a, "<p>第一天$author</p>", 1)
        val detail = openDetail(openDoingAs(phone), a)
        detail.findViewById<View>(R.id.tv_sign_in_log).performClick()
        val list = viewOf(detail.tabFragments[2]).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rowWith(list, "<p>第二天$author</p>") != null }
        networkSettled()
        rowWith(list, "<p>第二天$author</p>")!!.performClick()
        val day = next(detail, DoingSignInDetailActivity::class.java)
        // January 2020 starts on a Wednesday, so day 19 is in the first column of the fourth row.
        // Tapping it loads the picked record.
        tapDay(day.findViewById(R.id.calendarView), 2020, 1, 19)
        waitUntil { day.findViewById<RichEditor>(R.id.re_content).html == "<p>第一天$author</p>" }
        day.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { day.text(R.id.tv_like) == "1" }
        // The like goes only to the record of the tapped day, and the log row of the shown record
        // keeps 0.
        assertEquals(listOf(viewer), record(picked).ids("likes").map { it.asInt })
        assertEquals(0, record(shown).ids("likes").size())
        assertEquals("0", rowWith(list, "<p>第二天$author</p>")!!.findViewById<TextView>(R.id.tv_like).text.toString())
    }

    @Test
    fun aDayWithoutCheckInShowsTheServersMessage() {
        val (author, _) = newUser("读者")
        val (_, phone) = newUser("读者")
        val a = addActivity(1)
        join(author, a)
        checkIn(author, a, "只打了一天$author", 0)
        val detail = openDetail(openDoingAs(phone), a)
        detail.findViewById<View>(R.id.tv_sign_in_log).performClick()
        val list = viewOf(detail.tabFragments[2]).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rowWith(list, "只打了一天$author") != null }
        rowWith(list, "只打了一天$author")!!.performClick()
        val day = next(detail, DoingSignInDetailActivity::class.java)
        // A like count of 0 marks the day view as loaded before the calendar is moved.
        waitUntil { day.text(R.id.tv_like) == "0" }
        // iv_calendar_left moves the calendar back one month. before is computed the same way, so
        // tapDay targets that month's first day, which has no check-in.
        day.findViewById<View>(R.id.iv_calendar_left).performClick()
        val before = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -1) }
        // tapDay takes a month counted from 1, while Calendar.MONTH counts from 0, hence the +1.
        tapDay(day.findViewById(R.id.calendarView), before.get(java.util.Calendar.YEAR), before.get(java.util.Calendar.MONTH) + 1, 1)
        waitUntil { ShadowToast.getTextOfLatestToast() == "暂无打卡记录" }
    }

    // ---- bonus

    @Test
    fun endedPaidActivityShowsJackpotMyAwardAndWinners() {
        val (winner, _) = newUser("读者")
        val (uid, phone) = newUser("读者")
        // The activity ended on 2020-02-01 with dkts 1 and cyje 5. Both users join, but only the
        // winner checks in.
        val a = addActivity(1, "isjl" to 2, "cyje" to 5, "dkts" to 1, "startime" to "2020-01-01 00:00", "endtime" to "2020-02-01 00:00")
        join(winner, a)
        join(uid, a)
        // checkIn places this at the end minus one hour minus five days: 2020-01-26 23:00, inside
        // the activity.
        checkIn(winner, a, "达标了", 5)
        val detail = openDetail(openDoingAs(phone), a)
        // tv_doing_prize_result is visible for this ended paid activity, and tapping it opens the
        // bonus page.
        val prize = detail.findViewById<View>(R.id.tv_doing_prize_result)
        assertEquals(View.VISIBLE, prize.visibility)
        prize.performClick()
        val bonus = next(detail, DoingBonusActivity::class.java)
        // The test expects a jackpot of 10 with two joined users at cyje 5, and waits for the
        // winners list to arrive with it.
        waitUntil { bonus.text(R.id.tv_bonus) == "10" && visibleTexts().contains("读者$winner") }
        assertEquals("2", bonus.text(R.id.tv_partake_num))
        assertEquals("1", bonus.text(R.id.tv_satisfy_num))
        // The popup over the bonus page reports the viewer's own result; the viewer never checked
        // in.
        assertEquals("未达标", (windowWith(R.id.iv_close).findViewById<TextView>(R.id.tv_money)).text.toString())
        val texts = texts(bonus.findViewById(R.id.recyclerView))
        // The list shows the viewer's own row as 我, plus the winner's name, amount and day count.
        assertTrue(texts.containsAll(listOf("我", "读者$winner", "10", "1天")))
    }

    // ---- share, report, copy

    @Test
    fun shareFromTheMenuReportsTheShareResult() {
        val a = addActivity(1)
        val detail = openDetail(openDoing(), a)
        detail.findViewById<View>(R.id.iv_more).performClick()
        // This first share runs with SocialApi.testShareDone false, so it ends cancelled.
        windowWith(R.id.tv_share).findViewById<View>(R.id.tv_share).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "分享取消" }
        // testShareDone is static, so it is reset in finally and later tests start from the
        // cancelled path.
        SocialApi.testShareDone = true
        try {
            detail.findViewById<View>(R.id.iv_more).performClick()
            windowWith(R.id.tv_share).findViewById<View>(R.id.tv_share).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "分享成功" }
        } finally {
            SocialApi.testShareDone = false
        }
    }

    @Test
    fun reportFromTheMenuIsStoredAsAnActivityReport() {
        val (uid, phone) = newUser("读者")
        val a = addActivity(1)
        val detail = openDetail(openDoingAs(phone), a)
        detail.findViewById<View>(R.id.iv_more).performClick()
        // tv_report in the more menu opens ReportActivity for this activity.
        windowWith(R.id.tv_report).findViewById<View>(R.id.tv_report).performClick()
        val report = next(detail, ReportActivity::class.java)
        // The report reasons are loaded, so seeing one of them means the form is ready.
        waitUntil { visibleTexts().contains("涉黄涉暴") }
        report.findViewById<EditText>(R.id.et_content).setText("内容不实")
        // No reason is tapped before submitting, yet the stored report has type 4, the activity id
        // as wid, and 违法违规 as title.
        report.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { report.isFinishing }
        val r = synchronized(db) { db.reports.single { it.i("uid") == uid } }
        assertEquals(4, r.i("type"))
        assertEquals(a.i("activity_id"), r.i("wid"))
        assertEquals("违法违规", r.s("title"))
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyPutsTheActivityCodeOnTheClipboard() {
        val a = addActivity(1)
        val detail = openDetail(openDoing(), a)
        detail.findViewById<View>(R.id.iv_copy).performClick()
        // The clipboard is read as the application's system service right after the tap, with no
        // wait.
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(a.s("code"), clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    // ---- helpers

    private val db get() = Backend.server.store

    /** An activity of [owner], public, running until 2099, code = its id; [extra] overrides fields. */
    private fun addActivity(owner: Int, vararg extra: Pair<String, Any?>): JsonObject = synchronized(db) {
        // db.newId gives the activity_id, and code reuses it, which lets openDetail search by id.
        val id = db.newId()
        val a = db.obj("activity_id" to id, "uid" to owner, "title" to "挑战$id", "description" to "<p>规则$id</p>", "img" to "",
            "startime" to "2026-12-01 00:00", "endtime" to "2099-12-31 23:59", "isxz" to 1, "isjl" to 1, "isgk" to 2, "cyrs" to 0,
            "dkts" to 1, "cyje" to 0, "csjj" to 0, "code" to id, "status" to 2, "time" to db.now())
        // Each extra pair replaces the default under the same key, because JsonObject.add
        // overwrites an existing member.
        for ((k, v) in extra) a.add(k, db.tree(v))
        db.activities.add(a)
        a
    }

    /**
     * Writes a partake row straight into the store, with a fresh ua_id and the store's current
     * time.
     */
    private fun join(uid: Int, a: JsonObject) = synchronized(db) {
        db.partakes.add(db.obj("ua_id" to db.newId(), "activity_id" to a.i("activity_id"), "uid" to uid, "time" to db.now()))
    }

    /** A check-in of [uid] made [daysAgo] days ago (before the activity's end when it has ended); its record id. */
    private fun checkIn(uid: Int, a: JsonObject, content: String, daysAgo: Int): Int = synchronized(db) {
        // endtime is parsed in the JVM's default time zone and turned into epoch seconds.
        val end = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(a.s("endtime")).time / 1000
        // The time is now, or one hour before the end if that comes first, moved back by whole
        // days. For example, an end of 2020-01-20 12:00 with daysAgo 1 gives 2020-01-19 11:00.
        val time = minOf(db.now().toLong(), end - 3600) - daysAgo * 86400L
        val id = db.newId()
        // ua_id is 0, and likes starts as an empty array that the like tests add uids to and
        // remove them from.
        db.records.add(db.obj("record_id" to id, "activity_id" to a.i("activity_id"), "ua_id" to 0, "uid" to uid,
            "content" to content, "img" to "", "time" to time, "likes" to JsonArray()))
        id
    }

    /**
     * single fails the test if the id is missing or appears twice.
     */
    private fun record(id: Int): JsonObject = synchronized(db) { db.records.single { it.i("record_id") == id } }

    /** Main ▸ Home ▸ 挑战 (tv_challenge). */
    private fun openDoing(): DoingActivity {
        val main = startMain()
        // tv_challenge exists only once the main screen has set up its home fragment, so the wait
        // comes first.
        waitUntil { main.findViewById<View>(R.id.tv_challenge) != null }
        main.findViewById<View>(R.id.tv_challenge).performClick()
        return next(main, DoingActivity::class.java)
    }

    /** The activity list, logged in through the login-guarded 我发起的 button. */
    private fun openDoingAs(phone: String): DoingActivity {
        val doing = openDoing()
        // The tap matters only for the login it triggers. The returned list is the same instance,
        // now logged in.
        head(doing, R.id.tv_initiate).performClick()
        logIn(doing, phone)
        return doing
    }

    private fun head(doing: DoingActivity, id: Int): View {
        val list = doing.findViewById<View>(R.id.recyclerView)
        // The buttons live in the list's header, which exists only after the adapter has bound it.
        waitUntil { list.findViewById<View>(id) != null }
        return list.findViewById(id)
    }

    /** Searches the activity's code and taps its card. */
    private fun openDetail(doing: DoingActivity, a: JsonObject): DoingDetailActivity {
        val list = doing.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the code is typed, so the list narrows to the one activity whose title is awaited
        // next.
        doing.findViewById<EditText>(R.id.et_search).setText(a.s("code"))
        doing.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { rowWith(list, a.s("title")) != null }
        rowWith(list, a.s("title"))!!.performClick()
        val detail = next(doing, DoingDetailActivity::class.java)
        waitUntil { detail.text(R.id.tv_title) == a.s("title") }
        return detail
    }

    /** PublishDoingActivity with dates (start now, end a year later), [title] and a description filled in. */
    private fun openPublish(doing: DoingActivity, title: String?): PublishDoingActivity {
        head(doing, R.id.tv_publish).performClick()
        val publish = next(doing, PublishDoingActivity::class.java)
        // A null title skips the dates, title and description alike.
        if (title == null) return publish
        publish.findViewById<View>(R.id.tv_start_date).performClick()
        // The start wheel is confirmed as it opens, so it keeps its default.
        windowWith(R.id.wv_year).findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { true }
        publish.findViewById<View>(R.id.tv_end_date).performClick()
        val year = windowWith(R.id.wv_year).findViewById<WheelView>(R.id.wv_year)
        // selectedIndex is set directly instead of scrolling the wheel.
        year.selectedIndex = year.selectedIndex + 1
        windowWith(R.id.wv_year).findViewById<View>(R.id.tv_confirm).performClick()
        publish.findViewById<EditText>(R.id.et_title).setText(title)
        publish.findViewById<RichEditor>(R.id.re_content).html = "<p>每天读书$title</p>"
        return publish
    }

    /** PublishDoingActivity published with the incentive on (3 days, 5元 to join, 20元 bonus): the initial bonus's pay popup shows. */
    private fun publishWithBonus(phone: String, title: String): PublishDoingActivity {
        val publish = openPublish(openDoingAs(phone), title)
        // cb_doing_incite is switched on before the incentive fields below are filled.
        publish.findViewById<View>(R.id.cb_doing_incite).performClick()
        publish.findViewById<EditText>(R.id.et_sign_day_num).setText("3")
        publish.findViewById<EditText>(R.id.et_partake_money).setText("5")
        publish.findViewById<EditText>(R.id.et_init_bonus).setText("20")
        publish.findViewById<View>(R.id.btn_done).performClick()
        windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
        // runCatching turns a failed window lookup into false, so polling goes on until the pay
        // popup shows the initial-bonus label.
        waitUntil { runCatching { windowWith(R.id.tv_commit).findViewById<TextView>(R.id.tv_money_type).text == "初始奖金" }.getOrDefault(false) }
        return publish
    }

    /** Taps 打卡 on a joined activity: the check-in screen. */
    private fun checkInScreen(detail: DoingDetailActivity): SignInDoingActivity {
        // The button must already show a joined label; otherwise the tap would join or pay instead
        // of opening the check-in screen.
        assertTrue(detail.text(R.id.tv_sign_in) in listOf("打卡", "已打卡"))
        detail.findViewById<View>(R.id.tv_sign_in).performClick()
        // Robolectric only records the started intent, so the check-in screen is built from it and
        // taken through setup by hand.
        val started = shadowOf(detail).peekNextStartedActivityForResult().intent
        return org.robolectric.Robolectric.buildActivity(SignInDoingActivity::class.java, started).setup().get()
    }

    private fun viewOf(f: android.support.v4.app.Fragment): View {
        // A ViewPager fragment gets its view only once it is created, so the view is awaited.
        waitUntil { f.view != null }
        return f.view!!
    }

    /** A tap on [day] of the month the calendar shows. */
    private fun tapDay(cal: com.haibin.calendarview.CalendarView, year: Int, month: Int, day: Int) {
        // clear() drops the current time of day, so only the given year, month and day count.
        val c = java.util.Calendar.getInstance()
        c.clear()
        c.set(year, month - 1, 1)
        // The grid is taken as Sunday-first: the index is the first day's weekday offset plus the
        // day. For 2020-01-19 that is 3 + 18 = 21, which is row 3, column 0.
        val index = c.get(java.util.Calendar.DAY_OF_WEEK) - 1 + day - 1
        // These are the cell centres of a 7 by 6 grid spread over the whole calendar view.
        val x = (index % 7 + 0.5f) * cal.width / 7f
        val y = (index / 7 + 0.5f) * cal.height / 6f
        // Only an ACTION_UP event is dispatched at that point.
        cal.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Runs [block] with the user's own ranking row answered 300 ms after page 1 of the ranking (the order in which its
     * failure reached an ended list), and gives the ranking pages asked for meanwhile.
     */
    private fun rankingPagesAsked(block: () -> Unit): List<String> {
        // OkGo keeps its OkHttpClient in a private field, so reflection reads it and replaces it.
        val field = OkGo::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
        val client = field.get(OkGo.getInstance()) as OkHttpClient
        val pages = Collections.synchronizedList(ArrayList<String>())
        val firstPage = CountDownLatch(1)
        // The replacement client adds one interceptor. That interceptor runs on OkHttp's threads,
        // hence the synchronized list and the latch.
        field.set(OkGo.getInstance(), client.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            val path = request.url().encodedPath()
            // my_ranking waits for the first ranking page, up to five seconds, then 300 ms more.
            // The await's result is ignored, so after a timeout the request still goes ahead.
            if (path.endsWith("/challenge/my_ranking")) firstPage.await(5, TimeUnit.SECONDS).also { Thread.sleep(300) }
            chain.proceed(request).also {
                // Pages are recorded and the latch released only after the response, so my_ranking
                // proceeds after page 1 has come back.
                if (path.endsWith("/challenge/activity_ranking")) {
                    val form = request.body() as FormBody
                    // The page value is taken from the form body; a ranking request without a page
                    // field would throw here.
                    pages += form.value((0 until form.size()).first { form.name(it) == "page" })
                    firstPage.countDown()
                }
            }
        }.build())
        try {
            block()
        } finally {
            // The original client is put back even if block throws, so later tests use OkGo
            // unchanged.
            field.set(OkGo.getInstance(), client)
        }
        return pages
    }

    /** The list row showing [text]. */
    private fun rowWith(list: RecyclerView, text: String): View? =
        rows(list).firstOrNull { texts(it).contains(text) }
}
