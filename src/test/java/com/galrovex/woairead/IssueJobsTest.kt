/*
 * Drives the question-and-answer part of the app end to end under Robolectric. Each test first
 * puts users, questions and answers straight into the stub backend's store. It then works the real
 * activities and fragments by clicking views and typing text, and finally checks both the screens
 * and the store. The helpers at the bottom form one path: startMain or loggedIn gives the main
 * screen, issueTab switches to the Q&A fragment, search submits a keyword, and openQuestion clicks
 * the matching row and waits for the detail screen. Every title and display name contains a fresh
 * uid, so a keyword typed in one test matches that test's own records and not leftovers from other
 * tests sharing the store.
 */
package com.galrovex.woairead

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.issue.AddIssueActivity
import com.galrovex.woairead.ui.activity.issue.AddIssueResultActivity
import com.galrovex.woairead.ui.activity.issue.AddIssueSortActivity
import com.galrovex.woairead.ui.activity.issue.IssueAllCommentActivity
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueReplyDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueSearchActivity
import com.galrovex.woairead.ui.activity.issue.IssueUserInviteListActivity
import com.galrovex.woairead.ui.activity.issue.ReplyIssueActivity
import com.galrovex.woairead.ui.activity.issue.UserPlazaActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import com.galrovex.woairead.ui.fragment.IssueFollowFragment
import com.galrovex.woairead.ui.fragment.IssueFragment
import com.galrovex.woairead.ui.fragment.IssueHotFragment
import com.galrovex.woairead.ui.fragment.IssueRecommendFragment
import com.galrovex.woairead.ui.fragment.IssueUserPlazaFragment
import com.google.gson.JsonArray
import jp.wasabeef.richeditor.RichEditor
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.hasId
import stubserver.i
import stubserver.ids
import stubserver.s

/**
 * Robolectric runs the activities on the JVM, and shadowOf exposes the intents they started and
 * the latest toast text, which the assertions read instead of launching further screens.
 */
@RunWith(RobolectricTestRunner::class)
class IssueJobsTest {

    // ---------------------------------------------------------------- jobs

    @Test
    fun browseRecommendAndHotListsBySearchAndOpenAQuestion() {
        // The asker's uid is part of the title and also part of the keyword, so the search below
        // can match this one question even when other tests' questions are in the store.
        val asker = newUser("提问者")
        val title = "怎样背古诗${asker.uid}？"
        newQuestion(asker.uid, title)
        val main = startMain()
        val issue = issueTab(main)
        search(issue, "古诗${asker.uid}")
        // The recommend list is the pager's first page and is the page that receives the search;
        // row is handed that list and the full title, and here nothing is clicked.
        val recommend = issue.childFragmentManager.fragments.filterIsInstance<IssueRecommendFragment>().first()
        row(recommend.view!!.findViewById(R.id.recyclerView), title)

        // Moving the pager to index 1 brings up the hot page, and the same keyword is submitted
        // again before the hot fragment's list is checked for the title.
        issue.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        search(issue, "古诗${asker.uid}")
        val hot = issue.childFragmentManager.fragments.filterIsInstance<IssueHotFragment>().first()
        row(hot.view!!.findViewById(R.id.recyclerView), title).performClick()
        val detail = next(main, IssueDetailActivity::class.java)
        // The detail screen counts as loaded only once its title view shows exactly the seeded
        // title.
        waitUntil { detail.findViewById<TextView>(R.id.tv_content_title).text == title }
    }

