package com.galrovex.woairead

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.entity.AdminSelectDataBean
import com.galrovex.woairead.entity.FeedbackBean
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.ui.activity.MainActivity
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
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.Req
import stubserver.StubServer
import stubserver.i
import stubserver.list
import stubserver.s

@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {

    // ---- this file's own users and the screens as the user reaches them

    /** A user of this test's own; returns uid and phone. */
    private fun newUser(auth: String = "0", school: Int = 0, points: Int = 0, name: String = ""): Pair<Int, String> {
        val db = Backend.server.store
        synchronized(db) {
            val uid = db.newId()
            val phone = "167" + (uid * 7919L + System.nanoTime() % 1000).toString().padStart(8, '0').takeLast(8)
            val s = db.schools.firstOrNull { it.i("school_id") == school }
            val names = s?.let { stubserver.regionNames(db, it.s("acode")) }
            val u = db.obj("uid" to uid, "mobile" to phone, "password" to "123456", "nickname" to name.ifEmpty { "用户$uid" },
                "username" to name.ifEmpty { "用户$uid" }, "auth" to auth, "school_id" to school, "school" to (s?.s("school_name") ?: ""),
                "province" to (names?.first ?: ""), "city" to (names?.second ?: ""), "area" to (names?.third ?: ""), "points" to points)
            db.fillUser(u)
            db.users.add(u)
            return uid to phone
        }
    }

    /** The server's answer (data) to a call made as [uid]. */
    private fun api(path: String, uid: Int, vararg p: Pair<String, String>): JsonObject {
        val params = mapOf("time" to "1", "sign" to StubServer.md5("1" + StubServer.SIGN_SALT), "uid" to "$uid") + p
        return Backend.server.answer(Req(path, params, emptyMap(), ""))
    }

    private fun loggedIn(phone: String): MainActivity {
        val main = startMain()
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        logIn(main, phone)
        return main
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> Activity.fragments(cls: Class<T>): List<T> =
        (this as FragmentActivity).supportFragmentManager.fragments.filter { cls.isInstance(it) } as List<T>

    private fun openAdmin(phone: String): AdminActivity {
        val main = loggedIn(phone)
        val me = main.fragments(UserFragment::class.java)[0].view!!
        waitUntil { me.findViewById<View>(R.id.ll_admin).visibility == View.VISIBLE }
        me.findViewById<View>(R.id.ll_admin).performClick()
        return next(main, AdminActivity::class.java)
    }

    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(v)
        return out
    }

    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Confirms the region popup as it opens: 北京市 - 北京市 - 东城区 (its first entries). */
    private fun confirmFirstRegion() {
        val popup = windowWith(R.id.wv_pro)
        waitUntil { popup.findViewById<WheelView>(R.id.wv_area).items.isNotEmpty() }
        popup.findViewById<View>(R.id.tv_confirm).performClick()
    }

    // ---- L1 .. L6

    @Test
    fun l1DashboardShowsTotalsAndFiltersByRegion() {
        val (admin, phone) = newUser(auth = "1")
        newUser(school = 1, points = 70)
        val page = openAdmin(phone)
        val all = api("/admin/index", admin).getAsJsonObject("data")
        waitUntil { text(page, R.id.tv_total_number) == all.s("countZR") }
        assertEquals(all.s("countZJ"), text(page, R.id.tv_total_integral))
        assertEquals("${all.s("countJR")}人", text(page, R.id.tv_today_add_number))
        assertEquals(1, page.findViewById<ViewGroup>(R.id.linearLayout).childCount)

        page.findViewById<View>(R.id.ll_select_area).performClick()
        confirmFirstRegion()
        assertEquals("北京市-北京市-东城区", text(page, R.id.tv_select_area))
        val east = api("/admin/index", admin, "province" to "110000", "city" to "110100", "area" to "110101").getAsJsonObject("data")
        assertTrue(east.i("countZR") >= 1)
        waitUntil { text(page, R.id.tv_total_number) == east.s("countZR") }
        assertEquals(east.s("countZJ"), text(page, R.id.tv_total_integral))
    }

    @Test
    fun l1OnlyAdminsSeeTheEntryAndTheServerRefusesOthers() {
        val (uid, phone) = newUser()
        val main = loggedIn(phone)
        val me = main.fragments(UserFragment::class.java)[0].view!!
        waitUntil { me.findViewById<View>(R.id.ll_admin).visibility == View.GONE }
        assertEquals("没有管理权限", api("/admin/index", uid).s("msg"))
    }

    @Test
    fun l2PointsRankingListsStudentsAndSchoolsAndFiltersByRegion() {
        val (_, phone) = newUser(auth = "1")
        val (top, _) = newUser(school = 1, points = 99999, name = "东城学霸")
        val admin = openAdmin(phone)
        admin.findViewById<View>(R.id.ll_integral).performClick()
        val ranking = next(admin, AdminIntegralListActivity::class.java)
        val tabs = ranking.fragments(AdminIntegralListFragment::class.java)
        val people = tabs[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(people).isNotEmpty() }
        val points = data(people).map { (it as IntegralListBean).points.toInt() }
        assertEquals(points.sortedDescending(), points)
        val schools = tabs[1].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(schools).isNotEmpty() }
        assertTrue(texts(schools.row(0)).toString(), texts(schools.row(0)).contains("东城第一小学"))

        ranking.findViewById<View>(R.id.iv_more).performClick()
        confirmFirstRegion()
        waitUntil { data(people).isNotEmpty() && data(people).all { (it as IntegralListBean).area == "东城区" } }
        assertEquals(top, (data(people)[0] as IntegralListBean).uid)
        assertTrue(texts(people.row(0)).toString(), texts(people.row(0)).containsAll(listOf("东城学霸", "99999", "1")))
    }

    @Test
    fun l3SchoolQueryNarrowsToOneSchoolAndL4ListsItsUsers() {
        val (_, phone) = newUser(auth = "1")
        newUser(school = 1, points = 30, name = "查询用户")
        val admin = openAdmin(phone)
        admin.findViewById<View>(R.id.ll_total_number).performClick()
        val query = next(admin, AdminSelectDataActivity::class.java)
        val list = query.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(list).size > 1 }

        query.findViewById<View>(R.id.ll_school).performClick()
        val popup = windowWith(R.id.et_search)
        val schools = popup.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(schools).isNotEmpty() }
        popup.findViewById<EditText>(R.id.et_search).setText("东城")
        waitUntil { data(schools).size == 1 }
        schools.row(0).performClick()
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("东城第一小学", text(query, R.id.tv_school))
        query.findViewById<View>(R.id.btn_select).performClick()
        waitUntil { data(list).size == 1 }
        val users = synchronized(Backend.server.store) { Backend.server.store.users.count { it.i("school_id") == 1 } }
        assertEquals(1, (data(list)[0] as AdminSelectDataBean.School).school_id)
        assertTrue(texts(list.row(0)).toString(), texts(list.row(0)).containsAll(listOf("东城第一小学", "人数：+$users")))

        list.row(0).performClick()
        val detail = next(query, AdminSelectDataDetailActivity::class.java)
        assertEquals("东城第一小学", text(detail, R.id.tv_title))
        waitUntil { text(detail, R.id.tv_hint) == "用户人数：${users}人" }
        val rows = detail.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue((0 until data(rows).size).any { texts(rows.row(it)).contains("查询用户") })
    }

    @Test
    fun l5AdminRepliesToFeedbackAndMarksItResolved() {
        val (author, _) = newUser(name = "反馈人")
        assertEquals(1, api("/my/feedback_add", author, "content" to "书城打不开$author").i("code"))
        val (_, phone) = newUser(auth = "1")
        val admin = openAdmin(phone)
        admin.findViewById<View>(R.id.ll_total_feedback).performClick()
        val feedback = next(admin, FeedBackActivity::class.java)
        val open = feedback.fragments(FeedBackFragment::class.java)[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(open).any { (it as FeedbackBean.Data).content == "书城打不开$author" } }
        val at = data(open).indexOfFirst { (it as FeedbackBean.Data).content == "书城打不开$author" } + 1
        assertTrue(texts(open.row(at)).contains("未回复"))
        open.row(at).performClick()
        val detail = next(feedback, FeedBackDetailActivity::class.java)
        waitUntil { text(detail, R.id.tv_name) == "反馈人" }

        detail.findViewById<EditText>(R.id.et_content).setText("已修复，请重试")
        detail.findViewById<View>(R.id.tv_replay).performClick()
        val stored = synchronized(Backend.server.store) { Backend.server.store.feedbacks.first { it.i("uid") == author } }
        waitUntil { synchronized(Backend.server.store) { stored.list("comment").any { it.s("content") == "已修复，请重试" && it.i("issend") == 2 } } }
        detail.findViewById<View>(R.id.tv_resolve).performClick()
        windowWith(R.id.tv_done).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { text(detail, R.id.tv_resolve) == "已解决" }
        assertEquals(2, stored.i("status"))
    }

    @Test
    fun l6ReportDownloadCopiesTheLink() {
        val (admin, phone) = newUser(auth = "1")
        val page = openAdmin(phone)
        page.findViewById<View>(R.id.ll_report_download).performClick()
        val report = next(page, ReportDownloadActivity::class.java)
        assertEquals("用户名：$admin", text(report, R.id.tv_user_id))
        report.findViewById<View>(R.id.tv_login_url_copy).performClick()
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://t.cn/EfE59ct", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
