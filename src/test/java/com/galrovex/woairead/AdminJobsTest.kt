/*
 * Exercises the admin screens reached from the Me page: dashboard totals, the points ranking, the
 * school query, feedback replies and the report page. Each test seeds its own users with newUser.
 * The one that logs in gets "auth" "1", and the ones that must appear in lists get school fields.
 * Expected figures mostly come from asking the stub server the same question through api() or
 * counting the store, so users added by other tests don't break the checks. Region filters go
 * through the popup wheel, confirmed on its first entries.
 */
package com.galrovex.woairead

import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galrovex.woairead.entity.AdminSelectDataBean
import com.galrovex.woairead.entity.FeedbackBean
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.ui.activity.other.AdminActivity
import com.galrovex.woairead.ui.activity.other.AdminIntegralListActivity
import com.galrovex.woairead.ui.activity.other.AdminSelectDataActivity
import com.galrovex.woairead.ui.activity.other.AdminSelectDataDetailActivity
import com.galrovex.woairead.ui.activity.other.FeedBackActivity
import com.galrovex.woairead.ui.activity.other.FeedBackDetailActivity
import com.galrovex.woairead.ui.activity.other.ReportDownloadActivity
import com.galrovex.woairead.ui.fragment.AdminIntegralListFragment
import com.galrovex.woairead.ui.fragment.FeedBackFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import com.galrovex.woairead.ui.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.list
import stubserver.s

