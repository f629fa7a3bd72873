/*
 * Covers the 消息 tab: reading messages by category, opening one, marking all read, clearing read
 * ones, and the login it requires. Tests put notices straight into the shared store under its
 * lock, then log in through the tab and read the message fragment's list. After an action, the
 * wait calls settle() before checking the list. Names carry the uid, so rows left by other tests'
 * users never match.
 */
package com.galrovex.woairead

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.issue.IssueReplyDetailActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import com.galrovex.woairead.ui.fragment.MessageFragment
import com.google.gson.JsonArray
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.i

@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {

    // ---------------------------------------------------------------- jobs

    @Test
    fun readMessagesByCategory() {
        val me = newUser("读者")
        val fan = newUser("粉丝")
        val answerer = newUser("答者")
        // The notice goes to me, from fan, under the system category; its last argument is fan's
        // uid.
        stored { db.notify(me.uid, fan.uid, "system", "follow", "关注了你", "关注了你", fan.uid) }
        answerMyQuestion(me, answerer)
        val main = loggedIn(me)
        val list = messages(main).view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Names end in the uid, so this row can only be this test's notice.
        row(list, "${fan.name}关注了你")

        row(messages(main).view!!.findViewById(R.id.rv_sort), "问答").performClick()
        row(list, "${answerer.name}回答了你的问题")
        // After switching to 问答, the follow notice must leave the list.
        waitUntil { settle(); rows(list).none { r -> texts(r).any { it.contains(fan.name) } } }
    }

    @Test
    fun openAMessageMarksItReadAndShowsWhatItIsAbout() {
        val me = newUser("读者")
        val answerer = newUser("答者")
        val aid = answerMyQuestion(me, answerer)
        val main = loggedIn(me)
        // The answer is the only unread message, so the tab badge is expected to read 1.
        waitUntil { main.tv_message_num.visibility == View.VISIBLE && main.tv_message_num.text == "1" }
        val fragment = messages(main)
        row(fragment.view!!.findViewById(R.id.rv_sort), "问答").performClick()
        val line = row(fragment.view!!.findViewById(R.id.recyclerView), "${answerer.name}回答了你的问题")
        assertEquals(View.VISIBLE, line.findViewById<View>(R.id.view_read).visibility)
        line.performClick()

        val answer = next(main, IssueReplyDetailActivity::class.java)
        waitUntil { answer.findViewById<TextView>(R.id.tv_name).text == answerer.name }
        // Opening the message is expected to store status 2, the same value the mark-all test
        // checks for every message.
        waitUntil { stored { db.messages.first { it.i("uid") == me.uid }.i("status") } == 2 }
        waitUntil { settle(); main.tv_message_num.visibility == View.GONE }
        assertEquals(aid, answer.intent.getIntExtra(com.galrovex.woairead.utils.Constant.ID, 0))
    }

    @Test
    fun markAllMessagesRead() {
        val me = newUser("读者")
        val fan = newUser("粉丝")
        stored { db.notify(me.uid, fan.uid, "system", "follow", "关注了你", "关注了你", fan.uid) }
        answerMyQuestion(me, newUser("答者"))
        val main = loggedIn(me)
        waitUntil { main.tv_message_num.text == "2" }
        val fragment = messages(main)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        row(list, "${fan.name}关注了你")
        menu(fragment, R.id.tv_read_msg, "全部已读")
        waitUntil { settle(); rows(list).none { r -> texts(r).any { it.contains(fan.name) } } }
        assertTrue(stored { db.messages.filter { it.i("uid") == me.uid }.all { it.i("status") == 2 } })
        waitUntil { settle(); main.tv_message_num.visibility == View.GONE }
    }

    @Test
    fun clearReadMessages() {
        val me = newUser("读者")
        val old = newUser("老粉丝")
        val fan = newUser("新粉丝")
        stored {
            db.notify(me.uid, old.uid, "system", "follow", "关注了你", "关注了你", old.uid)
            // last() is the notice just added, so only the old fan's message starts out as read.
            db.messages.last().addProperty("status", 2)
            db.notify(me.uid, fan.uid, "system", "follow", "关注了你", "关注了你", fan.uid)
        }
        val main = loggedIn(me)
        val fragment = messages(main)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        row(list, "${old.name}关注了你")
        menu(fragment, R.id.tv_clear_msg, "清空已读")
        waitUntil { settle(); rows(list).none { r -> texts(r).any { it.contains(old.name) } } }
        row(list, "${fan.name}关注了你")
        assertTrue(stored { db.messages.none { it.i("uid") == me.uid && it.i("act_uid") == old.uid } })
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun messagesTabNeedsALogin() {
        val main = startMain()
        main.ll_tab_fourth.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The login screen opens instead and the pager stays on page 0.
        assertEquals(0, main.viewPager.currentItem)
    }

    @Test
    fun aCategoryWithoutMessagesShowsAnEmptyList() {
        val me = newUser("读者")
        // The related id is 0 here; only the category matters to this test.
        stored { db.notify(me.uid, newUser("粉丝").uid, "system", "follow", "关注了你", "关注了你", 0) }
        val main = loggedIn(me)
        val fragment = messages(main)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        row(list, "关注了你")
        row(fragment.view!!.findViewById(R.id.rv_sort), "挑战").performClick()
        waitUntil { settle(); rows(list).none { r -> texts(r).any { it.contains("关注了你") } } }
    }

    // ---------------------------------------------------------------- helpers

    private class User(val uid: Int, val mobile: String, val name: String)

    /**
     * A getter, so every use reads Backend.server.store again.
     */
    private val db get() = Backend.server.store

    /**
     * Every store read and write in this class locks the store object itself, as MeJobsTest does.
     */
    private fun <T> stored(block: () -> T): T = synchronized(db) { block() }

    /** A user of this test's own, with a unique phone (password 123456) and name. */
    private fun newUser(name: String): User = com.galrovex.woairead.newUser(name).let { (uid, phone) -> User(uid, phone, "$name$uid") }

    /** [answerer] answers a question of [me]'s, which tells [me] (a 问答 message); returns the answer id. */
    private fun answerMyQuestion(me: User, answerer: User): Int = stored {
        // The question and answer take consecutive fresh ids, and the title carries the question
        // id so it is unique.
        val qid = db.newId()
        val title = "我的问题$qid？"
        db.questions.add(db.obj("question_id" to qid, "uid" to me.uid, "title" to title, "description" to "", "img" to "",
            "topic" to 1, "time" to db.now(), "follows" to JsonArray()))
        val aid = db.newId()
        db.answers.add(db.obj("answer_id" to aid, "question_id" to qid, "uid" to answerer.uid, "description" to "<p>答案</p>",
            "img" to "", "time" to db.now(), "likes" to JsonArray(), "collects" to JsonArray()))
        // The notice names both the question id and the answer id; the answer id is what the
        // detail page receives.
        db.notify(me.uid, answerer.uid, "question", "question_answer", "回答了你的问题", title, qid, aid)
        aid
    }

    /** First start, the 消息 tab (which asks for a login), the login, and the tab again. */
    private fun loggedIn(user: User): MainActivity {
        // The first tab tap only opens the login, and the second one lands on the tab.
        val main = startMain()
        main.ll_tab_fourth.performClick()
        logIn(main, user.mobile)
        main.ll_tab_fourth.performClick()
        return main
    }

    /**
     * first() takes the first message fragment the activity holds.
     */
    private fun messages(main: MainActivity): MessageFragment =
        main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first()

    /** The ⋯ button, then an entry of its menu. */
    private fun menu(fragment: MessageFragment, id: Int, label: String) {
        fragment.view!!.findViewById<View>(R.id.iv_more).performClick()
        // The menu opens in a window of its own, found by the entry's id; the entry's label is
        // checked before tapping.
        val entry = windowWith(id).findViewById<TextView>(id)
        assertEquals(label, entry.text.toString())
        entry.performClick()
    }
}
