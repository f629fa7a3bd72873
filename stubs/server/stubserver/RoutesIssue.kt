// Replacement backend (see StubServer.kt): questions and answers, and the message centre.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun question(db: Store, id: Int): JsonObject =
    db.questions.firstOrNull { it.i("question_id") == id } ?: throw Refuse(0, "问题不存在或已删除")

private fun answer(db: Store, id: Int): JsonObject =
    db.answers.firstOrNull { it.i("answer_id") == id } ?: throw Refuse(0, "回答不存在或已删除")

private fun answersOf(db: Store, qid: Int) = db.answers.filter { it.i("question_id") == qid }

/** A question's topics: "topic" holds one id or several, comma-separated (AddIssueSortAdapter.getCheckId). */
private fun topicIds(q: JsonObject): List<Int> = q.s("topic").split(',').mapNotNull { it.trim().toIntOrNull() }

private fun topicsOf(db: Store, q: JsonObject): List<JsonObject> =
    db.topics.filter { it.i("topic_id") in topicIds(q) }.map { topicView(db, it) }

private fun topicView(db: Store, t: JsonObject) =
    db.obj("topic_id" to t.i("topic_id"), "id" to t.i("topic_id"), "isCheck" to false, "name" to t.s("name"), "sort" to t.i("sort"))

private fun yesNo(b: Boolean) = if (b) 2 else 1

fun plain(html: String): String = html.replace(Regex("<[^>]*>"), "").trim()

private fun commentOfAnswer(db: Store, c: JsonObject): JsonObject {
    val a = db.answers.firstOrNull { it.i("answer_id") == c.i("answer_id") }
    val o = db.obj("comment_id" to c.i("comment_id"), "content" to c.s("content"), "time" to Store.fmt(c.i("time")),
        "question_id" to (a?.i("question_id") ?: 0), "uid" to c.i("uid"))
    return db.author(o, c.i("uid"), "")
}

fun answerView(db: Store, a: JsonObject, me: Int): JsonObject {
    val id = a.i("answer_id")
    val comments = db.answerComments.filter { it.i("answer_id") == id }
    val o = db.obj("answer_id" to id, "question_id" to a.i("question_id"), "uid" to a.i("uid"), "description" to a.s("description"),
        "img" to a.s("img"), "time" to Store.fmt(a.i("time")), "sort" to 0, "liked" to a.ids("likes").size(),
        "comment" to comments.size, "is_follow" to yesNo(db.isFollowing(me, a.i("uid"))), "is_my" to yesNo(a.i("uid") == me),
        "is_liked" to yesNo(a.ids("likes").hasId(me)), "is_collect" to yesNo(a.ids("collects").hasId(me)),
        "is_comment" to yesNo(comments.any { it.i("uid") == me }),
        "comments" to comments.sortedByDescending { it.i("time") }.take(3).map { commentOfAnswer(db, it) })
    return db.author(o, a.i("uid"), "")
}

/** IssueFollowBean.Data: a question with its best answer (most liked); is_read 2 = [me] has not opened it yet. */
private fun questionItem(db: Store, q: JsonObject, only: JsonObject? = null, me: Int = 0): JsonObject {
    val qid = q.i("question_id")
    val answers = answersOf(db, qid)
    val best = only ?: answers.maxWithOrNull(compareBy<JsonObject> { it.ids("likes").size() }.thenBy { it.i("time") })
    val o = db.obj("question_id" to qid, "title" to q.s("title"), "answer" to answers.size, "follow" to q.ids("follows").size(),
        "answer_id" to (best?.i("answer_id") ?: 0), "answer_time" to Store.fmt(best?.i("time") ?: q.i("time")),
        "description" to plain(best?.s("description") ?: q.s("description")), "img" to (best?.s("img") ?: q.s("img")),
        "liked" to (best?.ids("likes")?.size() ?: 0),
        "comment" to (best?.let { b -> db.answerComments.count { it.i("answer_id") == b.i("answer_id") } } ?: 0),
        "uid" to (best?.i("uid") ?: q.i("uid")), "is_authority" to if (db.user(best?.i("uid") ?: q.i("uid"))?.s("auth") == "1") 2 else 1,
        "is_read" to yesNo(me > 0 && q.i("uid") != me && !q.ids("reads").hasId(me)))
    return db.author(o, best?.i("uid") ?: q.i("uid"), "")
}

