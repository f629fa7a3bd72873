/*
 * Runs the feedback and report screens end to end under Robolectric, against a stub server whose
 * in-memory store the tests both seed and inspect. Each test makes a fresh user with `newUser`,
 * places server-side data through `api` calls or the `feedback` helper, and then drives the real
 * activities by clicking views. It follows the screens with `next`, and uses `waitUntil` for
 * anything that finishes only after a network round trip. Results are checked twice: on screen,
 * through adapter data and row texts, and in `Backend.server.store`, which is read only while
 * holding its lock.
 */
package com.galrovex.woairead

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.galrovex.woairead.entity.FeedbackBean
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.ui.activity.other.AddFeedBackActivity
import com.galrovex.woairead.ui.activity.other.FeedBackActivity
import com.galrovex.woairead.ui.activity.other.FeedBackDetailActivity
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.fragment.FeedBackFragment
import com.galrovex.woairead.ui.fragment.HomeDynamicFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.s

@RunWith(RobolectricTestRunner::class)
class FeedbackJobsTest {

    // ---- this file's own users and the screens as the user reaches them

    /** A feedback of [uid]'s own, sent on the server; returns its id. */
    private fun feedback(uid: Int, content: String): Int {
        // Sends the feedback through the app's own route as [uid], so the server builds the stored
        // record exactly as it would for a real submission.
        api("/my/feedback_add", uid, "content" to content)
        // `last` picks the newest entry for this uid, so two feedbacks in a row each return their
        // own id. It throws if the add left no entry for the uid.
        return synchronized(Backend.server.store) { Backend.server.store.feedbacks.last { it.i("uid") == uid }.i("id") }
    }

    /**
     * Reaches the feedback screen the way a user does: log in, then tap the feedback entry on the
     * user tab. Because of this, every test also covers the navigation.
     */
    private fun openFeedback(phone: String): Pair<FeedBackActivity, List<RecyclerView>> {
        val main = loggedIn(phone)
        main.fragments(UserFragment::class.java)[0].view!!.findViewById<View>(R.id.ll_feed_back).performClick()
        val page = next(main, FeedBackActivity::class.java)
        // The lists keep the order in which the activity holds its `FeedBackFragment`s. The tests
        // treat index 0 as the unresolved list and index 1 as the resolved one.
        return page to page.fragments(FeedBackFragment::class.java).map { it.view!!.findViewById<RecyclerView>(R.id.recyclerView) }
    }

    @Test
    fun myFeedbackIsSplitIntoOpenAndResolved() {
        val (uid, phone) = newUser("反馈")
        feedback(uid, "希望增加夜间模式")
        val done = feedback(uid, "登录很慢")
        // Only the second feedback is resolved, acting as user 1 on the admin route, so each list
        // should end up with exactly one entry.
        api("/admin/feedback_ok", 1, "id" to "$done")
        val (_, lists) = openFeedback(phone)
        // Both lists load separately, so the test waits for both before any assertion. Checking
        // only one could race the other.
        waitUntil { data(lists[0]).isNotEmpty() && data(lists[1]).isNotEmpty() }
        assertEquals(listOf("希望增加夜间模式"), data(lists[0]).map { (it as FeedbackBean.Data).content })
        assertEquals(listOf("登录很慢"), data(lists[1]).map { (it as FeedbackBean.Data).content })
        // Row 0 of each list is a count header, and feedback rows start at row 1. With one entry
        // per list, both headers read 1.
        assertEquals("未解决：1条", texts(lists[0].row(0)).first())
        assertEquals("已解决：1条", texts(lists[1].row(0)).first())
        assertTrue(texts(lists[0].row(1)).contains("希望增加夜间模式"))
    }

