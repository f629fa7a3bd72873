/*
 * Drives the Me tab and the pages reached from it through the real activities: a user's home page,
 * follows and fans, collections, points, gold, medals and settings. Each test seeds the store
 * behind Backend.server, either by running a route handler through call() or by editing its JSON
 * objects under the store's lock. It then opens a screen the way a user would, taps views, and
 * waits for the texts that should appear. Assertions read the views and also copies of store
 * objects. Every test registers its own users with generated phones so tests can share one store.
 * After each test the HTTP dispatcher is drained and the main looper idled.
 */
package com.galrovex.woairead

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.lzy.okgo.OkGo
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.EditText
import android.widget.TextView
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.book.BookCommentDetailActivity
import com.galrovex.woairead.ui.activity.other.SettingActivity
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.galrovex.woairead.ui.activity.user.FollowOrFansListActivity
import com.galrovex.woairead.ui.activity.user.MyCollectActivity
import com.galrovex.woairead.ui.activity.user.MyGoldOrIntegralActivity
import com.galrovex.woairead.ui.activity.user.MyMedalActivity
import com.galrovex.woairead.ui.activity.user.PersonalSignatureActivity
import com.galrovex.woairead.ui.activity.user.UserCentreActivity
import com.galrovex.woairead.ui.activity.user.UserDoingActivity
import com.galrovex.woairead.ui.activity.user.UserIssueActivity
import com.galrovex.woairead.ui.activity.user.UserReadListActivity
import com.galrovex.woairead.ui.fragment.UserCenterCommentFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import com.galrovex.woairead.ui.view.WheelView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Msg
import stubserver.Req
import stubserver.Routes
import stubserver.i
import stubserver.s
import java.io.File
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import android.view.WindowManagerGlobal