@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {

    // ---- this file's own users and the screens as the user reaches them

    private fun openAdmin(phone: String): AdminActivity {
        // Logs in as phone; the admin entry on the Me page becomes visible only after the profile
        // answers, so the test waits for VISIBLE before tapping it.
        val main = loggedIn(phone)
        val me = main.fragments(UserFragment::class.java)[0].view!!
        waitUntil { me.findViewById<View>(R.id.ll_admin).visibility == View.VISIBLE }
        me.findViewById<View>(R.id.ll_admin).performClick()
        return next(main, AdminActivity::class.java)
    }

    /** Confirms the region popup as it opens: 北京市 - 北京市 - 东城区 (its first entries). */
    private fun confirmFirstRegion() {
        // The caller has already opened the popup; it is found as the last window holding wv_pro.
        val popup = windowWith(R.id.wv_pro)
        // Confirming before the area wheel has loaded would confirm an empty pick.
        waitUntil { popup.findViewById<WheelView>(R.id.wv_area).items.isNotEmpty() }
        popup.findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun dashboardShowsTotalsAndFiltersByRegion() {
        // The uid from the pair signs the api() calls as this admin; the phone is used to log in.
        val (admin, phone) = newUser("用户", "auth" to "1")
        // A second user at school 1 with 70 points, so the region-filtered totals include at least
        // one person.
        newUser("用户", *schoolFields(1), "points" to 70)
        val page = openAdmin(phone)
        // The same query the page makes, answered directly, supplies the expected totals.
        val all = api("/admin/index", admin).getAsJsonObject("data")
        waitUntil { page.text(R.id.tv_total_number) == all.s("countZR") }
        assertEquals(all.s("countZJ"), page.text(R.id.tv_total_integral))
        // On screen, today's new-user count carries a 人 suffix.
        assertEquals("${all.s("countJR")}人", page.text(R.id.tv_today_add_number))
        assertEquals(1, page.findViewById<ViewGroup>(R.id.linearLayout).childCount)

        page.findViewById<View>(R.id.ll_select_area).performClick()
        confirmFirstRegion()
        assertEquals("北京市-北京市-东城区", page.text(R.id.tv_select_area))
        // The region codes are those the page is expected to send for the picked entries; the
        // count must include the user seeded at school 1.
        val east = api("/admin/index", admin, "province" to "110000", "city" to "110100", "area" to "110101").getAsJsonObject("data")
        assertTrue(east.i("countZR") >= 1)
        // Picking a region reloads the dashboard, so wait until its total matches the filtered
        // answer.
        waitUntil { page.text(R.id.tv_total_number) == east.s("countZR") }
        assertEquals(east.s("countZJ"), page.text(R.id.tv_total_integral))
    }

    @Test
    fun onlyAdminsSeeTheEntryAndTheServerRefusesOthers() {
        // Without the auth field this user is expected to get no admin entry.
        val (uid, phone) = newUser("用户")
        val main = loggedIn(phone)
        val me = main.fragments(UserFragment::class.java)[0].view!!
        // Visibility is set when the profile answer arrives, so the test waits for GONE instead of
        // checking at once.
        waitUntil { me.findViewById<View>(R.id.ll_admin).visibility == View.GONE }
        // Hiding the entry is not enough: the server itself refuses the dashboard to this uid with
        // 没有管理权限.
        assertEquals("没有管理权限", api("/admin/index", uid).s("msg"))
    }

    @Test
    fun pointsRankingListsStudentsAndSchoolsAndFiltersByRegion() {
        val (_, phone) = newUser("用户", "auth" to "1")
        // With 99999 points this user should lead the ranking once it is filtered to its area.
        val (top, _) = newUser("东城学霸", *schoolFields(1), "points" to 99999)
        val admin = openAdmin(phone)
        admin.findViewById<View>(R.id.ll_integral).performClick()
        val ranking = next(admin, AdminIntegralListActivity::class.java)
        // Tab 0 lists students and tab 1 lists schools.
        val tabs = ranking.fragments(AdminIntegralListFragment::class.java)
        val people = tabs[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(people).isNotEmpty() }
        val points = data(people).map { (it as IntegralListBean).points.toInt() }
        // Points must arrive ordered high to low; comparing with sortedDescending also accepts
        // ties.
        assertEquals(points.sortedDescending(), points)
        val schools = tabs[1].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(schools).isNotEmpty() }
        // The row's texts serve as the failure message, so a failing run shows what the row held.
        assertTrue(texts(schools.row(0)).toString(), texts(schools.row(0)).contains("东城第一小学"))

        ranking.findViewById<View>(R.id.iv_more).performClick()
        confirmFirstRegion()
        // The old unfiltered rows stay until the answer lands, so wait until every item is in 东城区,
        // not merely until the list is non-empty.
        waitUntil { data(people).isNotEmpty() && data(people).all { (it as IntegralListBean).area == "东城区" } }
        assertEquals(top, (data(people)[0] as IntegralListBean).uid)
        // The top row shows the nickname (the name plus the uid), the points and "1".
        assertTrue(texts(people.row(0)).toString(), texts(people.row(0)).containsAll(listOf("东城学霸$top", "99999", "1")))
    }

    @Test
    fun schoolQueryNarrowsToOneSchoolAndListsItsUsers() {
        val (_, phone) = newUser("用户", "auth" to "1")
        val (asked, _) = newUser("查询用户", *schoolFields(1), "points" to 30)
        val admin = openAdmin(phone)
        admin.findViewById<View>(R.id.ll_total_number).performClick()
        val query = next(admin, AdminSelectDataActivity::class.java)
        val list = query.findViewById<RecyclerView>(R.id.recyclerView)
        // The school count label is read only after more than one school has loaded; it must equal
        // the adapter size.
        waitUntil { data(list).size > 1 }
        assertEquals("学校总数：${data(list).size}所", query.text(R.id.tv_school_total_num))

        query.findViewById<View>(R.id.ll_school).performClick()
        // The school picker is the last window holding a search field.
        val popup = windowWith(R.id.et_search)
        val schools = popup.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(schools).isNotEmpty() }
        popup.findViewById<EditText>(R.id.et_search).setText("东城")
        // Typing 东城 must filter the picker down to exactly one school.
        waitUntil { data(schools).size == 1 }
        schools.row(0).performClick()
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("东城第一小学", query.text(R.id.tv_school))
        query.findViewById<View>(R.id.btn_select).performClick()
        // After btn_select the list narrows to the chosen school.
        waitUntil { data(list).size == 1 }
        // The expected head count is taken from the store, because other tests may also have put
        // users in school 1.
        val users = synchronized(Backend.server.store) { Backend.server.store.users.count { it.i("school_id") == 1 } }
        assertEquals(1, (data(list)[0] as AdminSelectDataBean.School).school_id)
        // The row shows the head count as 人数：+ followed by the number.
        assertTrue(texts(list.row(0)).toString(), texts(list.row(0)).containsAll(listOf("东城第一小学", "人数：+$users")))

        list.row(0).performClick()
        val detail = next(query, AdminSelectDataDetailActivity::class.java)
        assertEquals("东城第一小学", detail.text(R.id.tv_title))
        // The detail header's count loads asynchronously.
        waitUntil { detail.text(R.id.tv_hint) == "用户人数：${users}人" }
        val rows = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // The queried user must appear among the detail rows, matched by nickname with uid.
        assertTrue((0 until data(rows).size).any { texts(rows.row(it)).contains("查询用户$asked") })
    }

    @Test
    fun adminRepliesToFeedbackAndMarksItResolved() {
        val (author, _) = newUser("反馈人")
        // The feedback is created through the API as its author, with code 1 checked as the
        // success answer; the uid in the content keeps it unique among other tests' feedback.
        assertEquals(1, api("/my/feedback_add", author, "content" to "书城打不开$author").i("code"))
        val (_, phone) = newUser("用户", "auth" to "1")
        val admin = openAdmin(phone)
        admin.findViewById<View>(R.id.ll_total_feedback).performClick()
        val feedback = next(admin, FeedBackActivity::class.java)
        val open = feedback.fragments(FeedBackFragment::class.java)[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(open).any { (it as FeedbackBean.Data).content == "书城打不开$author" } }
        // The adapter position is one past the data index, so the list holds one row ahead of its
        // items.
        val at = data(open).indexOfFirst { (it as FeedbackBean.Data).content == "书城打不开$author" } + 1
        // Unanswered feedback carries the 未回复 label.
        assertTrue(texts(open.row(at)).contains("未回复"))
        open.row(at).performClick()
        val detail = next(feedback, FeedBackDetailActivity::class.java)
        waitUntil { detail.text(R.id.tv_name) == "反馈人$author" }

        detail.findViewById<EditText>(R.id.et_content).setText("已修复，请重试")
        detail.findViewById<View>(R.id.tv_replay).performClick()
        // This is the store's own row, not a copy, so later reads see the server's changes.
        val stored = synchronized(Backend.server.store) { Backend.server.store.feedbacks.first { it.i("uid") == author } }
        // The reply must be stored under comment with issend 2.
        waitUntil { synchronized(Backend.server.store) { stored.list("comment").any { it.s("content") == "已修复，请重试" && it.i("issend") == 2 } } }
        detail.findViewById<View>(R.id.tv_resolve).performClick()
        // Resolve asks for confirmation in a popup; tv_done confirms it.
        windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { detail.text(R.id.tv_resolve) == "已解决" }
        // Once resolved, the stored feedback's status must be 2.
        assertEquals(2, stored.i("status"))
    }

    @Test
    fun reportDownloadCopiesTheLink() {
        val (admin, phone) = newUser("用户", "auth" to "1")
        val page = openAdmin(phone)
        page.findViewById<View>(R.id.ll_report_download).performClick()
        val report = next(page, ReportDownloadActivity::class.java)
        // The report page shows the admin's uid as the user name.
        assertEquals("用户名：$admin", report.text(R.id.tv_user_id))
        report.findViewById<View>(R.id.tv_login_url_copy).performClick()
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard must hold exactly the address the page offers, followed by the 复制成功 toast.
        assertEquals("http://t.cn/EfE59ct", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