    @Test
    fun sendFeedbackRefusesBlankAndRefreshesTheList() {
        val (uid, phone) = newUser("反馈")
        val (page, lists) = openFeedback(phone)
        page.findViewById<View>(R.id.iv_more).performClick()
        val add = next(page, AddFeedBackActivity::class.java)
        // Submitting with the field empty must show the prompt toast and stay on the page. The
        // later `single()` check in the store confirms that this tap sent nothing.
        add.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.et_content).setText("书架排序不对")
        add.findViewById<View>(R.id.btn_submit).performClick()
        // The add screen finishing is the sign that the server accepted the submission. The store
        // is read only after that point.
        waitUntil { add.isFinishing }
        assertEquals("书架排序不对", synchronized(Backend.server.store) { Backend.server.store.feedbacks.single { it.i("uid") == uid }.s("content") })
        // The unresolved list on the page below must refresh by itself once the add screen closes,
        // with no manual reload.
        waitUntil { data(lists[0]).map { (it as FeedbackBean.Data).content } == listOf("书架排序不对") }
    }

    @Test
    fun threadShowsRepliesAndTakesMyMessage() {
        val (uid, phone) = newUser("反馈")
        val id = feedback(uid, "朗读无法上传")
        // The admin reply is stored before the page opens, so the thread shows it on first load.
        api("/admin/feedback_comment", 1, "id" to "$id", "content" to "请更新到最新版本")
        val (page, lists) = openFeedback(phone)
        waitUntil { data(lists[0]).isNotEmpty() }
        lists[0].row(1).performClick()
        val detail = next(page, FeedBackDetailActivity::class.java)
        val thread = detail.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(thread).isNotEmpty() }
        // `endsWith` allows for any label the detail page puts before the content.
        assertTrue(detail.text(R.id.tv_content).endsWith("朗读无法上传"))
        // The row texts are passed as the failure message so that a mismatch shows what was
        // actually displayed.
        assertTrue(texts(thread.row(0)).toString(), texts(thread.row(0)).contains("管理员："))
        detail.findViewById<EditText>(R.id.et_content).setText("更新后可以了")
        detail.findViewById<View>(R.id.btn_submit).performClick()
        // The thread grows from one message to two once the reply round trip ends. Row 1 is
        // therefore the message just sent.
        waitUntil { data(thread).size == 2 }
        assertTrue(texts(thread.row(1)).contains("我："))
        assertTrue(texts(thread.row(1)).any { it.trim() == "更新后可以了" })
        // After a successful send, the input field must be empty again.
        assertEquals("", detail.text(R.id.et_content))
    }

    @Test
    fun resolvedThreadTakesNoMoreMessages() {
        val (uid, phone) = newUser("反馈")
        val id = feedback(uid, "闪退")
        // The feedback is resolved before the user opens it, so the detail page loads in its
        // closed state.
        api("/admin/feedback_ok", 1, "id" to "$id")
        val (page, lists) = openFeedback(phone)
        waitUntil { data(lists[1]).isNotEmpty() }
        lists[1].row(1).performClick()
        val detail = next(page, FeedBackDetailActivity::class.java)
        // `tv_resolve` changes only after the detail has loaded. The visibility checks below are
        // meaningful only from then on.
        waitUntil { detail.text(R.id.tv_resolve) == "已解决" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.et_content).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_submit).visibility)
    }

    @Test
    fun reportAPostWithReasonsAndText() {
        val (uid, phone) = newUser("反馈")
        val main = loggedIn(phone)
        main.findViewById<View>(R.id.ll_tab_home).performClick()
        // Each feed tab is a `HomeDynamicFragment` inside the home fragment's child manager. Their
        // lists are gathered in that order.
        val tabs = main.fragments(com.galrovex.woairead.ui.fragment.HomeFragment::class.java)[0].childFragmentManager.fragments
            .filterIsInstance<HomeDynamicFragment>().map { it.view!!.findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { tabs.any { data(it).isNotEmpty() } }
        // The test uses whichever tab loaded posts first, since only one of them may have data for
        // a fresh user.
        val feed = tabs.first { data(it).isNotEmpty() }
        // The post's id is captured from the adapter before opening it, so the stored report can
        // be matched to it later.
        val opened = (data(feed)[0] as com.galrovex.woairead.entity.DynamicBean).dynamic_id
        feed.row(0).performClick()
        val post = next(main, DynamicDetailActivity::class.java)
        post.findViewById<View>(R.id.iv_more).performClick()
        val report = next(post, ReportActivity::class.java)
        val first = report.findViewById<RecyclerView>(R.id.rv_first)
        val second = report.findViewById<RecyclerView>(R.id.rv_second)
        waitUntil { data(first).size == 3 }
        assertEquals(listOf("违法违规", "不友善", "垃圾广告"), (0 until 3).map { texts(first.row(it)).first() })
        // Choosing a first-level reason swaps the second list's contents. Picking row 2 and then
        // row 1 shows that the list follows the latest choice.
        first.row(2).performClick()
        assertEquals(listOf("商业推广", "刷屏灌水"), (0 until 2).map { texts(second.row(it)).first() })
        first.row(1).performClick()
        assertEquals(listOf("人身攻击", "辱骂"), (0 until 2).map { texts(second.row(it)).first() })
        second.row(1).performClick()
        report.findViewById<EditText>(R.id.et_content).setText("评论区骂人")
        report.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { report.isFinishing }
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
        val stored = synchronized(Backend.server.store) { Backend.server.store.reports.single { it.i("uid") == uid } }
        // The stored report keeps the first-level choice as `title` and the second-level one as
        // `titles`. `type` is the string "6", and `content` holds the free text.
        assertEquals(listOf("不友善", "辱骂", "6", "评论区骂人"), listOf("title", "titles", "type", "content").map { stored.s(it) })
        assertEquals(opened, stored.i("wid"))
    }
}