    @Test
    fun userPlazaListsPeopleOfATopicAndFollowsOne() {
        val me = newUser("读者")
        val other = newUser("好书达人")
        // Topic "3" is stored as a string on the question; it is what makes the asker appear under
        // the plaza fragment whose type is the number 3, picked below.
        newQuestion(other.uid, "有什么好看的童话${other.uid}？", topic = "3")
        val main = loggedIn(me)
        val issue = issueTab(main)
        // Page 2 is the follow tab, which needs a login (see followTabAndAskingNeedALogin), so
        // this test starts from loggedIn.
        issue.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val follow = issue.childFragmentManager.fragments.filterIsInstance<IssueFollowFragment>().first()
        var header: View? = null
        // The header view is reached as the parent of approveListLayout; the loop lets pending
        // work run until that layout exists, because the follow page fills itself in after it is
        // shown.
        waitUntil { settle(); header = follow.view!!.findViewById<View>(R.id.approveListLayout)?.parent as View?; header != null }
        header!!.performClick()
        val plaza = next(main, UserPlazaActivity::class.java)
        // The plaza is only switched to page 2 after the text 好书推荐 is visible, so its pages are in
        // place before a fragment is looked up.
        waitUntil { settle(); visibleTexts().contains("好书推荐") }
        plaza.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        // Several IssueUserPlazaFragment instances live in the plaza; the one with type 3 matches
        // the topic given to newQuestion above.
        val topic = plaza.supportFragmentManager.fragments.filterIsInstance<IssueUserPlazaFragment>().first { it.type == 3 }
        val line = row(topic.view!!.findViewById(R.id.recyclerView), other.name)
        line.findViewById<View>(R.id.tv_follow).performClick()
        // The row is looked up again on every pass instead of reusing the clicked one, so that a
        // rebuilt list is read too; the wait ends when its follow button reads 已关注.
        waitUntil { settle(); row(topic.view!!.findViewById(R.id.recyclerView), other.name).text(R.id.tv_follow) == "已关注" }
        // The screen alone is not trusted: the store must also record that me follows other.
        assertTrue(stored { db.isFollowing(me.uid, other.uid) })
    }