/**
 * Most tests build their own users, but activitiesHePublished reads uid 1, whose activities other
 * tests also add to.
 */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {

    /** Lets this test's requests answer while its activities still live, so none lands in the next test. */
    @After
    fun letRequestsFinish() {
        // Both counters come from the OkHttpClient that OkGo sends through: calls still running
        // and calls waiting for a thread. The wait ends only when both are zero.
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        waitUntil { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
        // Idling afterwards runs whatever the finished calls posted to the main thread, while this
        // test's activities still exist.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ---------------------------------------------------------------- the Me tab

    @Test
    fun meTabShowsMyNameAndNoAdminEntry() {
        val u = newUser("读书郎")
        // openMe returns the main activity and the Me fragment; only the fragment is needed here.
        val me = openMe(u).second
        assertEquals("读书郎", me.text(R.id.tv_user_name))
        // ll_admin is the admin entry, and a freshly registered account is expected to have it
        // hidden.
        assertEquals(View.GONE, me.view!!.findViewById<View>(R.id.ll_admin).visibility)
    }

    @Test
    fun adminSeesTheAdminEntry() {
        // Unlike the other tests this one logs in with a fixed phone instead of a newUser account,
        // and expects that account to have admin rights.
        val main = startMain()
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        logIn(main, "13800000001")
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        val me = userFragment(main)
        // The entry is hidden until the profile answer arrives, so visibility is the condition
        // waited for rather than asserted at once.
        waitUntil { me.view!!.findViewById<View>(R.id.ll_admin).visibility == View.VISIBLE }
    }

    @Test
    fun contactServiceDialsTheServiceNumber() {
        val (main, me) = openMe(newUser("打电话"))
        me.click(R.id.ll_contact_server)
        // peekNextStartedActivity leaves the intent queued, so the wait can check it repeatedly.
        // nextStartedActivity below then takes it to read its data.
        waitUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_DIAL }
        assertEquals("tel:400-000-0000", shadowOf(main).nextStartedActivity.data.toString())
    }

    // ---------------------------------------------------------------- a user's home page

    @Test
    fun myOwnHomePageHasNoFollowButton() {
        val u = newUser("看自己")
        val (main, me) = openMe(u)
        me.click(R.id.ll_user_info)
        val centre = next(main, UserCentreActivity::class.java)
        waitUntil { centre.text(R.id.tv_user_name) == "看自己" }
        // On one's own page the follow button is hidden rather than labelled.
        assertEquals(View.GONE, centre.findViewById<View>(R.id.tv_follow_user).visibility)
    }

    @Test
    fun followAndUnfollowFromAFansHomePage() {
        val a = newUser("被关注者")
        val b = newUser("粉丝甲")
        // The follow route takes the follower as uid and the followed user as guid. Here b follows
        // a, so b is listed among a's fans.
        call("/systems/follow", b.uid, "guid" to a.uid.toString())
        val (main, me) = openMe(a)
        me.click(R.id.tv_fans)
        val fans = next(main, FollowOrFansListActivity::class.java)
        row("粉丝甲").performClick()
        val centre = next(fans, UserCentreActivity::class.java)
        // The label starts as "+ 关注" because a does not follow b yet.
        waitUntil { centre.text(R.id.tv_follow_user) == "+ 关注" }
        centre.findViewById<View>(R.id.tv_follow_user).performClick()
        waitUntil { centre.text(R.id.tv_follow_user) == "已关注" }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        // following(x, y) is true when x follows y; a has just followed b from b's page.
        assertTrue(following(a.uid, b.uid))
        centre.findViewById<View>(R.id.tv_follow_user).performClick()
        waitUntil { centre.text(R.id.tv_follow_user) == "+ 关注" }
        assertFalse(following(a.uid, b.uid))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real text, so a long signature takes its real room
    fun aSignatureLeavesTheCountsAboveTheTabs() {
        val u = newUser("有签名")
        // remarks is the signature. Repeating a six-character phrase five times gives 30
        // characters, enough to wrap onto several lines in the header.
        synchronized(Backend.server.store) { Backend.server.store.user(u.uid)!!.addProperty("remarks", "读书使人进步".repeat(5)) }
        val centre = centreOf(u)
        val header = centre.findViewById<View>(R.id.ll_user_info)
        // Measuring at the header's current width with unbounded height yields the height its
        // content needs, which can exceed the height it was laid out with.
        header.measure(View.MeasureSpec.makeMeasureSpec(header.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // The tab indicator must start no higher than the header's bottom at full height; the
        // message reports both heights when it does not.
        assertTrue("header needs ${header.measuredHeight}, has ${header.height}", centre.findViewById<View>(R.id.magicIndicator).top >= header.top + header.measuredHeight)
    }

    @Test
    fun hisReadingRecordsListTheBooksAndOpenOne() {
        val b = newUser("朗读者")
        // goods 102 is the book whose row title is tapped below; post() otherwise defaults to 101.
        post(b.uid, "clock", "读完第一回", goods = 102)
        val centre = centreOf(b)
        val book = row("西游记（少儿版）")
        book.performClick()
        val list = next(centre, UserReadListActivity::class.java)
        waitUntil { visibleTexts().any { it.contains("读完第一回") } }
        list.finish()
    }

    @Test
    fun hisPostsOfTheChosenDay() {
        val b = newUser("打卡者")
        // Calendar counts months from 0, so month 2 is March. Dividing by 1000 gives seconds, the
        // unit post() stores.
        val march5 = Calendar.getInstance().apply { set(2025, 2, 5, 12, 0, 0) }.timeInMillis / 1000
        post(b.uid, "clock", "三月五日的打卡", time = march5.toInt())
        // This post takes the current time, so it belongs to the day the comment tab opens on.
        post(b.uid, "clock", "今天的打卡")
        val centre = centreOf(b)
        tab(centre, "评论")
        waitUntil { visibleTexts().contains("今天的打卡") }
        // single() fails the test if the tab has not created exactly one comment fragment.
        val fragment = centre.supportFragmentManager.fragments.filterIsInstance<UserCenterCommentFragment>().single()
        // the user taps 5 March on the calendar
        fragment.onSelectedDayChange(CalendarView(centre), 2025, 2, 5)
        waitUntil { visibleTexts().contains("三月五日的打卡") }
    }

    @Test
    fun andHisBookReviewsAndReflections() {
        val b = newUser("写书评的")
        // sbookreview and lbookreview posts are expected to show as 短评 and 长评, each row prefixed
        // with "内容：".
        post(b.uid, "sbookreview", "丑小鸭真勇敢", goods = 103)
        post(b.uid, "lbookreview", "取经路上的成长", goods = 102)
        post(b.uid, "reflection", "坚持就是胜利")
        val centre = centreOf(b)
        tab(centre, "书评")
        waitUntil { visibleTexts().contains("内容：丑小鸭真勇敢") }
        assertTrue(texts(row("内容：丑小鸭真勇敢")).contains("类型：短评"))
        val long = row("内容：取经路上的成长")
        assertTrue(texts(long).contains("类型：长评"))
        long.performClick()
        // The detail page opens on top of the home page, and tab() then searches all windows for a
        // visible "读后感" title.
        next(centre, BookCommentDetailActivity::class.java)
        tab(centre, "读后感")
        waitUntil { visibleTexts().contains("内容：坚持就是胜利") }
    }

    @Test
    fun hisQuestions() {
        val b = newUser("提问者")
        // The question is added by running the route as b, so it counts as b's own question.
        call("/questions/question_add", b.uid, "title" to "怎样读好一本书？", "description" to "<p>请教</p>", "topic" to "1")
        val centre = centreOf(b)
        tab(centre, "更多")
        centre.findViewById<View>(R.id.ll_question).performClick()
        next(centre, UserIssueActivity::class.java)
        waitUntil { visibleTexts().any { it.contains("怎样读好一本书？") } }
    }

    @Test
    fun activitiesHePublished() {
        // Only the uid matters here, because centreOf logs in as a fresh visitor; the empty phone
        // is never used.
        val centre = centreOf(User(1, ""))
        tab(centre, "更多")
        centre.findViewById<View>(R.id.ll_publish_doing).performClick()
        next(centre, UserDoingActivity::class.java)
        // Other tests publish activities as uid 1 too: the first row is the newest.
        val newest = synchronized(Backend.server.store) { Backend.server.store.activities.filter { it.i("uid") == 1 }.maxBy { it.i("time") }.s("title") }
        waitUntil { visibleTexts().any { it.contains(newest) } }
    }

    // ---------------------------------------------------------------- follows, fans, collect

    @Test
    fun unfollowFromMyFollowsAfterConfirming() {
        val a = newUser("关注人")
        val b = newUser("被关注乙")
        // a follows b, so b's row appears in a's follow list.
        call("/systems/follow", a.uid, "guid" to b.uid.toString())
        val (main, me) = openMe(a)
        me.click(R.id.tv_follow)
        next(main, FollowOrFansListActivity::class.java)
        val r = row("被关注乙")
        assertEquals("已关注", r.findViewById<TextView>(R.id.tv_follow).text.toString())
        r.findViewById<View>(R.id.ll_follow).performClick()
        // Tapping the follow button on a followed row opens a confirmation window whose text names
        // the user; tv_done in that window confirms.
        assertTrue(windowWith(R.id.tv_content).findViewById<TextView>(R.id.tv_content).text.contains("被关注乙"))
        windowWith(R.id.tv_content).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { !following(a.uid, b.uid) }
        // The row switches back to "+ 关注" once the server has dropped the follow.
        waitUntil { row("被关注乙").findViewById<TextView>(R.id.tv_follow).text.toString() == "+ 关注" }
    }

    @Test
    fun followBackAFanBecomesMutual() {
        val a = newUser("回关者")
        val b = newUser("粉丝乙")
        call("/systems/follow", b.uid, "guid" to a.uid.toString())
        val (main, me) = openMe(a)
        me.click(R.id.tv_fans)
        next(main, FollowOrFansListActivity::class.java)
        row("粉丝乙").findViewById<View>(R.id.ll_follow).performClick()
        // b already follows a, so after a follows back the row is expected to read "互相关注".
        waitUntil { row("粉丝乙").findViewById<TextView>(R.id.tv_follow).text.toString() == "互相关注" }
        assertTrue(following(b.uid, a.uid))
    }

    @Test
    fun noFollowsShowsTheServersNoDataMessage() {
        val (main, me) = openMe(newUser("没关注"))
        me.click(R.id.tv_follow)
        next(main, FollowOrFansListActivity::class.java)
        // The list is empty, and the toast text shown is the message the server sends for an empty
        // result.
        waitUntil { ShadowToast.getTextOfLatestToast() == "暂无数据" }
    }

    @Test
    fun myCollectedAnswers() {
        val a = newUser("收藏者")
        val db = Backend.server.store
        // Adding the uid to the collects array of answer 1 makes that answer one of the user's
        // collected answers. Its question title is what the wait below looks for.
        synchronized(db) { db.answers.first { it.i("answer_id") == 1 }.getAsJsonArray("collects").add(a.uid) }
        val (main, me) = openMe(a)
        me.click(R.id.tv_collect)
        next(main, MyCollectActivity::class.java)
        waitUntil { visibleTexts().any { it.contains("怎样才能提高阅读速度？") } }
    }

    // ---------------------------------------------------------------- points, gold, medals

    @Test
    fun myPointsWithTheirHistoryAndHowToEarnThem() {
        val a = newUser("攒积分")
        val db = Backend.server.store
        // The last argument is the text shown on the history row, which the wait below looks for.
        synchronized(db) { db.addPoints(a.uid, 5, "clock", "打卡") }
        val (main, me) = openMe(a)
        me.click(R.id.ll_my_integral)
        val points = next(main, MyGoldOrIntegralActivity::class.java)
        waitUntil { visibleTexts().contains("打卡") }
        // The total is the sum of the user's points, here the single +5 entry.
        assertTrue(points.text(R.id.tv_total_gold).startsWith("5"))
        assertTrue(visibleTexts().any { it.startsWith("+5") })
        points.findViewById<View>(R.id.tv_integral_hint).performClick()
        val text = next(points, TextActivity::class.java)
        assertEquals("积分获取方式", text.text(R.id.tv_title))
        // html is null until the page content loads, so the comparison is with true.
        waitUntil { text.findViewById<RichEditor>(R.id.re_content).html?.contains("获取积分") == true }
    }

    @Test
    fun myGoldShowsSpendingAsMinus() {
        val a = newUser("花金币")
        val db = Backend.server.store
        synchronized(db) {
            // 10 earned minus 3 spent leaves a total of 7, and the spending row is expected to
            // show -3.
            db.addGold(a.uid, 10, "sign")
            db.addGold(a.uid, -3, "buy")
        }
        val (main, me) = openMe(a)
        me.click(R.id.ll_my_gold)
        val gold = next(main, MyGoldOrIntegralActivity::class.java)
        waitUntil { visibleTexts().contains("兑换") }
        assertTrue(gold.text(R.id.tv_total_gold).startsWith("7"))
        assertTrue(visibleTexts().any { it.startsWith("-3") })
        // The hint link belongs only to the points page; the gold page hides it.
        assertEquals(View.GONE, gold.findViewById<View>(R.id.tv_integral_hint).visibility)
    }

    @Test
    fun myMedals() {
        val a = newUser("勋章")
        synchronized(Backend.server.store) { Backend.server.store.addPoints(a.uid, 5, "clock", "打卡") }
        val (main, me) = openMe(a)
        me.click(R.id.ll_medal)
        val medals = next(main, MyMedalActivity::class.java)
        waitUntil { visibleTexts().containsAll(listOf("阅读新星", "阅读达人", "阅读大师")) }
        // 5 points earn 阅读新星 (coin 5) only: its picture in colour, the others grey (the URL each picture is loaded from)
        val shown = rows(medals.findViewById(R.id.recyclerView)).map { r ->
            val request = r.findViewById<View>(R.id.iv).tag
            // The image view's tag holds a load request, and its private model field is read by
            // reflection. The text after the last slash is the picture's file name.
            request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request).toString().substringAfterLast('/')
        }
        // With 5 points only the first medal is earned, so the list order gives one colour picture
        // followed by two grey ones.
        assertEquals(listOf("medal1.png", "medal2_gray.png", "medal3_gray.png"), shown)
    }

    // ---------------------------------------------------------------- settings

    @Test
    fun changeAvatarUploadsThePickedPicture() {
        val a = newUser("换头像")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_user_img).performClick()
        // nextStartedActivityForResult takes the picker intent so its result can be fed back.
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // This hands back a picture URI as if the user had picked it, which starts the upload.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(pictureUri("face.png")))
        waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }
        val face = userOf(a).s("face")
        // The stored face path doubles as the assertion message, so a failure shows what was
        // saved.
        assertTrue(face, face.startsWith("/uploads/img/face/"))
        // files is keyed by the uploaded path, so a hit means the picture's bytes reached the
        // server.
        assertTrue(Backend.server.store.files.containsKey(face))
    }

    @Test
    fun changeNickname() {
        val a = newUser("旧昵称")
        val settings = openSettings(a)
        assertEquals("旧昵称", settings.text(R.id.tv_nick_name))
        settings.findViewById<View>(R.id.ll_change_nick_name).performClick()
        // windowWith finds the popup window that holds the given view id, separate from the
        // activity's own window.
        val popup = windowWith(R.id.et_content)
        popup.findViewById<EditText>(R.id.et_content).setText("新昵称")
        popup.findViewById<View>(R.id.btn_done).performClick()
        waitUntil { userOf(a).s("nickname") == "新昵称" }
        assertEquals("新昵称", settings.text(R.id.tv_nick_name))
    }

    @Test
    fun emptyNicknameIsRefusedBeforeSending() {
        val a = newUser("空昵称")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_change_nick_name).performClick()
        // Nothing was typed, so the refusal comes before any request. That is why the toast is
        // asserted without waiting and the stored name stays the same.
        windowWith(R.id.et_content).findViewById<View>(R.id.btn_done).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertEquals("空昵称", userOf(a).s("nickname"))
    }

    @Test
    fun setSex() {
        val a = newUser("选性别")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_sex).performClick()
        val popup = windowWith(R.id.wv)
        // Wheel index 1 is expected to become sex 2 and show "女". Index 2 in the next test becomes
        // 3, "未知".
        popup.findViewById<WheelView>(R.id.wv).selectedIndex = 1
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { userOf(a).i("sex") == 2 }
        assertEquals("女", settings.text(R.id.tv_sex))
    }

    @Test
    fun unknownSexIsAccepted() {
        val a = newUser("性别未知")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_sex).performClick()
        val popup = windowWith(R.id.wv)
        popup.findViewById<WheelView>(R.id.wv).selectedIndex = 2
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }
        assertEquals(3, userOf(a).i("sex"))
        assertEquals("未知", settings.text(R.id.tv_sex))
    }

    @Test
    fun setIdCardNumber() {
        val a = newUser("改身份证")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_id_card).performClick()
        val popup = windowWith(R.id.et_content)
        popup.findViewById<EditText>(R.id.et_content).setText("110101200001011234")
        popup.findViewById<View>(R.id.btn_done).performClick()
        // The row updates once the server accepts the number, and the store must then hold the
        // same digits.
        waitUntil { settings.text(R.id.tv_id_card) == "110101200001011234" }
        assertEquals("110101200001011234", userOf(a).s("idcard"))
    }

    @Test
    fun setSchoolThroughProvinceCityAreaSchool() {
        val a = newUser("选学校")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_school).performClick()
        // Each tapped row opens the next level: province, city, area, then school.
        row("江苏省").performClick()
        row("南京市").performClick()
        row("鼓楼区").performClick()
        row("鼓楼中学").performClick()
        windowWith(R.id.rv_second).findViewById<View>(R.id.tv_done).performClick()
        // school_id 5 is the id the store gives that school. The four names must all be saved
        // alongside it.
        waitUntil { userOf(a).i("school_id") == 5 }
        val u = userOf(a)
        assertEquals(listOf("江苏省", "南京市", "鼓楼区", "鼓楼中学"), listOf(u.s("province"), u.s("city"), u.s("area"), u.s("school")))
        assertEquals("鼓楼中学", settings.text(R.id.tv_school))
    }

    @Test
    fun doneWithOnlyAProvinceIsRefusedByTheServer() {
        val a = newUser("只选省")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_school).performClick()
        row("北京市").performClick()
        // Only a province is chosen, so the server answers with a "请选择学校" toast and the stored
        // school stays empty.
        windowWith(R.id.rv_second).findViewById<View>(R.id.tv_done).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请选择学校" }
        assertEquals("", userOf(a).s("school"))
    }

    @Test
    fun setTeachingSubject() {
        val a = newUser("选科目")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_school_course).performClick()
        val popup = windowWith(R.id.wv)
        // The subjects come from the server, so the wheel is filled only after three items have
        // arrived. Index 1 is expected to become subject 2, "数学".
        waitUntil { popup.findViewById<WheelView>(R.id.wv).items.size == 3 }
        popup.findViewById<WheelView>(R.id.wv).selectedIndex = 1
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { userOf(a).i("subject") == 2 }
        assertEquals("数学", settings.text(R.id.tv_school_course))
    }

    @Test
    fun editPersonalSignature() {
        val a = newUser("写签名")
        val settings = openSettings(a)
        settings.findViewById<View>(R.id.ll_personal_signature).performClick()
        val sign = next(settings, PersonalSignatureActivity::class.java)
        sign.findViewById<EditText>(R.id.et_content).setText("读书使人进步")
        // Six characters have been typed, so the counter reads 6 out of the 30 allowed.
        assertEquals("6/30", sign.text(R.id.tv_num))
        sign.findViewById<View>(R.id.btn_save).performClick()
        // The page finishes itself after a successful save, and only then is the store checked.
        waitUntil { sign.isFinishing }
        assertEquals("读书使人进步", userOf(a).s("remarks"))
    }

    @Test
    fun clearCache() {
        val settings = openSettings(newUser("清缓存"))
        // Any file in cacheDir must be gone after clearing, and the toast is shown at once,
        // without waiting.
        val junk = File(settings.cacheDir, "junk.tmp").apply { writeText("x") }
        settings.findViewById<View>(R.id.ll_clear_cache).performClick()
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast())
        assertFalse(junk.exists())
    }

    @Test
    fun userGuideAndAboutUsPages() {
        val settings = openSettings(newUser("看指南"))
        settings.findViewById<View>(R.id.ll_user_guide).performClick()
        val guide = next(settings, TextActivity::class.java)
        assertEquals("用户指南", guide.text(R.id.tv_title))
        // The guide page hides tv, while the about page shows a version line.
        assertEquals(View.GONE, guide.findViewById<View>(R.id.tv).visibility)
        waitUntil { guide.findViewById<RichEditor>(R.id.re_content).html?.contains("使用指南") == true }
        settings.findViewById<View>(R.id.ll_about_me).performClick()
        val about = next(settings, TextActivity::class.java)
        assertEquals("关于我们", about.text(R.id.tv_title))
        assertTrue(visibleTexts().contains("版本号：2.0.8"))
        waitUntil { about.findViewById<RichEditor>(R.id.re_content).html?.contains("阅读打卡") == true }
    }

    // ---------------------------------------------------------------- helpers

    private class User(val uid: Int, val phone: String)

    /**
     * The route handler runs directly, without HTTP. Because the right side of + wins, uid always
     * comes from the argument even if p also names one.
     */
    private fun call(path: String, uid: Int, vararg p: Pair<String, String>): Any? {
        val db = Backend.server.store
        val params = p.toMap() + ("uid" to uid.toString())
        /**
         * Paths are matched exactly, letter case included, and !! fails at once on a path that is
         * not registered.
         */
        return synchronized(db) { Routes.table[path]!!(db, Req(path, params, emptyMap(), "127.0.0.1")) }
    }

    /** A user of our own, registered on the server as the register screen does. */
    private fun newUser(name: String): User {
        // This expression is evaluated only for its side effect; its value is discarded.
        Backend.server
        // seq counts across the whole class, so two calls in the same microsecond still get
        // different numbers.
        val n = seq.incrementAndGet()
        // The microsecond clock plus n, taken modulo 10^8 and zero-padded to eight digits, gives
        // an 11-digit phone. A value of 4321 gives 13600004321.
        val phone = "136" + "%08d".format((System.nanoTime() / 1000 + n) % 100_000_000)
        // uid 0 because nobody is logged in yet. Type "1" is also the suffix of the key under
        // which the code is read back.
        call("/Systems/send_code", 0, "mobile" to phone, "type" to "1")
        val code = synchronized(Backend.server.store) { Backend.server.store.codes["$phone|1"]!! }
        // The register handler is expected to return a Msg whose data is the new uid; any other
        // shape fails with a cast error.
        val uid = (call("/Systems/register", 0, "mobile" to phone, "code" to code, "password" to "123456",
            "username" to name, "idcard" to "ID$phone", "agree" to "2") as Msg).data as Int
        return User(uid, phone)
    }

    /**
     * The copy is taken under the lock, so the caller can read it freely while the server keeps
     * writing to the original.
     */
    private fun userOf(u: User): JsonObject = synchronized(Backend.server.store) { Backend.server.store.user(u.uid)!!.deepCopy() }

    private fun following(uid: Int, guid: Int) = synchronized(Backend.server.store) { Backend.server.store.isFollowing(uid, guid) }

    /**
     * goods defaults to 101 and time to the current second. Each post gets a fresh id from the
     * store.
     */
    private fun post(uid: Int, type: String, content: String, goods: Int = 101, time: Int = (System.currentTimeMillis() / 1000).toInt()) {
        val db = Backend.server.store
        synchronized(db) {
            db.dynamics.add(db.obj("dynamic_id" to db.newId(), "uid" to uid, "goods_id" to goods, "type" to type, "title" to content,
                "content" to content, "score" to 5, "is_amr" to 0, "sound_time" to 0, "page1" to 1, "page" to "1-1",
                "time" to time, "likes" to JsonArray()))
        }
    }

    /**
     * single() fails if the main activity holds no Me fragment or more than one.
     */
    private fun userFragment(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single()

    /** Start, tap the Me tab, log in, tap it again: the Me page with the profile loaded. */
    private fun openMe(u: User): Pair<MainActivity, UserFragment> {
        val main = startMain()
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        logIn(main, u.phone)
        main.findViewById<View>(R.id.ll_tab_user).performClick()
        val me = userFragment(main)
        // The user name is empty until the profile answer arrives, so a non-empty name marks the
        // page as loaded.
        waitUntil { me.text(R.id.tv_user_name).isNotEmpty() }
        return main to me
    }

    private fun openSettings(u: User): SettingActivity {
        val (main, me) = openMe(u)
        me.click(R.id.iv_setting)
        // Settings is ready once the nickname has loaded, as on the Me page.
        return next(main, SettingActivity::class.java).also { waitUntil { it.text(R.id.tv_nick_name).isNotEmpty() } }
    }

    /** [whose] home page, reached as a follower does: Me ▸ my follows ▸ their row. */
    private fun centreOf(whose: User): UserCentreActivity {
        // A fresh visitor follows whose, so whose shows up in the visitor's follow list.
        val a = newUser("访客")
        call("/systems/follow", a.uid, "guid" to whose.uid.toString())
        val name = synchronized(Backend.server.store) { Backend.server.store.user(whose.uid)!!.s("nickname") }
        val (main, me) = openMe(a)
        me.click(R.id.tv_follow)
        val follows = next(main, FollowOrFansListActivity::class.java)
        // The follow list loads over the network, so requests have to settle before its row is
        // looked up.
        networkSettled()
        row(name).performClick()
        val centre = next(follows, UserCentreActivity::class.java)
        waitUntil { centre.text(R.id.tv_user_name) == name }
        return centre
    }

    private fun tab(centre: Activity, title: String) {
        // !! fails when no visible TextView shows the title. Idling afterwards lets the tab switch
        // and its first layout run.
        textView(title)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun textView(text: String): TextView? {
        var found: TextView? = null
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped, so titles on hidden pages never match.
            if (v.visibility != View.VISIBLE) return
            // found is overwritten on each match, so the last match in window order wins.
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        WindowManagerGlobal.getInstance().windowViews.forEach { walk(it) }
        return found
    }

    private fun UserFragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()
    private fun UserFragment.click(id: Int) = view!!.findViewById<View>(id).performClick()

    companion object {
        // A single counter for the whole class, which keeps generated phones apart even within one
        // microsecond.
        private val seq = AtomicInteger()
    }
}
