/*
 * Robolectric tests for the home screen: the banner, the feed tabs and load-more, likes, comments
 * and replies, voice posts, the post detail with edit and report, the micro-video page, the book
 * pickers, recording and publishing a read-aloud, text and voice check-ins with sharing, and the
 * points ranking with its region filter. Each test seeds users, posts, comments and point logs
 * directly into the stub server's store, then drives the UI by clicks. Many waits poll views
 * because the lists fill after network replies. Assertions cover views, toasts, started intents
 * and the rows and points the server stored. SocialApi.testShareDone is static and is reset in
 * finally.
 */
package com.galrovex.woairead

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.ui.activity.home.IntegralListActivity
import com.galrovex.woairead.ui.activity.home.MinuteReadAloudActivity
import com.galrovex.woairead.ui.activity.home.SignInActivity
import com.galrovex.woairead.ui.activity.home.SignInResultActivity
import com.galrovex.woairead.ui.activity.home.SignInShareActivity
import com.galrovex.woairead.ui.activity.home.SimpleBookListActivity
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.activity.other.WebActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import com.galrovex.woairead.ui.activity.user.UserCentreActivity
import com.galrovex.woairead.ui.fragment.HomeDynamicFragment
import com.galrovex.woairead.ui.fragment.HomeFragment
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.utils.Constant
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zh.sdk.login.SocialApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.Store
import stubserver.i
import stubserver.ids
import stubserver.list
import stubserver.s
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    // ---------------------------------------------------------------- banner

    @Test
    fun bannerAutoPlaysAndOpensItsLink() {
        // One banner with a link is added to the store's home banners. The block is synchronized
        // because the server reads the store on its own threads.
        synchronized(store) {
            store.banners.getAsJsonArray("home").add(store.obj("img" to "/static/banner_d1.png", "url" to "http://news.example/d1"))
        }
        val main = startMain()
        // The banner view's first child is its ViewPager.
        val pager = (home(main).view!!.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        // The pager's adapter fills only after the banner request returns, so at least three pages
        // are awaited.
        waitUntil { (pager.adapter?.count ?: 0) >= 3 }
        val last = pager.adapter!!.count - 1
        // Six seconds of main-looper time let auto-play move the pager from item 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, pager.currentItem)

        // The last page is expected to hold the banner added above; it is set directly instead of
        // swiped to.
        pager.currentItem = last
        idle()
        // The pager keeps only nearby pages as children, so slideAt picks the child whose layout
        // position matches.
        slideAt(pager, last).performClick()
        val web = next(main, WebActivity::class.java)
        assertEquals("http://news.example/d1", web.intent.getStringExtra(Constant.DATA))
    }

    @Test
    fun bannerWithoutUrlOpensNothing() {
        val main = startMain()
        val pager = (home(main).view!!.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        waitUntil { (pager.adapter?.count ?: 0) >= 1 }
        slideAt(pager, 0).performClick()
        // The first slide has no url, so tapping it records no started activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    // ---------------------------------------------------------------- feed

    @Test
    fun feedOpensOnLatestAndSchoolTabNeedsLogin() {
        // author and reader share school 6, so the author's post should reach the reader's school
        // tab.
        val author = newUser(school = 6)
        val mine = newPost(author, "姑苏小学的同学今天读完了丑小鸭这一章，很有收获。")
        val reader = newUser(school = 6)
        val main = startMain()
        val pager = home(main).view!!.findViewById<ViewPager>(R.id.viewPager)
        // The feed opens on tab 1, the latest posts.
        assertEquals(1, pager.currentItem)
        row(feedList(main, 1), mine)

        // Logged out, tapping the school tab only starts the login, and the pager stays on tab 1.
        clickText(home(main).view!!, "我的学校")
        assertEquals(1, pager.currentItem)
        // logIn completes the login that tap started.
        logIn(main, reader.second)
        waitUntil { texts(feedList(main, 0)).contains(mine) }
        // This other post text must not appear in the school tab of school 6.
        assertFalse(texts(feedList(main, 0)).contains("今天读了小蝌蚪找妈妈，小蝌蚪真勇敢！"))
        // Once logged in, the same tap moves the pager to tab 0.
        clickText(home(main).view!!, "我的学校")
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun loadingMoreToTheLastPageListsEachPostOnce() {
        val author = newUser()
        // Eleven fresh posts sit on top of the feed, so reaching its end takes load-more requests.
        repeat(11) { newPost(author, "读后感$it-${author.first}") }
        val main = startMain()
        val list = feedList(main, 1)
        // Waiting for the last post made means the first page has arrived.
        row(list, "读后感10-${author.first}")
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Each poll scrolls to the bottom, which can trigger the next load, until the adapter
        // reports the end state.
        waitUntil {
            list.scrollToPosition(adapter.itemCount - 1)
            adapter.loadMoreView.loadMoreStatus == LoadMoreView.STATUS_END
        }
        // Requests still in flight finish before the data is read.
        networkSettled()
        val ids = data(list).map { (it as DynamicBean).dynamic_id }
        // A page loaded twice would repeat dynamic_ids, so the list must equal its distinct form.
        assertEquals(ids.distinct(), ids)
    }

    // ---------------------------------------------------------------- like

    @Test
    fun likeAFeedPostTogglesCountAndServer() {
        val author = newUser()
        val post = newPost(author, "喜欢这本书的插图和故事，推荐大家一起读。")
        val me = newUser()
        // startMainLoggedIn logs in before any feed action.
        val main = startMainLoggedIn(me)
        val item = row(feedList(main, 1), post)
        item.findViewById<View>(R.id.ll_like).performClick()
        // The counter in this row view turns to 1 once the server accepts the like, and the store
        // then holds the viewer's uid in likes.
        waitUntil { item.findViewById<TextView>(R.id.tv_like).text == "1" }
        assertTrue(dynamicByContent(post).ids("likes").any { it.asInt == me.first })

        // The row is looked up anew for the second tap and its check, so a rebound row is still
        // found.
        row(feedList(main, 1), post).findViewById<View>(R.id.ll_like).performClick()
        waitUntil { row(feedList(main, 1), post).findViewById<TextView>(R.id.tv_like).text == "0" }
        assertEquals(0, dynamicByContent(post).ids("likes").size())
    }

    // ---------------------------------------------------------------- comment

    @Test
    fun commentOnAFeedPost() {
        val author = newUser()
        val post = newPost(author, "读到小鸭子变成天鹅的时候，我特别感动。")
        val me = newUser()
        val main = startMainLoggedIn(me)
        row(feedList(main, 1), post).findViewById<View>(R.id.ll_comment).performClick()
        // idle lets the comment popup open before windowWith looks for it.
        idle()
        val popup = windowWith(R.id.et_comment)
        popup.findViewById<EditText>(R.id.et_comment).setText("我也很喜欢这一段")
        popup.findViewById<View>(R.id.btn_done).performClick()
        // The feed row's comment count updates after the server stores the comment.
        waitUntil { row(feedList(main, 1), post).findViewById<TextView>(R.id.tv_comment).text == "1" }
        assertTrue(store.comments.any { it.i("dynamic_id") == dynamicByContent(post).i("dynamic_id") && it.s("content") == "我也很喜欢这一段" && it.i("uid") == me.first })
    }

    @Test
    fun emptyCommentIsRefusedAndLoggedOutOpensLogin() {
        val author = newUser()
        val post = newPost(author, "今天和爸爸妈妈一起读书，度过了快乐的周末。")
        val main = startMain()
        row(feedList(main, 1), post).findViewById<View>(R.id.ll_comment).performClick()
        // Logged out, the comment tap starts LoginActivity instead of the popup.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val me = newUser()
        // mainOpenLogin taps the read-aloud entry, which starts the login that logIn then
        // completes.
        logIn(mainOpenLogin(main), me.second)
        networkSettled() // the screens reload after the login
        row(feedList(main, 1), post).findViewById<View>(R.id.ll_comment).performClick()
        idle()
        // btn_done on an empty field is refused on the device with a toast, and no comment is
        // stored.
        windowWith(R.id.et_comment).findViewById<View>(R.id.btn_done).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(store.comments.none { it.i("dynamic_id") == dynamicByContent(post).i("dynamic_id") })
    }

    // ---------------------------------------------------------------- voice / author / report / edit

    @Test
    fun playAVoicePostInline() {
        val author = newUser()
        // The fresh id makes the audio path unique to this test.
        val url = "/uploads/audio/d5-${store.newId()}.amr"
        newPost(author, url, type = "read", amr = 1, seconds = 12)
        // Registers a 12000 ms duration for the exact source, BASE_URL plus the path, so the
        // shadow player can play this post's 12 s of audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(com.galrovex.woairead.http.Api.BASE_URL + url),
            ShadowMediaPlayer.MediaInfo(12000, 0))
        val main = startMain()
        // The row is found by the 12s label that the voice post shows.
        val label = row(feedList(main, 1), "12s").findViewById<TextView>(R.id.tv_sound_time)
        label.performClick()
        // Tapping resets the label to 0s; after 5.2 s of looper time it reads 5s.
        assertEquals("0s", label.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200))
        assertEquals("5s", label.text.toString())
    }

    @Test
    fun authorReportAndEditOwnPostFromTheFeed() {
        val me = newUser()
        val post = newPost(me, "我自己写的打卡心得，还想再改一改内容。")
        val main = startMainLoggedIn(me)
        row(feedList(main, 1), post).findViewById<View>(R.id.iv_user_head).performClick()
        // The avatar opens the user centre with the author's uid as DATA.
        assertEquals(me.first, next(main, UserCentreActivity::class.java).intent.getIntExtra(Constant.DATA, 0))

        row(feedList(main, 1), post).findViewById<View>(R.id.tvReport).performClick()
        val report = next(main, ReportActivity::class.java)
        // A report started from the feed carries type 6 and the post's dynamic_id.
        assertEquals(6, report.intent.getIntExtra(Constant.TYPE, 0))
        assertEquals(dynamicByContent(post).i("dynamic_id"), report.intent.getIntExtra(Constant.ID, 0))

        // On the viewer's own post, ll_reading_info opens SignInActivity with the content filled
        // in for editing.
        row(feedList(main, 1), post).findViewById<View>(R.id.ll_reading_info).performClick()
        val edit = next(main, SignInActivity::class.java)
        assertEquals(post, edit.findViewById<EditText>(R.id.et_content).text.toString())
    }

    // ---------------------------------------------------------------- detail

    @Test
    fun readAPostInFullWithCommentsAndReplies() {
        val author = newUser()
        val other = newUser()
        val post = newPost(author, "这是一篇很长的读书心得，讲述了我读小蝌蚪找妈妈的感受和收获。")
        // Seeds one comment by other, holding one reply from the author to other in forums. The
        // detail renders that reply as name回复name：content.
        synchronized(store) {
            store.comments.add(store.obj("id" to store.newId(), "dynamic_id" to dynamicByContent(post).i("dynamic_id"),
                "uid" to other.first, "content" to "写得真好", "time" to store.now(),
                "forums" to JsonArray().apply { add(store.obj("id" to store.newId(), "uid" to author.first, "touid" to other.first, "content" to "谢谢你", "time" to store.now())) }))
        }
        val main = startMain()
        row(feedList(main, 1), post).performClick()
        val detail = next(main, DynamicDetailActivity::class.java)
        // The post and its comments load separately, so each one is awaited.
        waitUntil { detail.findViewById<TextView>(R.id.tv_content).text == post }
        waitUntil { texts(detail.findViewById(R.id.recyclerView)).contains("写得真好") }
        val all = texts(detail.findViewById(R.id.recyclerView))
        assertTrue(all.toString(), all.contains("读者${author.first}回复读者${other.first}：谢谢你"))
        // One comment with one reply gives a count of 1. tv_tag shows the label for the default
        // clock type.
        assertEquals("1", detail.findViewById<TextView>(R.id.tv_comment).text.toString())
        assertEquals("心得感想", detail.findViewById<TextView>(R.id.tv_tag).text.toString())
    }

    @Test
    fun missingPostShowsTheServerRefusal() {
        val author = newUser()
        val post = newPost(author, "这条动态马上就会被删除，用来检查详情页的错误提示。")
        val main = startMain()
        // The row is found while the post still exists. The post is then deleted from the store
        // before the tap, so the detail's request meets a missing post.
        row(feedList(main, 1), post).let {
            synchronized(store) { store.dynamics.remove(dynamicByContent(post)) }
            it.performClick()
        }
        next(main, DynamicDetailActivity::class.java)
        waitUntil { ShadowToast.getTextOfLatestToast() == "动态不存在或已删除" }
    }

    // ---------------------------------------------------------------- like / comment / reply / delete on detail

    @Test
    fun likeAndCommentOnTheDetailPostBackToTheFeed() {
        val author = newUser()
        val post = newPost(author, "在详情页里点赞和评论，列表也要跟着变化。")
        val me = newUser()
        val main = startMainLoggedIn(me)
        row(feedList(main, 1), post).performClick()
        val detail = next(main, DynamicDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_content).text == post }

        detail.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { detail.findViewById<TextView>(R.id.tv_like).text == "1" }
        detail.findViewById<View>(R.id.tv_add_comment).performClick()
        idle()
        windowWith(R.id.et_comment).findViewById<EditText>(R.id.et_comment).setText("详情页的评论")
        windowWith(R.id.et_comment).findViewById<View>(R.id.btn_done).performClick()
        waitUntil { texts(detail.findViewById(R.id.recyclerView)).contains("详情页的评论") }
        assertEquals("1", detail.findViewById<TextView>(R.id.tv_comment).text.toString())
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())

        // Back in the feed, the row shows the like and the comment made on the detail.
        val item = row(feedList(main, 1), post)
        assertEquals("1", item.findViewById<TextView>(R.id.tv_like).text.toString())
        assertEquals("1", item.findViewById<TextView>(R.id.tv_comment).text.toString())
    }

    @Test
    fun replyToACommentThenDeleteOwnReply() {
        val author = newUser()
        val me = newUser()
        val post = newPost(author, "回复评论以及删除自己的回复都要能用。")
        // The comment is seeded with an empty forums array, so the first reply lands at index 0.
        val commentId = synchronized(store) {
            store.newId().also {
                store.comments.add(store.obj("id" to it, "dynamic_id" to dynamicByContent(post).i("dynamic_id"),
                    "uid" to author.first, "content" to "作者的评论", "time" to store.now(), "forums" to JsonArray()))
            }
        }
        val main = startMainLoggedIn(me)
        row(feedList(main, 1), post).performClick()
        val detail = next(main, DynamicDetailActivity::class.java)
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // iv_replay on a comment opens the comment popup addressed to the comment's author.
        row(list, "作者的评论").findViewById<View>(R.id.iv_replay).performClick()
        idle()
        windowWith(R.id.et_comment).findViewById<EditText>(R.id.et_comment).setText("我来回复")
        windowWith(R.id.et_comment).findViewById<View>(R.id.btn_done).performClick()
        val reply = "读者${me.first}回复读者${author.first}：我来回复"
        waitUntil { texts(list).contains(reply) }
        // The stored reply is addressed to the comment's author through touid.
        val forum = comment(commentId).ids("forums")[0].asJsonObject
        assertEquals(author.first, forum.i("touid"))

        // own reply: the option popup offers "reply" and "delete"
        row(list, reply).findViewById<View>(R.id.tv).performClick()
        idle()
        // tv_replay in the option popup opens the comment popup addressed to the reply's writer,
        // here the viewer.
        windowWith(R.id.tv_replay).findViewById<View>(R.id.tv_replay).performClick()
        idle()
        assertEquals("读者${me.first}", windowWith(R.id.tv_replay_name).findViewById<TextView>(R.id.tv_replay_name).text.toString())
        windowWith(R.id.et_comment).findViewById<EditText>(R.id.et_comment).setText("补充一句")
        windowWith(R.id.et_comment).findViewById<View>(R.id.btn_done).performClick()
        waitUntil { comment(commentId).ids("forums").size() == 2 }
        // A reply to a reply stores its parent reply's id as pid.
        assertEquals(forum.i("id"), comment(commentId).ids("forums")[1].asJsonObject.i("pid"))

        waitUntil { texts(list).contains("读者${me.first}回复读者${me.first}：补充一句") }
        row(list, reply).findViewById<View>(R.id.tv).performClick()
        idle()
        // Tapping iv_background in the option popup deletes the viewer's own reply.
        windowWith(R.id.iv_background).findViewById<View>(R.id.iv_background).performClick()
        waitUntil { !texts(list).contains(reply) }
        // Only the first reply is removed, and the later one stays.
        assertEquals(1, comment(commentId).ids("forums").size())
    }

    // ---------------------------------------------------------------- edit / report from detail

    @Test
    fun editOwnPostFromDetail() {
        val me = newUser()
        val post = newPost(me, "原来的打卡内容，等一下要在详情页里修改它。")
        val main = startMainLoggedIn(me)
        row(feedList(main, 1), post).performClick()
        val detail = next(main, DynamicDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_content).text == post }
        // tv_edit shows on the viewer's own post; the next test checks that it is gone on someone
        // else's.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_edit).visibility)
        detail.findViewById<View>(R.id.tv_edit).performClick()
        val edit = next(detail, SignInActivity::class.java)
        assertEquals(post, edit.findViewById<EditText>(R.id.et_content).text.toString())
        edit.findViewById<EditText>(R.id.et_content).setText("修改以后的打卡内容，读得更认真了。")
        edit.findViewById<View>(R.id.btn_done).performClick()
        // The edit screen finishes after the server answers, and the toast and stored content are
        // checked after that.
        waitUntil { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("修改以后的打卡内容，读得更认真了。", store.dynamics.first { it.i("uid") == me.first }.s("content"))
    }

    @Test
    fun othersPostHasNoEditButOffersReport() {
        val author = newUser()
        val post = newPost(author, "别人的动态，只能举报不能编辑。")
        val me = newUser()
        val main = startMainLoggedIn(me)
        row(feedList(main, 1), post).performClick()
        val detail = next(main, DynamicDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_content).text == post }
        // On another user's post, iv_more opens ReportActivity directly, with the same type 6 and
        // id as from the feed.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_edit).visibility)
        detail.findViewById<View>(R.id.iv_more).performClick()
        val report = next(detail, ReportActivity::class.java)
        assertEquals(6, report.intent.getIntExtra(Constant.TYPE, 0))
        assertEquals(dynamicByContent(post).i("dynamic_id"), report.intent.getIntExtra(Constant.ID, 0))
    }

    // ---------------------------------------------------------------- micro-video

    @Test
    fun microVideoOpensTheWebPage() {
        val main = startMain()
        home(main).view!!.findViewById<View>(R.id.tv_video).performClick()
        val web = next(main, WebActivity::class.java)
        assertEquals("微视频", web.intent.getStringExtra(Constant.TITLE))
        assertEquals(com.galrovex.woairead.http.Api.HOME_VIDEO, web.intent.getStringExtra(Constant.DATA))
    }

    // ---------------------------------------------------------------- pick a book to read aloud

    @Test
    fun pickABookWithHintsAndSearch() {
        val me = newUser()
        val main = startMainLoggedIn(me)
        home(main).view!!.findViewById<View>(R.id.tv_minute_read_aloud).performClick()
        val books = next(main, SimpleBookListActivity::class.java)
        // Tab 1 of the book picker is expected to list the three books named here.
        val grid = bookGrid(books, 1)
        waitUntil { texts(grid).containsAll(listOf("小蝌蚪找妈妈", "西游记（少儿版）", "安徒生童话")) }

        // Typing alone shows the hint list; the grid changes only after tv_search.
        books.findViewById<EditText>(R.id.et_search).setText("西游")
        waitUntil { books.findViewById<View>(R.id.ll_search_hint).visibility == View.VISIBLE }
        // Among the hint texts, only the one match contains the search term.
        assertEquals(listOf("西游记（少儿版）"), texts(books.findViewById(R.id.recyclerView)).filter { it.contains("西游") })
        books.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { !texts(grid).contains("小蝌蚪找妈妈") }
        assertTrue(texts(grid).contains("西游记（少儿版）"))

        row(grid, "西游记（少儿版）").performClick()
        val read = next(books, MinuteReadAloudActivity::class.java)
        // The read-aloud screen loads the chosen book's page count.
        waitUntil { read.findViewById<TextView>(R.id.tv_page_num).text == "书籍页数：2页" }
    }

    @Test
    fun loggedOutEntryOpensLogin() {
        val main = startMain()
        home(main).view!!.findViewById<View>(R.id.tv_minute_read_aloud).performClick()
        // Logged out, the read-aloud entry starts LoginActivity, which startMainLoggedIn and
        // mainOpenLogin rely on.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // ---------------------------------------------------------------- record and publish a read-aloud

    @Test
    fun recordAndPublishAReadAloud() {
        val me = newUser()
        val read = openReadAloud(me)
        // record grants the microphone, records for 12 s, and writes AMR bytes to the path the
        // recorder was given.
        record(read, 12)
        read.findViewById<EditText>(R.id.et_page).setText("2")
        read.findViewById<View>(R.id.ll_done).performClick()
        val result = awaitNext(read, SignInResultActivity::class.java)
        assertEquals("恭喜你，微朗读发布成功！", result.findViewById<TextView>(R.id.tv_info).text.toString())
        // Publishing a read-aloud adds 2 points, so the 60 from newUser becomes 62 below.
        assertEquals("+2", result.findViewById<TextView>(R.id.tv_integral).text.toString())
        val d = store.dynamics.first { it.i("uid") == me.first }
        assertEquals("read", d.s("type"))
        // record idles 100 ms past the 12 s, so only a lower bound is checked.
        assertTrue(d.i("sound_time") >= 12)
        assertEquals("2", d.s("page"))
        // content holds the uploaded file's path, which the store keeps as a key in files.
        assertTrue(store.files.containsKey(d.s("content")))
        assertEquals(62, store.user(me.first)!!.i("points"))
    }

    @Test
    fun recordingRules() {
        val me = newUser()
        val read = openReadAloud(me)
        // Checks run in order: the page first, then whether recording has started.
        read.findViewById<View>(R.id.ll_done).performClick()
        assertEquals("请输入起始页码", ShadowToast.getTextOfLatestToast())
        read.findViewById<EditText>(R.id.et_page).setText("1")
        read.findViewById<View>(R.id.ll_done).performClick()
        assertEquals("请开始录音", ShadowToast.getTextOfLatestToast())

        grantMic()
        read.findViewById<View>(R.id.tv_recording).performClick()
        // The label changes only once the recorder has started after the permission grant.
        waitUntil { read.findViewById<TextView>(R.id.tv_recording).text.let { it.isNotEmpty() && it.toString() != "开始录音" } }
        assertEquals("结束录音", read.findViewById<TextView>(R.id.tv_recording).text.toString())
        // Five seconds is under the minimum, so stopping is refused and recording goes on, as the
        // next toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        read.findViewById<View>(R.id.tv_recording).performClick()
        assertEquals("录音不能少于10秒钟", ShadowToast.getTextOfLatestToast())
        read.findViewById<View>(R.id.ll_done).performClick()
        assertEquals("请结束录音", ShadowToast.getTextOfLatestToast())
        // ll_reset returns the label and the timer to their starting state.
        read.findViewById<View>(R.id.ll_reset).performClick()
        assertEquals("开始录音", read.findViewById<TextView>(R.id.tv_recording).text.toString())
        assertEquals("0s", read.findViewById<TextView>(R.id.tv_voice_time).text.toString())
        assertTrue(store.dynamics.none { it.i("uid") == me.first })
    }

    // ---------------------------------------------------------------- pick a book to check in on

    @Test
    fun pickABookToCheckInFromItsReadingStatusTab() {
        val me = newUser()
        newPost(me, "读到小蝌蚪找妈妈的第一页了，接着读。")
        // This shelf row for goods 103 is expected to appear as 安徒生童话 in tab 2.
        synchronized(store) { store.bookshelf.add(store.obj("uid" to me.first, "goods_id" to 103, "read" to 2, "chapter_id" to 0, "time" to store.now())) }
        val main = startMainLoggedIn(me)
        home(main).view!!.findViewById<View>(R.id.tv_sign_in).performClick()
        val books = next(main, SimpleBookListActivity::class.java)
        // names waits for a tab's data, then reads the bean names instead of the visible texts.
        fun names(tab: Int) = bookGrid(books, tab).let { grid -> waitUntil { data(grid).isNotEmpty() }; data(grid).map { (it as SimpleBookBean).goods_name } }
        // The post on goods 101 with page1 1 is expected to put 小蝌蚪找妈妈 in tab 0, labelled 读至1页.
        assertEquals(listOf("小蝌蚪找妈妈"), names(0))
        assertTrue(texts(bookGrid(books, 0)).contains("读至1页"))
        assertEquals(listOf("安徒生童话"), names(2))
        assertEquals(listOf("西游记（少儿版）"), names(1))
        row(bookGrid(books, 1), "西游记（少儿版）").performClick()
        val sign = next(books, SignInActivity::class.java)
        assertEquals("西游记（少儿版）", sign.findViewById<TextView>(R.id.tv_book_name).text.toString())
        waitUntil { sign.findViewById<TextView>(R.id.tv_page_num).text == "书籍页数：2页" }
    }

    // ---------------------------------------------------------------- check-in, share

    @Test
    fun textCheckInThenShareToMoments() {
        val me = newUser()
        val sign = openCheckIn(me)
        // Start and end pages 1 and 2 are stored as the page string 1-2.
        sign.findViewById<EditText>(R.id.et_start_page).setText("1")
        sign.findViewById<EditText>(R.id.et_end_page).setText("2")
        val text = "今天读了小蝌蚪找妈妈的前两章，小蝌蚪们很勇敢，一路上不停地问路。"
        sign.findViewById<EditText>(R.id.et_content).setText(text)
        sign.findViewById<View>(R.id.btn_done).performClick()
        val result = awaitNext(sign, SignInResultActivity::class.java)
        assertEquals("恭喜你，打卡成功！", result.findViewById<TextView>(R.id.tv_info).text.toString())
        // A text check-in adds 5 points, and the share below adds 1 more, so 60 ends at 66.
        assertEquals("+5", result.findViewById<TextView>(R.id.tv_integral).text.toString())
        val d = store.dynamics.first { it.i("uid") == me.first }
        assertEquals(text, d.s("content"))
        assertEquals("1-2", d.s("page"))

        // The share screen is expected to start from the result screen within four seconds of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val share = next(result, SignInShareActivity::class.java)
        // The day count loads over the network, so it is polled.
        waitUntil { share.findViewById<TextView>(R.id.tv_day).text == "1" }
        // testShareDone is static, so it is cleared in finally after the single share tap.
        SocialApi.testShareDone = true
        try {
            share.findViewById<View>(R.id.iv_wechat_circle).performClick()
        } finally {
            SocialApi.testShareDone = false
        }
        val shared = awaitNext(share, SignInResultActivity::class.java)
        assertEquals("分享成功", shared.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("+1", shared.findViewById<TextView>(R.id.tv_integral).text.toString())
        assertTrue(d.ids("shared").any { it.asInt == me.first })
        assertEquals(66, store.user(me.first)!!.i("points"))
    }

    @Test
    fun checkInRulesAndVoiceCheckIn() {
        val me = newUser()
        val sign = openCheckIn(me)
        // Validation runs in this order: start page, end page, then a 20-character minimum on the
        // text, and nothing is stored.
        sign.findViewById<View>(R.id.btn_done).performClick()
        assertEquals("请输入起始页码", ShadowToast.getTextOfLatestToast())
        sign.findViewById<EditText>(R.id.et_start_page).setText("1")
        sign.findViewById<View>(R.id.btn_done).performClick()
        assertEquals("请输入结束页", ShadowToast.getTextOfLatestToast())
        sign.findViewById<EditText>(R.id.et_end_page).setText("3")
        sign.findViewById<EditText>(R.id.et_content).setText("太短了")
        sign.findViewById<View>(R.id.btn_done).performClick()
        assertEquals("打卡内容不能少于20字", ShadowToast.getTextOfLatestToast())
        assertTrue(store.dynamics.none { it.i("uid") == me.first })

        // rl_voice switches the screen to voice mode, showing ll_voice with its record button.
        sign.findViewById<View>(R.id.rl_voice).performClick()
        assertEquals(View.VISIBLE, sign.findViewById<View>(R.id.ll_voice).visibility)
        // A 3-second recording is accepted here, unlike the read-aloud screen, which refuses 5
        // seconds.
        record(sign, 3)
        // The shown time is kept to compare with the stored sound_time.
        val shown = sign.findViewById<TextView>(R.id.tv_voice_time).text.toString()
        sign.findViewById<View>(R.id.ll_done).performClick()
        awaitNext(sign, SignInResultActivity::class.java)
        val d = store.dynamics.first { it.i("uid") == me.first }
        assertEquals(1, d.i("is_amr"))
        assertEquals(shown, "${d.i("sound_time")}s")
        assertTrue(store.files.containsKey(d.s("content")))
    }

    @Test
    fun cancelledShareRecordsNothing() {
        val me = newUser()
        val sign = openCheckIn(me)
        sign.findViewById<EditText>(R.id.et_start_page).setText("1")
        sign.findViewById<EditText>(R.id.et_end_page).setText("1")
        sign.findViewById<EditText>(R.id.et_content).setText("今天读了第一章，小蝌蚪出生在池塘里，春天来了。")
        sign.findViewById<View>(R.id.btn_done).performClick()
        val result = awaitNext(sign, SignInResultActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val share = next(result, SignInShareActivity::class.java)
        waitUntil { share.findViewById<TextView>(R.id.tv_day).text == "1" }
        // Without testShareDone the share cancels, giving a toast, no result screen and an empty
        // shared list.
        share.findViewById<View>(R.id.iv_wechat_circle).performClick()
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(share).nextStartedActivity)
        assertEquals(0, store.dynamics.first { it.i("uid") == me.first }.ids("shared").size())
    }

    // ---------------------------------------------------------------- points ranking

    @Test
    fun rankingCountsTheChosenPeriodAndFiltersBySchool() {
        val me = newUser(school = 2)
        val challenger = newUser(school = 2)
        // Midnight on the first day of the current month, in the store's date format.
        val monthStart = Store.fmt(store.now(), "yyyy-MM") + "-01 00:00"
        synchronized(store) {
            // addPoints books 500 now, and the pointLog row adds 300 at the month start. The
            // challenger's 50 is dated 2020 with type activity.
            store.addPoints(me.first, 500, "clock", "打卡")
            store.pointLog.add(store.obj("uid" to me.first, "income" to "300", "expense" to "0", "type" to "read", "time" to monthStart))
            store.pointLog.add(store.obj("uid" to challenger.first, "income" to "50", "expense" to "0", "type" to "activity", "time" to "2020-01-01 00:00"))
        }
        // On the first of the month both entries fall today, so today's total is 800; on any other
        // day it is 500.
        val today = if (monthStart.startsWith(Store.fmt(store.now(), "yyyy-MM-dd"))) 800 else 500
        val main = startMainLoggedIn(me)
        home(main).view!!.findViewById<View>(R.id.tv_integral_list).performClick()
        val ranking = next(main, IntegralListActivity::class.java)
        val all = integralPage(ranking, 0)
        waitUntil { all.findViewById<TextView>(R.id.tv_integral).text == "我的积分：$today" }
        // With the largest total, the viewer ranks first.
        assertEquals("1", all.findViewById<TextView>(R.id.tv_ranking).text.toString())
        waitUntil { texts(all.findViewById(R.id.recyclerView)).contains("读者${me.first}") }
        // The month view counts both entries: 500 + 300 = 800.
        all.findViewById<View>(R.id.tv_date_month).performClick()
        waitUntil { all.findViewById<TextView>(R.id.tv_integral).text == "我的积分：800" }

        // Tab 2 is expected to list the challenger, whose points have type activity, and not the
        // viewer.
        val activity = integralPage(ranking, 2).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(activity).isNotEmpty() }
        // scrolledTexts reads every row, since only rows on screen are bound.
        val active = scrolledTexts(activity)
        assertTrue(active.contains("读者${challenger.first}"))
        assertFalse(active.contains("读者${me.first}"))

        val school = integralPage(ranking, 1).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { data(school).isNotEmpty() }
        // Tab 1 lists the viewer's school, so these two texts decide what it filters in and out.
        assertTrue(scrolledTexts(school).contains("小书虫"))
        assertFalse(scrolledTexts(school).contains("南京读者"))

        // These users are created after the tabs have loaded, so only the filtered screen below
        // has to find them.
        val nanjing = newUser(school = 4)
        newUser(school = 5)
        // 筛选 opens the region picker popup.
        clickText(ranking.window.decorView, "筛选")
        idle()
        val popup = windowWith(R.id.rv_second)
        // Province, city, district and school are tapped in turn. Each level loads after the
        // previous tap, hence the wait.
        for (place in listOf("江苏省", "南京市", "玄武区", "玄武区实验小学")) {
            waitUntil { texts(popup.findViewById(R.id.rv_second)).contains(place) }
            row(popup.findViewById(R.id.rv_second), place).performClick()
            idle()
        }
        popup.findViewById<View>(R.id.tv_done).performClick()
        val screen = integralPage(ranking, 3)
        waitUntil { texts(screen.findViewById(R.id.recyclerView)).contains("读者${nanjing.first}") }
        val shown = scrolledTexts(screen.findViewById(R.id.recyclerView))
        assertTrue(shown.contains("南京读者"))
        assertFalse(shown.contains("江苏省南京市鼓楼区"))
        assertFalse(shown.contains("小书虫"))
    }

    // ================================================================ helpers

    private val store: Store get() = Backend.server.store

    /**
     * Runs every task due now on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A user of its own (uid, phone), made in the server's store as registration would. */
    private fun newUser(school: Int = 1): Pair<Int, String> = com.galrovex.woairead.newUser("读者", *schoolFields(school), "points" to 60)

    /** A post of [user] in the server's store, newest of all; returns its content. */
    private fun newPost(user: Pair<Int, String>, content: String, type: String = "clock", amr: Int = 0, seconds: Int = 0): String =
        synchronized(Backend.server.store) {
            // Each post gets goods_id 101, page1 1 and page 1-1. The time adds the fresh id to
            // now, so posts made in the same second still differ in time.
            store.dynamics.add(store.obj("dynamic_id" to store.newId(), "uid" to user.first, "goods_id" to 101, "type" to type,
                "content" to content, "is_amr" to amr, "sound_time" to seconds, "page1" to 1, "page" to "1-1",
                "time" to store.now() + store.newId() - 10000, "likes" to JsonArray()))
            content
        }

    /**
     * first throws if no post has that content, and picks the first of equal ones.
     */
    private fun dynamicByContent(content: String): JsonObject = store.dynamics.first { it.s("content") == content }

    private fun comment(id: Int): JsonObject = store.comments.first { it.i("id") == id }

    /**
     * Finds the HomeFragment among the main screen's fragments.
     */
    private fun home(main: MainActivity): HomeFragment =
        main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /**
     * Tab 0 is the school feed and tab 1 the latest feed, as the tests above use them.
     */
    private fun feedList(main: MainActivity, tab: Int): RecyclerView =
        (home(main).tabFragments[tab] as HomeDynamicFragment).view!!.findViewById(R.id.recyclerView)

    /** Start, then log in as [user] through the login the read-aloud entry opens. */
    private fun startMainLoggedIn(user: Pair<Int, String>): MainActivity {
        // idle lets the screens settle after logIn before the caller acts.
        val main = startMain()
        logIn(mainOpenLogin(main), user.second)
        idle()
        return main
    }

    private fun mainOpenLogin(main: MainActivity): MainActivity {
        // When logged out, this tap starts the login; main is returned so logIn can be called on
        // it.
        home(main).view!!.findViewById<View>(R.id.tv_minute_read_aloud).performClick()
        return main
    }

    /** Every text of a list, scrolling through it as the user does. */
    private fun scrolledTexts(list: RecyclerView): List<String> {
        val out = ArrayList<String>()
        // Several positions may be on screen at once, so texts can repeat in the result.
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            idle()
            out.addAll(texts(list))
        }
        return out
    }

    /** The row of a list showing [text] (waits for it). */
    private fun row(list: RecyclerView, text: String): View {
        // waitUntil polls until the row is bound, and first then picks the first matching row.
        waitUntil { rows(list).any { texts(it).contains(text) } }
        return rows(list).first { texts(it).contains(text) }
    }

    private fun clickText(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals the target exactly.
        fun find(x: View): View? {
            if (x is TextView && x.text.toString() == text) return x
            if (x is ViewGroup) for (i in 0 until x.childCount) find(x.getChildAt(i))?.let { return it }
            return null
        }
        // find returns null when no label matches, and !! then fails the test. The walk goes up to
        // the nearest ancestor with a click listener, or stops at the root.
        var v = find(root)!!
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    private fun slideAt(pager: ViewPager, position: Int): View {
        // idle lets the pager lay out its children first.
        idle()
        // first throws if no child holds that position.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { childPosition(it) == position }
    }

    private fun childPosition(child: View): Int {
        val lp = child.layoutParams as ViewPager.LayoutParams
        // ViewPager.LayoutParams keeps the adapter position in a private field, which is read by
        // reflection.
        val f = ViewPager.LayoutParams::class.java.getDeclaredField("position")
        f.isAccessible = true
        return f.getInt(lp)
    }

    private fun <T : Activity> awaitNext(from: Activity, cls: Class<T>): T {
        // These screens start the next one after network replies, so the started intent is awaited
        // before next takes it.
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return next(from, cls)
    }

    /** The book grid of a reading status tab (0 阅读中, 1 待阅读, 2 已完成), swiped to. */
    private fun bookGrid(books: SimpleBookListActivity, tab: Int): RecyclerView {
        // The tab is set directly, and the looper is idled so its fragment creates its view.
        books.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        idle()
        return books.tabFragments[tab].view!!.findViewById(R.id.recyclerView)
    }

    private fun integralPage(ranking: IntegralListActivity, tab: Int): View {
        ranking.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        idle()
        return ranking.tabFragments[tab].view!!
    }

    private fun openReadAloud(user: Pair<Int, String>): MinuteReadAloudActivity {
        val main = startMainLoggedIn(user)
        home(main).view!!.findViewById<View>(R.id.tv_minute_read_aloud).performClick()
        val books = next(main, SimpleBookListActivity::class.java)
        // 小蝌蚪找妈妈 has three pages, so that label shows the screen has loaded the book.
        row(bookGrid(books, 1), "小蝌蚪找妈妈").performClick()
        val read = next(books, MinuteReadAloudActivity::class.java)
        waitUntil { read.findViewById<TextView>(R.id.tv_page_num).text == "书籍页数：3页" }
        return read
    }

    private fun openCheckIn(user: Pair<Int, String>): SignInActivity {
        val main = startMainLoggedIn(user)
        home(main).view!!.findViewById<View>(R.id.tv_sign_in).performClick()
        val books = next(main, SimpleBookListActivity::class.java)
        // Same book as openReadAloud, but reached through the check-in entry.
        row(bookGrid(books, 1), "小蝌蚪找妈妈").performClick()
        return next(books, SignInActivity::class.java)
    }

    /**
     * Grants both permissions the recording asks for before the record button is tapped.
     */
    private fun grantMic() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Records for [seconds] with the record button. Robolectric's MediaRecorder takes the calls but writes
     * no audio, so the bytes the microphone would have written are put into the file the recorder was given.
     */
    private fun record(screen: Activity, seconds: Long) {
        grantMic()
        screen.findViewById<View>(R.id.tv_recording).performClick()
        waitUntil { screen.findViewById<TextView>(R.id.tv_recording).text.let { it.isNotEmpty() && it.toString() != "开始录音" } }
        assertEquals("结束录音", screen.findViewById<TextView>(R.id.tv_recording).text.toString())
        // The extra 100 ms carries the clock just past the whole seconds asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100))
        screen.findViewById<View>(R.id.tv_recording).performClick()
        assertEquals("录音结束，点击试听录音", screen.findViewById<TextView>(R.id.tv_recording).text.toString())
        // The recorder's target path is read from the screen's private recordingPath field.
        val f = screen.javaClass.getDeclaredField("recordingPath")
        f.isAccessible = true
        // #!AMR\n is the AMR file header; 320 bytes of 1 follow it so the uploaded file is not
        // empty.
        File(f.get(screen) as String).writeBytes("#!AMR\n".toByteArray() + ByteArray(320) { 1 })
    }
}