    @Test
    fun askSuggestsSimilarQuestionsWhileTypingTheTitle() {
        val me = newUser("提问者")
        val title = "如何坚持写日记${me.uid}？"
        newQuestion(newUser("别人").uid, title)
        val main = loggedIn(me)
        val add = openAsk(main)
        // The typed text omits the question's opening words and its question mark, so the
        // suggestion must come from a partial match on the title while typing.
        add.findViewById<EditText>(R.id.et_title).setText("坚持写日记${me.uid}")
        row(add.findViewById(R.id.recyclerView), title).performClick()
        // The suggestion click is checked through the started intent alone; the detail screen
        // itself is not launched here.
        assertEquals(IssueDetailActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
    }

    @Test
    fun askWithTwoPicturesUploadsBoth() {
        val add = openAsk(loggedIn(newUser("提问者")))
        // rl_add starts a picker for a result, and the two pictures are then handed back as that
        // result's ClipData.
        add.findViewById<View>(R.id.rl_add).performClick()
        val pick = shadowOf(add).nextStartedActivityForResult
        val uris = (1..2).map { n -> pictureUri("ask$n.png") }
        // ClipData holds the first uri as its raw item with an empty label, and the second is
        // added as a further item, so the screen sees two picks in one result.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        // Uploads are counted by their path prefix before and after, so files from earlier tests
        // in the same store do not affect the expected difference of 2.
        fun uploads() = stored { db.files.keys.count { it.startsWith("/uploads/img/question/") } }
        val before = uploads()
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        networkSettled()
        assertEquals(before + 2, uploads())
    }

    @Test
    fun askWithATopicThenFollowAndInviteOnTheResult() {
        val me = newUser("提问者")
        val title = "怎么写好作文开头${me.uid}？"
        val main = loggedIn(me)
        val add = openAsk(main)
        add.findViewById<EditText>(R.id.et_title).setText(title)
        // The rich editor's html is set directly, and the same html is later expected unchanged as
        // the stored description.
        add.findViewById<RichEditor>(R.id.re_content).html = "<p>老师说开头要吸引人</p>"
        // pressNext returns the same ask screen, so next can read the sort screen it started.
        val sort = next(pressNext(add), AddIssueSortActivity::class.java)
        // Clicking the 作文写作 row chooses the topic; the store is expected to hold it as topic "2".
        row(sort.findViewById(R.id.recyclerView), "作文写作").performClick()
        sort.findViewById<View>(R.id.tv_more).performClick()
        // The toast 提问成功 is awaited before the store is read, so the new question is already
        // stored when it is searched for by title.
        waitUntil { ShadowToast.getTextOfLatestToast() == "提问成功" }
        val q = stored { db.questions.first { it.s("title") == title } }
        assertEquals("2", q.s("topic"))
        assertEquals("<p>老师说开头要吸引人</p>", q.s("description"))

        val result = next(sort, AddIssueResultActivity::class.java)
        waitUntil { result.findViewById<TextView>(R.id.tv_content_title).text == title }
        result.findViewById<View>(R.id.tv_follow).performClick()
        waitUntil { result.findViewById<TextView>(R.id.tv_follow).text == "已关注" }
        assertTrue(stored { q.ids("follows").hasId(me.uid) })
        // The first row containing 邀请 is taken as the invitee; the person's name is read from its
        // tv view and used to find the same row again after the list changes.
        val first = row(result.findViewById(R.id.recyclerView), "邀请")
        val invitee = first.text(R.id.tv)
        first.findViewById<View>(R.id.tv_invite).performClick()
        waitUntil { settle(); row(result.findViewById(R.id.recyclerView), invitee).text(R.id.tv_invite) == "已邀请" }
        // The invite is matched by question id and by the nickname of the user behind iuid, since
        // the test knows the invitee only by the name shown on screen.
        assertTrue(stored { db.invites.any { it.i("question_id") == q.i("question_id") && db.user(it.i("iuid"))?.s("nickname") == invitee } })
    }

    @Test
    fun readAQuestionWithItsAnswersAndFollowIt() {
        val me = newUser("读者")
        val answerer = newUser("答者")
        val title = "课外书读不懂怎么办${me.uid}？"
        val qid = newQuestion(newUser("提问者").uid, title)
        newAnswer(qid, answerer.uid, "先查字典再读一遍")
        val detail = openQuestion(loggedIn(me), "读不懂怎么办${me.uid}", title)
        // 1个回答 reflects the single answer seeded with newAnswer before the screen opened.
        waitUntil { detail.findViewById<TextView>(R.id.tv_comment_num).text == "1个回答" }
        // The answer row's text combines the answerer's unique name with 回答了问题, so row finds this
        // answer's line.
        row(detail.findViewById(R.id.recyclerView), "${answerer.name}回答了问题")
        detail.findViewById<View>(R.id.tv_follow).performClick()
        waitUntil { detail.findViewById<TextView>(R.id.tv_follow).text == "已关注" }
        assertTrue(stored { db.questions.first { it.i("question_id") == qid }.ids("follows").hasId(me.uid) })
    }

    @Test
    fun inviteAUserFoundByNameToAnswer() {
        val me = newUser("读者")
        val invitee = newUser("受邀老师")
        val title = "绘本适合几岁读${me.uid}？"
        val qid = newQuestion(newUser("提问者").uid, title)
        val detail = openQuestion(loggedIn(me), "绘本适合几岁读${me.uid}", title)
        detail.findViewById<View>(R.id.ll_invite).performClick()
        val invite = next(detail, IssueUserInviteListActivity::class.java)
        // The invite list is allowed to settle before typing, and again after typing, so the row
        // looked up is the result of the name filter.
        networkSettled()
        invite.findViewById<EditText>(R.id.et_name).setText(invitee.name)
        networkSettled()
        row(invite.findViewById(R.id.recyclerView), invitee.name).findViewById<View>(R.id.tv_invite).performClick()
        waitUntil { settle(); row(invite.findViewById(R.id.recyclerView), invitee.name).text(R.id.tv_invite) == "已邀请" }
        // In an invite record uid is the person inviting and iuid the person invited; both are
        // checked along with the question id.
        assertTrue(stored { db.invites.any { it.i("question_id") == qid && it.i("iuid") == invitee.uid && it.i("uid") == me.uid } })
    }

    @Test
    fun writeAnAnswer() {
        val me = newUser("答者")
        val title = "怎样读科普书${me.uid}？"
        val qid = newQuestion(newUser("提问者").uid, title)
        val detail = openQuestion(loggedIn(me), "读科普书${me.uid}", title)
        detail.findViewById<View>(R.id.ll_add_reply).performClick()
        val reply = next(detail, ReplyIssueActivity::class.java)
        // The reply screen must show the title of the question it answers.
        assertEquals(title, reply.findViewById<TextView>(R.id.tv_title).text.toString())
        reply.findViewById<RichEditor>(R.id.re_content).html = "<p>边读边做笔记</p>"
        pressNext(reply)
        // The reply screen finishing marks the end of sending, after which the success toast 回答成功
        // is checked.
        waitUntil { reply.isFinishing }
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast())
        assertTrue(stored { db.answers.any { it.i("question_id") == qid && it.i("uid") == me.uid && it.s("description") == "<p>边读边做笔记</p>" } })
    }

