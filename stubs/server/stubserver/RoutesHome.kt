// Replacement backend (see StubServer.kt): home feed, dynamics and their comments, read-aloud and
// check-in, points ranking, following users and the personal home page.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun dynamicView(db: Store, d: JsonObject, me: Int): JsonObject {
    val id = d.i("dynamic_id")
    val book = db.book(d.i("goods_id"))
    val o = db.obj("dynamic_id" to id, "uid" to d.i("uid"), "goods_id" to d.i("goods_id"), "type" to d.s("type"),
        "content" to d.s("content"), "is_amr" to d.i("is_amr"), "sound_time" to d.i("sound_time"), "page1" to d.i("page1"),
        "page" to d.s("page"), "cover_img" to (book?.s("cover_img") ?: ""), "goods_name" to (book?.s("goods_name") ?: ""),
        "liked_number" to d.ids("likes").size(), "is_like" to if (d.ids("likes").hasId(me)) 1 else 0,
        "comment_number" to db.comments.count { it.i("dynamic_id") == id },
        "is_comment" to if (db.comments.any { it.i("dynamic_id") == id && it.i("uid") == me }) 1 else 0,
        "time" to Store.fmt(d.i("time")))
    return db.author(o, d.i("uid"))
}

fun commentView(db: Store, c: JsonObject, me: Int): JsonObject {
    val o = db.obj("id" to c.i("id"), "dynamic_id" to c.i("dynamic_id"), "uid" to c.i("uid"), "content" to c.s("content"),
        "comment_time" to Store.fmt(c.i("time")), "time" to Store.fmt(c.i("time")), "status" to 1, "is_see" to 1,
        "is_my" to if (c.i("uid") == me) 2 else 1, "buid" to c.i("buid"),
        "name" to (db.user(c.i("uid"))?.s("nickname") ?: ""), "forums" to forumsView(db, c))
    return db.author(o, c.i("uid"), "")
}

fun forumsView(db: Store, c: JsonObject): List<JsonObject> = c.list("forums").map { f ->
    db.obj("id" to f.i("id"), "uid" to f.i("uid"), "touid" to f.i("touid"), "content" to f.s("content"),
        "time" to Store.fmt(f.i("time")), "nickname" to (db.user(f.i("uid"))?.s("nickname") ?: ""),
        "tonickname" to (db.user(f.i("touid"))?.s("nickname") ?: ""))
}

fun simpleBook(db: Store, b: JsonObject, me: Int): JsonObject {
    val shelf = db.bookshelf.firstOrNull { it.i("uid") == me && it.i("goods_id") == b.i("goods_id") }
    val last = db.dynamics.filter { it.i("uid") == me && it.i("goods_id") == b.i("goods_id") && it.s("type") in FEED }
        .maxByOrNull { it.i("time") }
    val page = maxOf(shelf?.i("read") ?: 0, last?.i("page1") ?: 0)
    return db.obj("cover_img" to b.s("cover_img"), "goods_id" to b.i("goods_id"), "goods_name" to b.s("goods_name"),
        "page1" to page.toString(), "max_page" to b.list("chapters").size)
}

val FEED = setOf("clock", "read")

private fun myDynamic(db: Store, req: Req): JsonObject {
    val d = db.dynamic(req.i("dynamic_id")) ?: throw Refuse(0, "动态不存在")
    if (d.i("uid") != req.uid) throw Refuse(0, "只能修改自己的动态")
    return d
}