private fun issueList(db: Store, req: Req, list: List<JsonObject>, withUsers: Boolean): JsonObject {
    val title = req.s("title")
    val items = list.filter { title.isEmpty() || it.s("title").contains(title) }
    val page = db.page(items.map { questionItem(db, it, me = req.uid) }, req.page)
    val users = if (withUsers) db.follows.filter { it.i("uid") == req.uid }.mapNotNull { db.user(it.i("guid")) }
        .map { db.obj("face" to it.s("face"), "uid" to it.i("uid")) } else emptyList()
    return db.obj("count" to page.get("count"), "data" to page.get("data"), "usersTopic" to users)
}

private fun plazaUser(db: Store, u: JsonObject, me: Int, qid: Int = 0): JsonObject {
    val uid = u.i("uid")
    val invited = db.invites.any { it.i("question_id") == qid && it.i("iuid") == uid }
    return db.obj("uid" to uid, "face" to u.s("face"), "nickname" to u.s("nickname"), "is_follow" to yesNo(db.isFollowing(me, uid)),
        "is_invite" to yesNo(invited), "answer" to db.answers.count { it.i("uid") == uid },
        "follow" to db.follows.count { it.i("guid") == uid })
}

fun issueRoutes() {
    on("/questions/question_tj_t") { db, req ->
        issueList(db, req, db.questions.sortedByDescending { it.i("time") }, false)
    }
    on("/questions/question_hot") { db, req ->
        issueList(db, req, db.questions.sortedWith(compareByDescending<JsonObject> {
            answersOf(db, it.i("question_id")).size * 2 + it.ids("follows").size()
        }.thenByDescending { it.i("time") }), false)
    }
    on("/questions/question_gz") { db, req ->
        val me = db.me(req).i("uid")
        issueList(db, req, db.questions.filter { q ->
            q.ids("follows").hasId(me) || db.isFollowing(me, q.i("uid")) ||
                answersOf(db, q.i("question_id")).any { db.isFollowing(me, it.i("uid")) }
        }.sortedByDescending { it.i("time") }, true)
    }
    on("/questions/question_infos") { db, req ->
        val q = question(db, req.i("question_id"))
        val qid = q.i("question_id")
        if (req.uid > 0 && !q.ids("reads").hasId(req.uid)) q.ids("reads").add(req.uid)
        val answers = answersOf(db, qid).sortedByDescending { it.ids("likes").size() }
        val pages = db.pages(answers.size)
        db.obj("question_id" to qid, "title" to q.s("title"), "description" to q.s("description"),
            "description_" to plain(q.s("description")), "uid" to q.i("uid"), "answer" to answers.size,
            "answers" to db.slice(answers, 1).map { answerView(db, it, req.uid) }, "count" to pages, "pagesize" to pages,
            "follow" to q.ids("follows").size(), "is_follow" to yesNo(q.ids("follows").hasId(req.uid)),
            "is_my" to yesNo(q.i("uid") == req.uid), "topic" to topicsOf(db, q))
    }
    on("/questions/question_add") { db, req ->
        val me = db.me(req)
        val title = need(req.s("title"), "请输入问题标题")
        val topic = req.s("topic")
        val ids = topicIds(db.obj("topic" to topic))
        if (ids.isEmpty() || ids.any { t -> db.topics.none { it.i("topic_id") == t } }) throw Refuse(0, "请选择话题")
        val id = db.newId()
        db.questions.add(db.obj("question_id" to id, "uid" to me.i("uid"), "title" to title, "description" to req.s("description"),
            "img" to req.s("img"), "topic" to topic, "time" to db.now(), "follows" to JsonArray()))
        Msg("提问成功", id.toString())
    }
    on("/questions/add_list") { db, req ->
        val title = req.s("title")
        val words = title.filter { !it.isWhitespace() && it !in "？?，,。.！!" }
        db.page(db.questions.filter { q -> words.isNotEmpty() && words.any { q.s("title").contains(it) } }
            .sortedByDescending { q -> words.count { q.s("title").contains(it) } }.map { q ->
                db.obj("question_id" to q.i("question_id"), "title" to q.s("title"), "description" to q.s("description"),
                    "description_" to plain(q.s("description")), "answer" to answersOf(db, q.i("question_id")).size,
                    "follow" to q.ids("follows").size(), "uid" to q.i("uid"), "topic" to topicsOf(db, q))
            }, req.page)
    }
    on("/questions/question_follow") { db, req ->
        val me = db.me(req).i("uid")
        val q = question(db, req.i("question_id"))
        if (q.ids("follows").toggle(me)) Msg("关注成功") else Msg("已取消关注")
    }
    on("/systems/topic") { db, _ -> db.topics.sortedBy { it.i("sort") }.map { topicView(db, it) } }
    on("/questions/add_result") { db, req ->
        val q = question(db, req.i("question_id"))
        val qid = q.i("question_id")
        val users = db.users.filter { it.i("uid") != q.i("uid") }
            .sortedByDescending { u -> db.answers.count { it.i("uid") == u.i("uid") } }.take(5)
        db.obj("question_id" to qid, "title" to q.s("title"), "count" to answersOf(db, qid).size, "follow" to q.ids("follows").size(),
            "is_follow" to yesNo(q.ids("follows").hasId(req.uid)), "is_sj" to 1, "topic" to topicsOf(db, q),
            "users" to users.map { plazaUser(db, it, req.uid, qid) })
    }
    on("/questions/question_invite") { db, req ->
        val q = question(db, req.i("question_id"))
        val name = req.s("name")
        db.page(db.users.filter { it.i("uid") != q.i("uid") && it.i("uid") != req.uid && (name.isEmpty() || it.s("nickname").contains(name)) }
            .map { plazaUser(db, it, req.uid, q.i("question_id")) }, req.page)
    }
    on("/questions/question_invited") { db, req ->
        val me = db.me(req).i("uid")
        val q = question(db, req.i("question_id"))
        val iuid = req.i("iuid")
        if (db.user(iuid) == null) throw Refuse(0, "用户不存在")
        if (db.invites.any { it.i("question_id") == q.i("question_id") && it.i("iuid") == iuid }) throw Refuse(0, "已邀请过该用户")
        db.invites.add(db.obj("question_id" to q.i("question_id"), "iuid" to iuid, "uid" to me, "time" to db.now()))
        db.notify(iuid, me, "question", "users_invite", "邀请你回答", q.s("title"), q.i("question_id"))
        Msg("邀请成功")
    }
    on("/questions/answer_add") { db, req ->
        val me = db.me(req).i("uid")
        val q = question(db, req.i("question_id"))
        val description = need(req.s("description"), "请输入回答内容")
        val id = db.newId()
        db.answers.add(db.obj("answer_id" to id, "question_id" to q.i("question_id"), "uid" to me, "description" to description,
            "img" to req.s("img"), "time" to db.now(), "likes" to JsonArray(), "collects" to JsonArray()))
        db.notify(q.i("uid"), me, "question", "question_answer", "回答了你的问题", q.s("title"), q.i("question_id"), id)
        db.addPoints(me, 2, "answer", "回答")
        Msg("回答成功")
    }
    on("/questions/question_info") { db, req ->
        val a = answer(db, req.i("answer_id"))
        val q = question(db, a.i("question_id"))
        db.obj("question_id" to q.i("question_id"), "title" to q.s("title"), "answer" to answersOf(db, q.i("question_id")).size,
            "answers" to answerView(db, a, req.uid), "topic" to topicsOf(db, q))
    }
    on("/questions/answer_page") { db, req ->
        val q = question(db, req.i("question_id"))
        val list = answersOf(db, q.i("question_id")).sortedByDescending { it.ids("likes").size() }
        val slice = db.slice(list, req.page)
        if (slice.isEmpty()) throw Refuse(0, "暂无数据")
        slice.map { answerView(db, it, req.uid) }
    }
    on("/questions/comment_add") { db, req ->
        val me = db.me(req).i("uid")
        val a = answer(db, req.i("answer_id"))
        val content = need(req.s("content"), "请输入评论内容")
        db.answerComments.add(db.obj("comment_id" to db.newId(), "answer_id" to a.i("answer_id"), "uid" to me,
            "content" to content, "time" to db.now()))
        db.notify(a.i("uid"), me, "question", "answer_comment", "评论了你的回答", content, a.i("answer_id"))
        Msg("评论成功")
    }
    on("/questions/answer_comment") { db, req ->
        val a = answer(db, req.i("answer_id"))
        val list = db.answerComments.filter { it.i("answer_id") == a.i("answer_id") }.sortedByDescending { it.i("time") }
        val slice = db.slice(list, req.page)
        if (slice.isEmpty()) throw Refuse(0, "暂无数据")
        val pages = db.pages(list.size)
        db.obj("comments" to slice.map { commentOfAnswer(db, it) }, "count" to list.size, "pagesize" to pages)
    }
    on("/questions/users_square") { db, req ->
        val topic = req.i("topic")
        val users = db.users.filter { u ->
            topic == 0 || db.answers.any { a -> a.i("uid") == u.i("uid") && db.questions.any { it.i("question_id") == a.i("question_id") && topic in topicIds(it) } } ||
                db.questions.any { it.i("uid") == u.i("uid") && topic in topicIds(it) }
        }.sortedByDescending { u -> db.answers.count { it.i("uid") == u.i("uid") } }
        db.page(users.map { plazaUser(db, it, req.uid) }, req.page)
    }
    on("/questions/question_collect") { db, req ->
        val me = db.me(req).i("uid")
        val a = answer(db, req.i("answer_id"))
        if (a.ids("collects").toggle(me)) Msg("收藏成功") else Msg("已取消收藏")
    }
    on("/questions/question_liked") { db, req ->
        val me = db.me(req).i("uid")
        val a = answer(db, req.i("answer_id"))
        if (a.ids("likes").toggle(me)) {
            db.notify(a.i("uid"), me, "question", "answer_liked", "赞了你的回答", plain(a.s("description")).take(30), a.i("question_id"), a.i("answer_id"))
            Msg("点赞成功")
        } else Msg("已取消点赞")
    }
    on("/my/answer") { db, req ->
        val me = db.me(req).i("uid")
        collectedAnswers(db, req, me)
    }
    on("/person/question") { db, req ->
        db.page(db.questions.filter { it.i("uid") == req.uid }.sortedByDescending { it.i("time") }.map { questionItem(db, it) }, req.page)
    }
    on("/person/answer") { db, req ->
        db.page(db.answers.filter { it.i("uid") == req.uid }.sortedByDescending { it.i("time") }.mapNotNull { a ->
            db.questions.firstOrNull { it.i("question_id") == a.i("question_id") }?.let { questionItem(db, it, a) }
        }, req.page)
    }
    on("/person/gquestion") { db, req ->
        db.page(db.questions.filter { it.ids("follows").hasId(req.uid) }.sortedByDescending { it.i("time") }
            .map { questionItem(db, it) }, req.page)
    }
    on("/person/ganswer") { db, req -> collectedAnswers(db, req, req.uid) }
}

