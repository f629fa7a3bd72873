/*
 * Drives the custom reading plan from the Me tab the way a user would, against an in-process
 * server whose store the tests read directly. Each test creates its own user, optionally with a
 * default address, and reaches a screen through the chain of activities. It then asserts both the
 * UI text and the rows the server recorded. Helpers build the path Me ▸ plan log ▸ plan screen or
 * book list, so tests that need a past plan first create one on the server. Any access to the
 * shared store happens inside `synchronized` on it.
 */
package com.galrovex.woairead

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.galrovex.woairead.entity.DevelopReadingBookBean
import com.galrovex.woairead.entity.DevelopReadingOrderBean
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingAnswerActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingAnswerLogActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingBookListActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingBuyBookActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingPlanActivity
import com.galrovex.woairead.ui.activity.user.OrderListActivity
import com.galrovex.woairead.ui.fragment.DevelopReadingOrderListFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.s
import java.time.Duration

/**
 * Robolectric runs the activities on the JVM main looper, so time-based UI delays only pass when
 * the looper is advanced explicitly, as `later` does.
 */
@RunWith(RobolectricTestRunner::class)
class PlanJobsTest {

    // ---- this file's own users and the screens as the user reaches them

    /** A user of this file's own (optionally with a default address); returns uid and phone. */
    private fun newUser(address: Boolean = false): Pair<Int, String> {
        // The nickname 读者 is what `me` later waits for, combined with the uid.
        val (uid, phone) = com.galrovex.woairead.newUser("读者")
        val db = Backend.server.store
        // The store is shared with the server, so the address row is added under its monitor.
        // `is_default` "1" is what lets the buy screen fill in consignee 王五 without the user
        // choosing an address.
        if (address) synchronized(db) {
            db.addresses.add(db.obj("address_id" to db.newId(), "uid" to uid, "consignee" to "王五", "mobile" to "13933334444",
                "province" to "江苏省", "city" to "南京市", "district" to "玄武区", "address" to "长江路2号", "is_default" to "1"))
        }
        return uid to phone
    }

    /** Logged in, on the Me tab with the profile loaded. */
    private fun me(phone: String, uid: Int): Pair<MainActivity, View> {
        val main = loggedIn(phone)
        val me = main.fragments(UserFragment::class.java)[0].view!!
        // Waiting for this user's own name, rather than any non-empty text, ensures the profile
        // request for this uid has finished before a test taps anything on the tab.
        waitUntil { me.findViewById<TextView>(R.id.tv_user_name).text == "读者$uid" }
        return main to me
    }

    /**
     * Advances the main looper's clock by `ms`, so posted delayed work runs, such as the pause
     * before the next question appears after an option is picked.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A plan of [uid]'s own, answered on the server; returns its id. */
    private fun answeredPlan(uid: Int): String = api("/exam/complete", uid, "answer" to "1|A,2|C").s("data")