fun homeRoutes() {
    on("/index/dynamiclist") { db, req ->
        val me = db.user(req.uid)
        val list = db.dynamics.filter { it.s("type") in FEED }.filter {
            req.s("type") != "school" || me == null || db.user(it.i("uid"))?.i("school_id") == me.i("school_id")
        }
        val sorted = if (req.s("type") == "zr") {
            list.sortedWith(compareByDescending<JsonObject> { it.ids("likes").size() + db.comments.count { c -> c.i("dynamic_id") == it.i("dynamic_id") } }
                .thenByDescending { it.i("time") })
        } else list.sortedByDescending { it.i("time") }
        db.page(sorted.map { dynamicView(db, it, req.uid) }, req.page)
    }
    on("/index/dynamic") { db, req ->
        val d = db.dynamic(req.i("dynamic_id"))?.takeIf { it.s("type") in FEED } ?: throw Refuse(0, "动态不存在或已删除")
        dynamicView(db, d, req.uid)
    }
    on("/systems/liked") { db, req ->
        val me = db.me(req)
        val d = db.dynamic(req.i("dynamic_id")) ?: throw Refuse(0, "动态不存在或已删除")
        if (d.ids("likes").toggle(me.i("uid"))) {
            db.notify(d.i("uid"), me.i("uid"), "dynamic", "dynamic_liked", "赞了你的动态", d.s("content").take(30), d.i("dynamic_id"))
            Msg("点赞成功")
        } else Msg("已取消点赞")
    }
    on("/systems/comment") { db, req ->
        val me = db.me(req)
        val d = db.dynamic(req.i("dynamic_id")) ?: throw Refuse(0, "动态不存在或已删除")
        val content = need(req.s("content"), "请输入评论内容")
        db.comments.add(db.obj("id" to db.newId(), "dynamic_id" to d.i("dynamic_id"), "uid" to me.i("uid"), "content" to content,
            "time" to db.now(), "forums" to JsonArray()))
        db.notify(d.i("uid"), me.i("uid"), "dynamic", "dynamic_comment", "评论了你的动态", content, d.i("dynamic_id"))
        Msg("评论成功")
    }
    on("/systems/commentList_t") { db, req ->
        val id = req.i("dynamic_id")
        db.page(db.comments.filter { it.i("dynamic_id") == id }.sortedByDescending { it.i("time") }.map { commentView(db, it, req.uid) }, req.page)
    }
    on("/systems/forum") { db, req ->
        val me = db.me(req)
        val c = db.comments.firstOrNull { it.i("id") == req.i("wid") } ?: throw Refuse(0, "评论不存在或已删除")
        val content = need(req.s("content"), "请输入回复内容")
        val touid = req.i("touid").takeIf { it > 0 } ?: c.i("uid")
        c.ids("forums").add(db.obj("id" to db.newId(), "uid" to me.i("uid"), "touid" to touid, "pid" to req.i("pid"),
            "content" to content, "time" to db.now()))
        db.notify(touid, me.i("uid"), "dynamic", "dynamic_comment_forum", "回复了你的评论", content, c.i("dynamic_id"))
        Msg("回复成功")
    }
    on("/systems/forumdel") { db, req ->
        val me = db.me(req).i("uid")
        val id = req.i("id")
        val c = db.comments.firstOrNull { it.i("id") == id }
        if (c != null) {
            if (c.i("uid") != me) throw Refuse(0, "只能删除自己的评论")
            db.comments.remove(c)
            return@on Msg("删除成功")
        }
        for (cm in db.comments) {
            val forums = cm.ids("forums")
            val at = forums.indexOfFirst { it.asJsonObject.i("id") == id }
            if (at >= 0) {
                if (forums[at].asJsonObject.i("uid") != me) throw Refuse(0, "只能删除自己的回复")
                forums.remove(at)
                return@on Msg("删除成功")
            }
        }
        throw Refuse(0, "评论不存在或已删除")
    }
    on("/systems/dynamicedit") { db, req ->
        val d = myDynamic(db, req)
        d.addProperty("content", need(req.s("content"), "请输入内容"))
        if (req.has("sound_time")) d.addProperty("sound_time", req.i("sound_time"))
        Msg("修改成功")
    }

    // ---- read aloud and check-in
    for (prefix in listOf("/read", "/clock")) {
        on("$prefix/book_t") { db, req ->
            val title = req.s("title")
            // type: the reading status of the tabs, 1 阅读中 (begun), 2 待阅读 (not begun), 3 已完成 (read to the last page)
            val type = req.i("type")
            db.page(db.books.filter { title.isEmpty() || it.s("goods_name").contains(title) }
                .sortedBy { it.i("listorder") }.map { simpleBook(db, it, req.uid) }.filter {
                    val page = it.s("page1").toInt()
                    val status = if (page == 0) 2 else if (page >= it.i("max_page")) 3 else 1
                    type == 0 || status == type
                }, req.page)
        }
        on("$prefix/to") { db, req ->
            val b = db.book(req.i("goods_id")) ?: throw Refuse(0, "书籍不存在")
            simpleBook(db, b, req.uid)
        }
    }
    on("/read/read_t") { db, req ->
        val me = db.me(req)
        val b = db.book(req.i("goods_id")) ?: throw Refuse(0, "书籍不存在")
        val url = need(req.s("url"), "请先录音")
        val seconds = req.i("sound_time")
        if (seconds <= 0) throw Refuse(0, "录音时间太短")
        val page = req.s("pagination").toIntOrNull() ?: 1
        db.dynamics.add(db.obj("dynamic_id" to db.newId(), "uid" to me.i("uid"), "goods_id" to b.i("goods_id"), "type" to "read",
            "content" to url, "is_amr" to 1, "sound_time" to seconds, "page1" to page, "page" to req.s("pagination"),
            "time" to db.now(), "likes" to JsonArray()))
        val points = maxOf(1, seconds / 60) * 2
        db.addPoints(me.i("uid"), points, "read", "朗读")
        Msg("朗读成功", points)
    }
    on("/clock/clock_t") { db, req ->
        val me = db.me(req)
        val b = db.book(req.i("goods_id")) ?: throw Refuse(0, "书籍不存在")
        val voice = req.i("type") == 2
        val content = if (voice) need(req.s("url"), "请先录音") else need(req.s("content"), "请输入打卡内容")
        val start = req.i("start")
        val end = maxOf(start, req.i("end"))
        val id = db.newId()
        db.dynamics.add(db.obj("dynamic_id" to id, "uid" to me.i("uid"), "goods_id" to b.i("goods_id"), "type" to "clock",
            "content" to content, "is_amr" to if (voice) 1 else 0, "sound_time" to req.i("sound_time"), "page1" to end,
            "page" to "$start-$end", "time" to db.now(), "likes" to JsonArray()))
        val point = 5
        db.addPoints(me.i("uid"), point, "clock", "打卡")
        Msg("打卡成功", db.obj("data" to id.toString(), "point" to point))
    }
    on("/clock/share") { db, req ->
        val d = db.dynamic(req.i("id")) ?: throw Refuse(0, "打卡不存在")
        val b = db.book(d.i("goods_id"))
        val o = db.obj("add_up" to db.dynamics.count { it.i("uid") == d.i("uid") && it.s("type") == "clock" },
            "cover_img" to (b?.s("cover_img") ?: ""), "description" to d.s("content"), "goods_id" to d.i("goods_id"),
            "shareimg" to (b?.s("cover_img") ?: ""), "shareurl" to "http://${req.host}/share/clock/${d.i("dynamic_id")}",
            "time" to d.i("time"), "title" to (b?.s("goods_name") ?: ""), "uid" to d.i("uid"))
        db.author(o, d.i("uid"), "")
    }
    on("/clock/sharefinish") { db, req ->
        val me = db.me(req)
        val d = db.dynamic(req.i("id")) ?: throw Refuse(0, "打卡不存在")
        val shared = d.ids("shared")
        if (shared.hasId(me.i("uid"))) return@on Msg("分享成功", "0")
        shared.add(me.i("uid"))
        db.addPoints(me.i("uid"), 1, "share", "分享")
        Msg("分享成功", "1")
    }

    // ---- points ranking
    on("/point/pointranking") { db, req ->
        db.page(ranking(db, req).mapIndexed { i, (u, points) ->
            db.obj("uid" to u.i("uid"), "face" to u.s("face"), "username" to u.s("username"), "nickname" to u.s("nickname"),
                "points" to points.toString(), "province" to u.s("province"), "city" to u.s("city"), "area" to u.s("area"),
                "school" to u.s("school"), "index" to i + 1)
        }, req.page)
    }
    on("/point/rankingList") { db, req ->
        val me = db.me(req)
        val list = ranking(db, req)
        val at = list.indexOfFirst { it.first === me }
        val o = db.obj("uid" to me.i("uid"), "points" to (list.getOrNull(at)?.second ?: 0), "ranking" to at + 1,
            "activityRule" to db.texts.s("acquire"))
        db.author(o, me.i("uid"))
    }

    // ---- following users
    on("/systems/follow") { db, req ->
        val me = db.me(req).i("uid")
        val guid = req.i("guid")
        if (db.user(guid) == null) throw Refuse(0, "用户不存在")
        if (guid == me) throw Refuse(0, "不能关注自己")
        val f = db.follows.firstOrNull { it.i("uid") == me && it.i("guid") == guid }
        if (f != null) {
            db.follows.remove(f); Msg("已取消关注")
        } else {
            db.follows.add(db.obj("uid" to me, "guid" to guid, "time" to db.now()))
            db.notify(guid, me, "system", "follow", "关注了你", "关注了你", me)
            Msg("关注成功")
        }
    }

    // ---- personal home page (uid = whose page, except /person/index where id is whose)
    on("/person/index") { db, req ->
        val u = db.user(req.i("id").takeIf { it > 0 } ?: req.uid) ?: throw Refuse(0, "用户不存在")
        val uid = u.i("uid")
        val o = db.obj("uid" to uid, "sex" to u.i("sex"), "remarks" to u.s("remarks"),
            "add_up" to db.dynamics.count { it.i("uid") == uid && it.s("type") == "clock" },
            "follow" to db.follows.count { it.i("uid") == uid },
            "like" to db.dynamics.filter { it.i("uid") == uid }.sumOf { it.ids("likes").size() },
            "is_follow" to if (db.isFollowing(req.uid, uid)) 1 else 0)
        db.author(o, uid)
        db.obj("user" to o)
    }
    on("/person/read") { db, req ->
        val uid = req.uid
        val latest = db.dynamics.filter { it.i("uid") == uid && it.s("type") in FEED }.sortedByDescending { it.i("time") }
            .distinctBy { it.i("goods_id") }
        db.page(latest.map { d ->
            val o = dynamicView(db, d, uid)
            o.addProperty("time", d.i("time"))
            val b = db.book(d.i("goods_id"))
            o.addProperty("author", b?.s("author") ?: "")
            o.addProperty("intro", b?.s("intro") ?: "")
            o
        }, req.page)
    }
    on("/person/read_list") { db, req ->
        val uid = req.uid
        db.page(db.dynamics.filter { it.i("uid") == uid && it.i("goods_id") == req.i("book_id") && it.s("type") in FEED }
            .sortedByDescending { it.i("time") }.map { userDynamic(db, it, req.uid) }, req.page)
    }
    on("/person/dynamic") { db, req ->
        val uid = req.uid
        val day = req.s("day").split("-").map { it.trim().toIntOrNull() }.let { p ->
            if (p.size == 3 && p.all { it != null }) "%04d-%02d-%02d".format(p[0], p[1], p[2]) else req.s("day")
        }
        db.page(db.dynamics.filter {
            it.i("uid") == uid && it.s("type") in FEED && (day.isEmpty() || Store.fmt(it.i("time"), "yyyy-MM-dd") == day)
        }.sortedByDescending { it.i("time") }.map { userDynamic(db, it, req.uid) }, req.page)
    }
    on("/person/bookreview") { db, req ->
        val uid = req.uid
        db.page(db.dynamics.filter { it.i("uid") == uid && it.s("type") in REVIEWS }.sortedByDescending { it.i("time") }.map {
            val o = reviewData(db, it)
            o.addProperty("type", if (it.s("type") == "lbookreview") "long" else "short")
            o.addProperty("time", it.i("time"))
            o.addProperty("mobile", "")
            val b = db.book(it.i("goods_id"))
            o.addProperty("cover_img", b?.s("cover_img") ?: "")
            o.addProperty("goods_name", b?.s("goods_name") ?: "")
            db.author(o, it.i("uid"))
        }, req.page)
    }
    on("/person/reads") { db, req ->
        val uid = req.uid
        db.page(db.dynamics.filter { it.i("uid") == uid && it.s("type") == "reflection" }.sortedByDescending { it.i("time") }.map {
            val o = reflectionView(db, it, uid)
            val b = db.book(it.i("goods_id"))
            o.addProperty("cover_img", b?.s("cover_img") ?: "")
            o.addProperty("goods_name", b?.s("goods_name") ?: "")
            o
        }, req.page)
    }
}