private fun collectedAnswers(db: Store, req: Req, uid: Int): JsonObject =
    db.page(db.answers.filter { it.ids("collects").hasId(uid) }.sortedByDescending { it.i("time") }.mapNotNull { a ->
        db.questions.firstOrNull { it.i("question_id") == a.i("question_id") }?.let { questionItem(db, it, a) }
    }, req.page)

// ---------------------------------------------------------------- messages

fun messageRoutes() {
    on("/news/index_t") { db, req ->
        val me = db.me(req).i("uid")
        val type = req.s("type").ifEmpty { "system" }
        db.page(db.messages.filter { it.i("uid") == me && it.s("cat") == type }.sortedByDescending { it.i("news_id") }.map { m ->
            val o = m.copy()
            o.remove("cat")
            o.addProperty("time", Store.fmt(m.i("time")))
            db.author(o, m.i("act_uid"), "")
        }, req.page)
    }
    on("/news/read_t") { db, req ->
        val me = db.me(req).i("uid")
        if (req.has("id")) {
            val m = db.messages.firstOrNull { it.i("news_id") == req.i("id") && it.i("uid") == me } ?: throw Refuse(0, "消息不存在")
            m.addProperty("status", 2)
        } else db.messages.filter { it.i("uid") == me }.forEach { it.addProperty("status", 2) }
        Msg("已读", "")
    }
    on("/news/readdel") { db, req ->
        val me = db.me(req).i("uid")
        db.messages.removeAll { it.i("uid") == me && it.i("status") == 2 }
        Msg("已清除已读消息", "")
    }
}