    @Test
    fun readAnAnswerLikeCommentAndReadAllComments() {
        val me = newUser("读者")
        val answerer = newUser("答者")
        val title = "读书笔记怎么写${me.uid}？"
        val qid = newQuestion(newUser("提问者").uid, title)
        val aid = newAnswer(qid, answerer.uid, "摘抄好词好句")
        val main = loggedIn(me)
        val issue = issueTab(main)
        search(issue, "读书笔记怎么写${me.uid}")
        networkSettled()
        // The RecyclerView itself is kept, not the fragment, and the same view is read again after
        // the question has been opened.
        val recommend = issue.childFragmentManager.fragments.filterIsInstance<IssueRecommendFragment>().first().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // not opened yet by me: the unread mark follows the title, until I open it
        assertEquals("$title ", row(recommend, title).text(R.id.tv_title))
        // Opening the question is what clears the unread mark; searching again refreshes the list
        // so the title shows without its trailing space.
        val detail = openQuestion(main, "读书笔记怎么写${me.uid}", title)
        search(issue, "读书笔记怎么写${me.uid}")
        networkSettled()
        assertEquals(title, row(recommend, title).text(R.id.tv_title))
        row(detail.findViewById(R.id.recyclerView), "${answerer.name}回答了问题").performClick()
        val answer = next(detail, IssueReplyDetailActivity::class.java)
        // 查看全部1个回答 appearing means the answer screen has loaded its data before the like and
        // comment icons are checked.
        waitUntil { settle(); visibleTexts().contains("查看全部1个回答") }
        // the comment icon is grey until I comment
        val commentIcon = { shadowOf(answer.findViewById<ImageView>(R.id.iv_comment).drawable).createdFromResId }
        assertEquals(R.mipmap.ic_issue_reply_comment_gray, commentIcon())
        assertEquals(answerer.name, answer.findViewById<TextView>(R.id.tv_name).text.toString())
        answer.findViewById<View>(R.id.ll_like).performClick()
        // The like counter going from 0 to 1 is awaited before the store's likes array is checked
        // for me.
        waitUntil { answer.findViewById<TextView>(R.id.tv_like).text == "1" }
        assertTrue(stored { db.answers.first { it.i("answer_id") == aid }.ids("likes").hasId(me.uid) })

        answer.findViewById<EditText>(R.id.et_comment).setText("很有用$aid")
        answer.findViewById<View>(R.id.tv_publish).performClick()
        // The comment box emptying is the sign the comment was sent, and the new comment must then
        // appear as a row.
        waitUntil { answer.findViewById<EditText>(R.id.et_comment).text.isEmpty() }
        row(answer.findViewById(R.id.recyclerView), "很有用$aid")
        assertTrue(stored { db.answerComments.any { it.i("answer_id") == aid && it.i("uid") == me.uid } })
        // After my comment the icon's resource changes from the gray one to
        // ic_issue_reply_comment.
        waitUntil { commentIcon() == R.mipmap.ic_issue_reply_comment }

        answer.findViewById<View>(R.id.tv_all_comment).performClick()
        val all = next(answer, IssueAllCommentActivity::class.java)
        row(all.findViewById(R.id.recyclerView), "很有用$aid")
        val input = all.findViewById<EditText>(R.id.et_comment)
        input.setText("再补充一点$aid")
        // On the all-comments screen IME_ACTION_DONE sends the comment, with no publish button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        row(all.findViewById(R.id.recyclerView), "再补充一点$aid")
        // 评论(2) counts the comment from the answer screen plus this one.
        assertEquals("评论(2)", all.findViewById<TextView>(R.id.tv_comment_num).text.toString())
    }