private fun userDynamic(db: Store, d: JsonObject, me: Int): JsonObject {
    val o = dynamicView(db, d, me)
    val u = db.user(d.i("uid"))
    o.addProperty("mobile", "")
    o.addProperty("username", u?.s("username") ?: "")
    o.addProperty("subject", u?.i("subject") ?: 0)
    o.addProperty("subject_name", db.subjectName(u?.i("subject") ?: 0))
    return o
}

/**
 * Users with their points for a ranking type, most first: "school" = the caller's school, "screen" = the filter sent
 * (province, city and area by name, school by id), "activity" = those with points from activities, counting only those.
 * times ("" = today, "month" = this month) is the period of the tabs that offer it ("all", "school"); the others count all.
 */
private fun ranking(db: Store, req: Req): List<Pair<JsonObject, Int>> {
    val me = db.user(req.uid)
    val type = req.s("type")
    val list = when (type) {
        "school" -> db.users.filter { me != null && it.i("school_id") == me.i("school_id") }
        "screen" -> db.users.filter { u ->
            listOf("province", "city", "area").all { req.s(it).isEmpty() || u.s(it) == req.s(it) } &&
                (req.s("school").isEmpty() || u.i("school_id") == req.i("school"))
        }
        else -> db.users
    }
    val period = if (type == "school" || type == "all") Store.fmt(db.now(), if (req.s("times") == "month") "yyyy-MM" else "yyyy-MM-dd") else ""
    fun points(u: JsonObject): Int = if (period.isEmpty() && type != "activity") u.i("points") else db.pointLog.filter {
        it.i("uid") == u.i("uid") && it.s("time").startsWith(period) && (type != "activity" || it.s("type") == "activity")
    }.sumOf { it.i("income") - it.i("expense") }
    return list.map { it to points(it) }.filter { type != "activity" || it.second > 0 }
        .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenBy { it.first.i("uid") })
}