    private fun openBookList(phone: String, uid: Int): DevelopReadingBookListActivity {
        // A plan must exist first, otherwise the log shows no rows and `row(0)` below has nothing
        // to tap.
        answeredPlan(uid)
        val (main, me) = me(phone, uid)
        me.findViewById<View>(R.id.ll_develop_plan).performClick()
        val log = next(main, DevelopReadingAnswerLogActivity::class.java)
        val rows = log.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(rows).isNotEmpty() }
        rows.row(0).performClick()
        val books = next(log, DevelopReadingBookListActivity::class.java)
        waitUntil { data(books.findViewById(R.id.recyclerView)).isNotEmpty() }
        // The returned activity already has its recommendations loaded, so callers can index rows
        // straight away.
        return books
    }

    /** Me ▸ 定制阅读计划 ▸ 重新答题 ▸ start tapped; the plan screen that starts the questions. */
    private fun startedPlan(phone: String, uid: Int): DevelopReadingPlanActivity {
        val (main, me) = me(phone, uid)
        me.findViewById<View>(R.id.ll_develop_plan).performClick()
        val log = next(main, DevelopReadingAnswerLogActivity::class.java)
        log.findViewById<View>(R.id.tv_more).performClick()
        val plan = next(log, DevelopReadingPlanActivity::class.java)
        plan.findViewById<View>(R.id.btn_start).performClick()
        return plan
    }

    @Test
    fun startAPlanAnswerTheQuestionsAndGetBooks() {
        val (uid, phone) = newUser()
        val (main, me) = me(phone, uid)
        me.findViewById<View>(R.id.ll_develop_plan).performClick()
        val log = next(main, DevelopReadingAnswerLogActivity::class.java)
        // A fresh user has no past plans, so the log reports 暂无数据 and offers only 重新答题.
        waitUntil { ShadowToast.getTextOfLatestToast() == "暂无数据" }
        assertEquals("重新答题", log.text(R.id.tv_more))
        log.findViewById<View>(R.id.tv_more).performClick()
        val plan = next(log, DevelopReadingPlanActivity::class.java)
        plan.findViewById<View>(R.id.btn_start).performClick()
        val answer = next(plan, DevelopReadingAnswerActivity::class.java)
        waitUntil { answer.text(R.id.tv_answer_content) == "1. 你平时每天阅读多长时间？" }
        val options = answer.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 1 is option B, so tapping it records 1|B.
        assertTrue(texts(options.row(1)).containsAll(listOf("B", "15-30分钟")))
        options.row(1).performClick()
        later(500)
        assertEquals("2. 你喜欢哪类书？", answer.text(R.id.tv_answer_content))
        // On the last question the next button reads 完成, so the next pick finishes the quiz
        // instead of advancing.
        assertEquals("完成", answer.text(R.id.btn_next))
        options.row(2).performClick()
        later(500)
        waitUntil { answer.isFinishing }
        val stored = synchronized(Backend.server.store) { Backend.server.store.examLogs.last { it.i("uid") == uid } }
        // Row 1 then row 2 produce B for question 1 and C for question 2, which is exactly what
        // the server stored.
        assertEquals("1|B,2|C", stored.s("answer"))
        val books = next(answer, DevelopReadingBookListActivity::class.java)
        val list = books.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(list).isNotEmpty() }
        // The first row carries the explanatory heading along with the first book.
        assertTrue(texts(list.row(0)).toString(), texts(list.row(0)).contains("根据你的答题结果，推荐以下书目"))
        assertEquals(listOf("西游记（少儿版）", "安徒生童话"), data(list).map { (it as DevelopReadingBookBean.Data).goods_name })
    }

    @Test
    fun nextNeedsAnAnswerAndPreviousGoesBack() {
        val (uid, phone) = newUser()
        val plan = startedPlan(phone, uid)
        val answer = next(plan, DevelopReadingAnswerActivity::class.java)
        waitUntil { answer.text(R.id.tv_answer_content).startsWith("1.") }
        // Without a picked option, Next does nothing and question 1 stays on screen.
        answer.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("1. 你平时每天阅读多长时间？", answer.text(R.id.tv_answer_content))
        answer.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        later(500)
        // After a pick and the 500 ms pause the quiz is on question 2, where Previous is shown; on
        // question 1 it is hidden.
        assertEquals(View.VISIBLE, answer.findViewById<View>(R.id.btn_previous).visibility)
        answer.findViewById<View>(R.id.btn_previous).performClick()
        assertEquals("1. 你平时每天阅读多长时间？", answer.text(R.id.tv_answer_content))
        assertEquals(View.GONE, answer.findViewById<View>(R.id.btn_previous).visibility)
        // Going back must not submit anything, so no exam log exists for this user.
        assertTrue(synchronized(Backend.server.store) { Backend.server.store.examLogs.none { it.i("uid") == uid } })
    }

    @Test
    fun nextBeforeTheQuestionsArriveAndDoneDuringThePicksDelayAreTakenOnce() {
        val (uid, phone) = newUser()
        val plan = startedPlan(phone, uid)
        // Building the activity and tapping Next while holding the store's monitor keeps that tap
        // ahead of any server work that also locks the store.
        val answer = synchronized(Backend.server.store) { // the questions are still on their way
            Robolectric.buildActivity(DevelopReadingAnswerActivity::class.java, shadowOf(plan).nextStartedActivity).setup().get()
                .also { it.findViewById<View>(R.id.btn_next).performClick() }
        }
        waitUntil { answer.text(R.id.tv_answer_content) == "1. 你平时每天阅读多长时间？" }
        val options = answer.findViewById<RecyclerView>(R.id.recyclerView)
        options.row(1).performClick()
        later(500)
        options.row(2).performClick()
        // Tapping Next right after the last pick, before the 500 ms pause ends, gives a second
        // chance to finish; the count below proves only one submission reaches the server.
        answer.findViewById<View>(R.id.btn_next).performClick()
        later(500)
        // Lets any outstanding requests finish, so a duplicate submission would already be stored
        // before counting.
        networkSettled()
        assertEquals(1, synchronized(Backend.server.store) { Backend.server.store.examLogs.count { it.i("uid") == uid } })
    }

    @Test
    fun pastPlansAreListedAndOpenTheirBooks() {
        val (uid, phone) = newUser()
        val books = openBookList(phone, uid)
        val list = books.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, data(list).size)
        assertTrue(texts(list.row(1)).contains("西游记（少儿版）"))
        books.findViewById<View>(R.id.tv_buy).performClick()
        // Buying with nothing checked is refused with a toast and opens no screen.
        assertEquals("请选择书籍", ShadowToast.getTextOfLatestToast())
        list.row(1).findViewById<View>(R.id.iv_check).performClick()
        assertEquals("1", books.text(R.id.tv_select_num))
        list.row(1).performClick()
        val detail = next(books, com.galrovex.woairead.ui.activity.home.store.CommodityDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_commodity_name).text == "西游记（少儿版）" }
        // A book opened from a plan shows its reading plan section, which a plain store detail
        // might not.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_read_plan).visibility)
        assertEquals("￥6.00", detail.text(R.id.tv_price))
    }

    @Test
    fun buySelectedBooksGoesToThePayStandIn() {
        val (uid, phone) = newUser(address = true)
        val books = openBookList(phone, uid)
        val list = books.findViewById<RecyclerView>(R.id.recyclerView)
        list.row(1).findViewById<View>(R.id.iv_check).performClick()
        books.findViewById<View>(R.id.tv_buy).performClick()
        val buy = next(books, DevelopReadingBuyBookActivity::class.java)
        waitUntil { buy.text(R.id.tv_name) == "王五" }
        // With one book checked the total starts at 14.00, and after the add control on the first
        // row it reads 12.00. The server order below records that same 12.00.
        assertEquals("14.00", buy.text(R.id.tv_total_price))
        buy.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.iv_add).performClick()
        assertEquals("12.00", buy.text(R.id.tv_total_price))
        assertEquals("包邮", buy.text(R.id.tv_postage))
        buy.findViewById<View>(R.id.btn_buy).performClick()
        windowWith(R.id.ll_wechat).findViewById<View>(R.id.btn_ok).performClick()
        // the WeChat Pay stand-in answers "cancelled"; the order waits unpaid on the server
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付取消" }
        val order = synchronized(Backend.server.store) { Backend.server.store.orders.single { it.i("uid") == uid } }
        assertEquals("12.00", order.s("amount"))
        assertEquals("微信支付", order.s("payment"))
        // The cancelled payment leaves a single order for this user with status 1, the value
        // asserted for an unpaid order.
        assertEquals(1, order.i("status"))
    }

    @Test
    fun buyingWithoutAddressAsksForOne() {
        val (uid, phone) = newUser()
        val books = openBookList(phone, uid)
        books.findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById<View>(R.id.iv_check).performClick()
        books.findViewById<View>(R.id.tv_buy).performClick()
        val buy = next(books, DevelopReadingBuyBookActivity::class.java)
        // The address request must have answered before the add-address prompt's visibility means
        // anything.
        networkSettled()
        assertEquals(View.VISIBLE, buy.findViewById<View>(R.id.tv_add_address).visibility)
        buy.findViewById<View>(R.id.btn_buy).performClick()
        assertEquals("请添加地址", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun planOrdersShowUnderTheirTab() {
        val (uid, phone) = newUser(address = true)
        val plan = answeredPlan(uid)
        val address = synchronized(Backend.server.store) { Backend.server.store.addresses.first { it.i("uid") == uid }.i("address_id") }
        // The order is placed straight through the API so the list has something to show. The
        // failure message carries the whole reply.
        val paid = api("/exam/pay", uid, "goods_id" to "103", "wid" to plan, "number" to "2", "address_id" to "$address", "pay_type" to "支付宝支付")
        // A code of 1 is what the test treats as a successful placement.
        assertEquals(paid.toString(), 1, paid.i("code"))
        val (main, me) = me(phone, uid)
        me.findViewById<View>(R.id.tv_order).performClick()
        val orders = next(main, OrderListActivity::class.java)
        // Setting the pager's page directly does what a swipe would do; page 2 is the 定制计划 tab.
        orders.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem = 2  // the user swipes to 定制计划
        // The tab's fragment is created lazily, so its view may not exist until after the page
        // change.
        waitUntil { orders.fragments(DevelopReadingOrderListFragment::class.java).any { it.view != null } }
        val list = orders.fragments(DevelopReadingOrderListFragment::class.java)[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(list).isNotEmpty() }
        val order = data(list)[0] as DevelopReadingOrderBean
        assertEquals("14.00", order.price)
        // The row must show the order number, the payment method chosen in the API call and the
        // same price as the bean.
        assertTrue(texts(list.row(0)).toString(), texts(list.row(0)).containsAll(listOf("订单号：${order.order_id}", "支付宝支付", "14.00")))
    }
}