    @Test
    fun searchQuestionsFromAQuestion() {
        val me = newUser("读者")
        val title = "成语故事去哪找${me.uid}？"
        val other = "寓言故事去哪找${me.uid}？"
        newQuestion(newUser("提问者").uid, title)
        newQuestion(newUser("提问者").uid, other)
        val detail = openQuestion(loggedIn(me), "成语故事去哪找${me.uid}", title)
        detail.findViewById<View>(R.id.tv_search).performClick()
        val search = next(detail, IssueSearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.et_search)
        input.setText("寓言故事去哪找${me.uid}")
        // IME_ACTION_SEARCH submits the search on this screen, unlike the Q&A tab's search, which
        // uses IME_ACTION_DONE.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        row(search.findViewById(R.id.recyclerView), other).performClick()
        assertEquals(IssueDetailActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
        // a search with no match empties the list
        input.setText("没有这样的问题${me.uid}")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait ends when the list's data is empty, and the toast 暂无数据 is then expected.
        waitUntil { data(search.findViewById(R.id.recyclerView)).isEmpty() }
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast().toString())
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun followTabAndAskingNeedALogin() {
        val main = startMain()
        val issue = issueTab(main)
        val pager = issue.view!!.findViewById<ViewPager>(R.id.viewPager)
        // Without a login, moving to page 2 starts LoginActivity and the pager is put back on page
        // 0.
        pager.currentItem = 2
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(0, pager.currentItem)
        // The ask button also goes to LoginActivity when nobody is logged in.
        issue.view!!.findViewById<View>(R.id.tv_add_issue).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun askRefusesAShortTitleOrOneWithoutAQuestionMarkOrNoTopic() {
        val me = newUser("提问者")
        val add = openAsk(loggedIn(me))
        val title = add.findViewById<EditText>(R.id.et_title)
        // 书？ has two characters, below the four-character minimum the toast names.
        title.setText("书？")
        pressNext(add)
        assertEquals("问题标题字数最少4个字", ShadowToast.getTextOfLatestToast())
        title.setText("怎样读书更快${me.uid}")
        pressNext(add)
        assertEquals("问题标题请以问号结尾", ShadowToast.getTextOfLatestToast())
        // Neither refusal may start another screen.
        assertEquals(null, shadowOf(add).nextStartedActivity)

        title.setText("怎样读书更快${me.uid}？")
        val sort = next(pressNext(add), AddIssueSortActivity::class.java)
        // The topic row is found but not clicked, so pressing tv_more with no topic must be
        // refused with 请选择话题.
        row(sort.findViewById(R.id.recyclerView), "阅读方法")
        sort.findViewById<View>(R.id.tv_more).performClick()
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast())
        // None of the refused attempts may leave a question by me in the store.
        assertTrue(stored { db.questions.none { it.i("uid") == me.uid } })
    }

    @Test
    fun emptyAnswerOrCommentIsNotSent() {
        val me = newUser("读者")
        val title = "寒假读什么书${me.uid}？"
        val qid = newQuestion(newUser("提问者").uid, title)
        newAnswer(qid, newUser("答者").uid, "读名著")
        val detail = openQuestion(loggedIn(me), "寒假读什么书${me.uid}", title)
        detail.findViewById<View>(R.id.ll_add_reply).performClick()
        val reply = next(detail, ReplyIssueActivity::class.java)
        // tv_more is clicked directly, not through pressNext, so the empty editor is refused
        // before any call to the page bridge.
        reply.findViewById<View>(R.id.tv_more).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())

        // 回答了问题 matches the seeded answer's row whoever wrote it, since only one answer exists
        // here.
        row(detail.findViewById(R.id.recyclerView), "回答了问题").performClick()
        val answer = next(detail, IssueReplyDetailActivity::class.java)
        // The like counter reading 0 shows the answer screen has loaded before the empty publish
        // is tried.
        waitUntil { answer.findViewById<TextView>(R.id.tv_like).text == "0" }
        answer.findViewById<View>(R.id.tv_publish).performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        // Neither refusal may leave a record: the question still has its one seeded answer and me
        // has no comments.
        assertTrue(stored { db.answers.count { it.i("question_id") == qid } == 1 && db.answerComments.none { it.i("uid") == me.uid } })
    }

    @Test
    fun serverRefusalsAreShown() {
        val asker = newUser("提问者")
        val title = "马上删除的问题${asker.uid}？"
        val qid = newQuestion(asker.uid, title)
        // No login is needed to browse and open a question, so the test starts from startMain.
        val main = startMain()
        val issue = issueTab(main)
        search(issue, "马上删除的问题${asker.uid}")
        val recommend = issue.childFragmentManager.fragments.filterIsInstance<IssueRecommendFragment>().first()
        val line = row(recommend.view!!.findViewById(R.id.recyclerView), title)
        // The question is deleted from the store after its row is already on screen, so opening it
        // reaches a question the server no longer has and the toast 问题不存在或已删除 must appear.
        stored { db.questions.removeAll { it.i("question_id") == qid } }
        line.performClick()
        next(main, IssueDetailActivity::class.java)
        waitUntil { ShadowToast.getTextOfLatestToast() == "问题不存在或已删除" }

        search(issue, "没有这样的问题${asker.uid}")
        // After a search that cannot match, no row in the recommend list may still contain the
        // deleted question's title.
        waitUntil { settle(); recommend.view!!.findViewById<RecyclerView>(R.id.recyclerView).let { rv -> rows(rv).none { texts(it).contains(title) } } }
    }

    // ---------------------------------------------------------------- helpers

    private class User(val uid: Int, val mobile: String, val name: String)

    /**
     * A getter, so every use reads Backend.server.store again instead of keeping one store
     * reference.
     */
    private val db get() = Backend.server.store

    /**
     * Runs the block while holding the store's monitor, so code that also synchronizes on the same
     * store waits until the block returns.
     */
    private fun <T> stored(block: () -> T): T = synchronized(db) { block() }

    /** A user of this test's own, with a unique phone (password 123456) and name. */
    private fun newUser(name: String): User = com.galrovex.woairead.newUser(name).let { (uid, phone) -> User(uid, phone, "$name$uid") }

    /**
     * Adds a question with a new id, description <p>title</p>, no image and an empty follows
     * array, and returns the id; topic is "1" unless given.
     */
    private fun newQuestion(uid: Int, title: String, topic: String = "1"): Int = stored {
        val id = db.newId()
        db.questions.add(db.obj("question_id" to id, "uid" to uid, "title" to title, "description" to "<p>$title</p>", "img" to "",
            "topic" to topic, "time" to db.now(), "follows" to JsonArray()))
        id
    }

    /**
     * Adds an answer with a new id and empty likes and collects arrays, and returns the id so
     * tests can find it again in the store.
     */
    private fun newAnswer(qid: Int, uid: Int, text: String): Int = stored {
        val id = db.newId()
        db.answers.add(db.obj("answer_id" to id, "question_id" to qid, "uid" to uid, "description" to text, "img" to "",
            "time" to db.now(), "likes" to JsonArray(), "collects" to JsonArray()))
        id
    }

    /** First start, then the 我的 tab (which asks for a login) and the login. */
    private fun loggedIn(user: User): MainActivity = loggedIn(user.mobile)

    /**
     * The second tab holds the Q&A fragment; the first IssueFragment in the activity's fragment
     * manager is returned.
     */
    private fun issueTab(main: MainActivity): IssueFragment {
        main.ll_tab_second.performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<IssueFragment>().first()
    }

    /**
     * The keyword goes into the Q&A tab's search box and is submitted with IME_ACTION_DONE.
     */
    private fun search(issue: IssueFragment, keyword: String) {
        val input = issue.view!!.findViewById<EditText>(R.id.et_search)
        input.setText(keyword)
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** Q&A tab ▸ search ▸ the question's row ▸ its detail screen, loaded. */
    private fun openQuestion(main: MainActivity, keyword: String, title: String): IssueDetailActivity {
        // Uses the recommend page, the pager's first page, which is the one showing search
        // results.
        val issue = issueTab(main)
        search(issue, keyword)
        val recommend = issue.childFragmentManager.fragments.filterIsInstance<IssueRecommendFragment>().first()
        row(recommend.view!!.findViewById(R.id.recyclerView), title).performClick()
        val detail = next(main, IssueDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_content_title).text == title }
        return detail
    }

    /**
     * Without a login the ask button goes to LoginActivity, so callers pass a main screen from
     * loggedIn.
     */
    private fun openAsk(main: MainActivity): AddIssueActivity {
        issueTab(main).view!!.findViewById<View>(R.id.tv_add_issue).performClick()
        return next(main, AddIssueActivity::class.java)
    }

    /** "下一步"/"发布": the screen asks its editor page for the first image; the page answers through the "android" bridge. */
    private fun <A : android.app.Activity> pressNext(screen: A): A {
        screen.findViewById<View>(R.id.tv_more).performClick()
        val editor = screen.findViewById<RichEditor>(R.id.re_content)
        // The bridge is answered only when the editor's last loaded url is a javascript: url, that
        // is, when the screen has asked the page; imageUrl is called by reflection because the
        // bridge's class is not named in this test.
        if (shadowOf(editor).lastLoadedUrl?.startsWith("javascript:") == true) {
            val bridge = shadowOf(editor).getJavascriptInterface("android")
            bridge.javaClass.getMethod("imageUrl", String::class.java).invoke(bridge, "")
        }
        // The same screen is returned so calls can chain into next(...).
        return screen
    }

    /**
     * Reads the text of a child TextView found by id as a String, for comparison with expected
     * text.
     */
    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
