// Replacement backend (see StubServer.kt): follow and fans lists, reports, feedback, the reading
// plan (questionnaire, recommended books, their orders) and the admin statistics (admins: auth != "0").
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun admin(db: Store, req: Req): JsonObject {
    val me = db.me(req)
    if (me.s("auth") == "0" || me.s("auth").isEmpty()) throw Refuse(0, "没有管理权限")
    return me
}

private fun followItem(db: Store, shown: JsonObject, f: JsonObject, me: Int, fans: Boolean): JsonObject {
    val o = db.obj("uid" to if (fans) shown.i("uid") else me, "guid" to if (fans) me else shown.i("uid"), "sex" to shown.i("sex"),
        "time" to f.i("time"), "isfollow" to if (db.isFollowing(me, shown.i("uid"))) 2 else 1)
    return db.author(o, shown.i("uid"))
}

private fun feedbackItem(db: Store, f: JsonObject) = db.obj("id" to f.i("id"), "content" to f.s("content"),
    "time" to Store.fmt(f.i("time")), "is_comment" to if (f.list("comment").any { it.i("issend") == 2 }) 2 else 1)  // 1: no reply yet

private fun feedbackDetail(db: Store, f: JsonObject): JsonObject {
    val u = db.user(f.i("uid"))
    return db.obj("id" to f.i("id"), "uid" to f.i("uid"), "content" to f.s("content"), "time" to Store.fmt(f.i("time")),
        "status" to f.i("status"), "is_read" to if (f.i("status") == 2) 2 else f.i("is_read"), "read_time" to f.s("read_time"), "issend" to 1, "iswho" to "user",
        "email" to (u?.s("email") ?: ""), "username" to (u?.s("nickname") ?: ""), "mobile" to (u?.s("mobile") ?: ""),
        "face" to (u?.s("face") ?: ""), "province" to (u?.s("province") ?: ""), "city" to (u?.s("city") ?: ""), "area" to (u?.s("area") ?: ""),
        "comment" to f.list("comment").map { c ->
            c.copy().put("time", Store.fmt(c.i("time"))).put("username", db.user(c.i("uid"))?.s("nickname") ?: "")
        })
}

private fun feedbackList(db: Store, req: Req, list: List<JsonObject>, admin: Boolean = false): JsonObject {
    val status = req.i("status")
    val filtered = list.filter { status == 0 || it.i("status") == status }.sortedByDescending { it.i("time") }
    val slice = db.slice(filtered, req.page)
    if (slice.isEmpty()) throw Refuse(0, "暂无数据")
    val items = slice.map { feedbackItem(db, it) }
    return db.obj("count" to if (admin) filtered.size else db.pages(filtered.size), "page" to db.pages(filtered.size), "number" to filtered.size,
        "data" to items, "feedback" to items)
}

/** Users inside a region filter of codes (province/city/area codes of the seed's regions). */
private fun inRegion(db: Store, u: JsonObject, p: String, c: String, a: String): Boolean {
    val school = db.schools.firstOrNull { it.i("school_id") == u.i("school_id") } ?: return p.isEmpty() && c.isEmpty() && a.isEmpty()
    val code = school.s("acode")
    return (a.isEmpty() || code == a) && (c.isEmpty() || code.take(4) == c.take(4)) && (p.isEmpty() || code.take(2) == p.take(2))
}

private fun regionTree(db: Store) = db.regions.map { p ->
    db.obj("value" to p.s("code"), "text" to p.s("name"), "children" to p.list("children").map { c ->
        db.obj("value" to c.s("code"), "text" to c.s("name"), "children" to c.list("children").map { a ->
            db.obj("value" to a.s("code"), "text" to a.s("name"), "children" to JsonArray())
        })
    })
}

private fun planBooks(db: Store) =
    db.books.filter { !isFree(it) }.ifEmpty { db.books }.sortedBy { it.i("listorder") }

fun otherRoutes() {
    // ---- follow / fans
    on("/my/follow") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.follows.filter { it.i("uid") == me }.sortedByDescending { it.i("time") }.mapNotNull { f ->
            db.user(f.i("guid"))?.let { followItem(db, it, f, me, false) }
        }, req.page)
    }
    on("/my/bfollow") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.follows.filter { it.i("guid") == me }.sortedByDescending { it.i("time") }.mapNotNull { f ->
            db.user(f.i("uid"))?.let { followItem(db, it, f, me, true) }
        }, req.page)
    }

    // ---- reports
    on("/systems/complains") { db, _ -> db.reportReasons }
    on("/systems/complain") { db, req ->
        val me = db.me(req).i("uid")
        need(req.s("title"), "请选择举报原因")
        if (req.i("wid") <= 0) throw Refuse(0, "举报对象有误")
        val id = db.newId()
        db.reports.add(db.obj("id" to id, "uid" to me, "title" to req.s("title"), "titles" to req.s("titles"), "wid" to req.i("wid"),
            "type" to req.i("type"), "picture" to req.s("picture"), "content" to req.s("content"), "time" to db.now()))
        db.notify(me, 0, "system", "users_complain", "举报审核", "你的举报已提交，我们会尽快处理", id)
        Msg("举报成功", id.toString())
    }

    // ---- feedback
    on("/my/feedback") { db, req ->
        val me = db.me(req).i("uid")
        feedbackList(db, req, db.feedbacks.filter { it.i("uid") == me })
    }
    on("/my/feedback_add") { db, req ->
        val me = db.me(req).i("uid")
        val content = need(req.s("content"), "请输入反馈内容")
        db.feedbacks.add(db.obj("id" to db.newId(), "uid" to me, "content" to content, "status" to 1, "is_read" to 0, "read_time" to "",
            "time" to db.now(), "comment" to JsonArray()))
        Msg("提交成功")
    }
    on("/my/feedback_info") { db, req ->
        val me = db.me(req).i("uid")
        feedbackDetail(db, db.feedbacks.firstOrNull { it.i("id") == req.i("id") && it.i("uid") == me } ?: throw Refuse(0, "反馈不存在"))
    }
    on("/my/feedback_edit") { db, req ->
        val me = db.me(req).i("uid")
        val f = db.feedbacks.firstOrNull { it.i("id") == req.i("id") && it.i("uid") == me } ?: throw Refuse(0, "反馈不存在")
        f.ids("comment").add(db.obj("id" to db.newId(), "feedback_id" to f.i("id"), "uid" to me, "buid" to 0, "issend" to 1,
            "content" to need(req.s("content"), "请输入内容"), "time" to db.now()))
        Msg("提交成功")
    }
    on("/admin/feedback") { db, req ->
        admin(db, req)
        // the region filter comes as codes of the admin region tree
        feedbackList(db, req, db.feedbacks.filter { f ->
            db.user(f.i("uid"))?.let { u -> inRegion(db, u, req.s("province"), req.s("city"), req.s("area")) } ?: true
        }, admin = true)
    }
    on("/admin/feedback_info") { db, req ->
        admin(db, req)
        val f = db.feedbacks.firstOrNull { it.i("id") == req.i("id") } ?: throw Refuse(0, "反馈不存在")
        if (f.i("is_read") == 0) {
            f.addProperty("is_read", 1); f.addProperty("read_time", Store.fmt(db.now()))
        }
        feedbackDetail(db, f)
    }
    on("/admin/feedback_comment") { db, req ->
        val me = admin(db, req).i("uid")
        val f = db.feedbacks.firstOrNull { it.i("id") == req.i("id") } ?: throw Refuse(0, "反馈不存在")
        val content = need(req.s("content"), "请输入回复内容")
        f.ids("comment").add(db.obj("id" to db.newId(), "feedback_id" to f.i("id"), "uid" to me, "buid" to f.i("uid"), "issend" to 2,
            "content" to content, "time" to db.now()))
        db.notify(f.i("uid"), me, "feedback", "users_feedback", "回复了你的反馈", content, f.i("id"))
        Msg("回复成功")
    }
    on("/admin/feedback_ok") { db, req ->
        admin(db, req)
        val f = db.feedbacks.firstOrNull { it.i("id") == req.i("id") } ?: throw Refuse(0, "反馈不存在")
        f.addProperty("status", 2)
        Msg("已标记为已解决")
    }

    // ---- admin statistics
    on("/admin/index") { db, req ->
        admin(db, req)
        val users = db.users.filter { inRegion(db, it, req.s("province"), req.s("city"), req.s("area")) }
        val ids = users.map { it.i("uid") }.toSet()
        val today = Store.fmt(db.now(), "yyyy-MM-dd")
        val clocks = db.dynamics.filter { it.i("uid") in ids && it.s("type") in FEED }
        db.obj("countJR" to users.count { Store.fmt(it.i("create_time"), "yyyy-MM-dd") == today }, "countZR" to users.size,
            "countZJ" to users.sumOf { it.i("points") }, "countZF" to db.feedbacks.count { it.i("uid") in ids },
            "countZS" to db.dynamics.count { it.i("uid") in ids && it.s("type") in REVIEWS }, "countZD" to clocks.size.toString(),
            "countZX" to db.dynamics.count { it.i("uid") in ids && it.s("type") == "reflection" },
            "read" to (6 downTo 0).map { back ->
                val day = Store.fmt(db.now() - back * 86400, "yyyy-MM-dd")
                db.obj("time" to day.substring(5), "read" to clocks.count { Store.fmt(it.i("time"), "yyyy-MM-dd") == day })
            })
    }
    on("/admin/provinces") { db, _ -> regionTree(db) }
    on("/admin/province") { db, req -> admin(db, req); regionTree(db) }
    on("/admin/personal_score") { db, req ->
        admin(db, req)
        db.page(db.users.filter { inRegion(db, it, req.s("provinceCode"), req.s("cityCode"), req.s("areaCode")) }
            .sortedByDescending { it.i("points") }.mapIndexed { i, u ->
                db.author(db.obj("uid" to u.i("uid"), "username" to u.s("username"), "points" to u.i("points").toString(), "index" to i + 1), u.i("uid"))
            }, req.page)
    }
    for ((path, average) in listOf("/admin/schools_score" to false, "/admin/school_score" to true)) {
        on(path) { db, req ->
            admin(db, req)
            val p = req.s("provinceCode"); val c = req.s("cityCode"); val a = req.s("areaCode")
            val rows = db.schools.filter { s -> (a.isEmpty() || s.s("acode") == a) && (c.isEmpty() || s.s("acode").take(4) == c.take(4)) && (p.isEmpty() || s.s("acode").take(2) == p.take(2)) }
                .map { s ->
                    val members = db.users.filter { it.i("school_id") == s.i("school_id") }
                    val total = members.sumOf { it.i("points") }
                    s to if (average) (if (members.isEmpty()) 0 else total / members.size) else total
                }.sortedByDescending { it.second }
            db.page(rows.mapIndexed { i, (s, points) ->
                val (pn, cn, an) = regionNames(db, s.s("acode"))
                db.obj("uid" to s.i("school_id"), "username" to s.s("school_name"), "nickname" to s.s("school_name"), "face" to "",
                    "points" to points.toString(), "province" to pn, "city" to cn, "area" to an, "school" to s.s("school_name"), "index" to i + 1)
            }, req.page)
        }
    }
    on("/admin/sel_school") { db, req ->
        admin(db, req)
        val title = req.s("title")
        db.page(db.schools.filter { s ->
            val (pn, cn, an) = regionNames(db, s.s("acode"))
            (req.s("province").isEmpty() || req.s("province") == pn || s.s("acode").take(2) == req.s("province").take(2)) &&
                (req.s("city").isEmpty() || req.s("city") == cn || s.s("acode").take(4) == req.s("city").take(4)) &&
                (req.s("area").isEmpty() || req.s("area") == an || s.s("acode") == req.s("area")) &&
                (title.isEmpty() || s.s("school_name").contains(title))
        }.map { s ->
            val (pn, cn, an) = regionNames(db, s.s("acode"))
            db.obj("school_id" to s.i("school_id"), "school_name" to s.s("school_name"), "province" to pn, "city" to cn, "area" to an,
                "pcode" to s.s("acode").take(2) + "0000", "ccode" to s.s("acode").take(4) + "00", "acode" to s.s("acode"))
        }, req.page, 20)
    }
    for ((path, byPoints) in listOf("/admin/user" to false, "/admin/point" to true)) {
        on(path) { db, req ->
            admin(db, req)
            val (from, to) = timeRange(req)
            val schoolIds = req.s("school").split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
            val p = req.s("province"); val c = req.s("city"); val a = req.s("area")
            val rows = db.schools.filter { s -> (schoolIds.isEmpty() || s.i("school_id") in schoolIds) && (a.isEmpty() || s.s("acode") == a) &&
                (c.isEmpty() || s.s("acode").take(4) == c.take(4)) && (p.isEmpty() || s.s("acode").take(2) == p.take(2)) }.map { s ->
                val members = db.users.filter { it.i("school_id") == s.i("school_id") && it.i("create_time") in from..to }
                db.obj("school_id" to s.i("school_id"), "school_name" to s.s("school_name"), "user" to members.size,
                    "points" to members.sumOf { it.i("points") })
            }.sortedByDescending { if (byPoints) it.i("points") else it.i("user") }
            val slice = db.slice(rows, req.page, 20)
            // count is the number of schools found (the screen shows 学校总数); a page past the last one is empty
            if (slice.isEmpty() && req.page == 1) throw Refuse(0, "暂无数据")
            db.obj("school" to slice, "page" to req.page, "count" to rows.size)
        }
    }
    for ((path, byPoints) in listOf("/admin/schoolu" to false, "/admin/schoolp" to true)) {
        on(path) { db, req ->
            admin(db, req)
            val (from, to) = timeRange(req)
            val members = db.users.filter { it.i("school_id") == req.i("school") && it.i("create_time") in from..to }
                .sortedByDescending { if (byPoints) it.i("points") else it.i("create_time") }
            val slice = db.slice(members, req.page, 20)
            if (slice.isEmpty()) throw Refuse(0, "暂无数据")
            db.obj("page" to db.pages(members.size, 20), "count" to if (byPoints) members.sumOf { it.i("points") } else members.size, "school" to slice.map { u ->
                db.obj("uid" to u.i("uid"), "username" to u.s("username"), "face" to u.s("face"), "points" to u.i("points"),
                    "user" to 1, "create_time" to Store.fmt(u.i("create_time")))
            })
        }
    }

    // ---- reading plan
    on("/exam/index") { db, _ ->
        db.exam.sortedBy { it.i("sort") }.map { q ->
            q.copy().put("time", 0).put("answer", q.list("answer").map { it.copy().put("select", false) })
        }
    }
    on("/exam/complete") { db, req ->
        val me = db.me(req)
        val pairs = req.s("answer").split(',').filter { it.contains('|') }
        if (pairs.isEmpty()) throw Refuse(0, "请完成答题")
        val answered = pairs.map { it.substringBefore('|').toIntOrNull() ?: 0 }.toSet()
        if (db.exam.any { it.i("id") !in answered }) throw Refuse(0, "还有题目未作答")
        val id = db.newId()
        db.examLogs.add(db.obj("id" to id, "uid" to me.i("uid"), "answer" to req.s("answer"), "time" to db.now()))
        // is_exam 1 sends the user to the questionnaire; once answered the entries open the plan log
        me.addProperty("is_exam", 2)
        Msg("提交成功", id.toString())
    }
    on("/exam/exams") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.examLogs.filter { it.i("uid") == me }.sortedByDescending { it.i("time") }.map { l ->
            val books = planBooks(db)
            db.obj("id" to l.i("id"), "count" to books.size, "goods_name" to books.joinToString("、") { it.s("goods_name") },
                "time" to Store.fmt(l.i("time")), "type" to "阅读计划")
        }, req.page)
    }
    on("/exam/books") { db, req ->
        val me = db.me(req).i("uid")
        if (db.examLogs.none { it.i("id") == req.i("id") && it.i("uid") == me }) throw Refuse(0, "阅读计划不存在")
        val books = planBooks(db)
        val slice = db.slice(books, req.page)
        if (slice.isEmpty()) throw Refuse(0, "暂无数据")
        db.obj("count" to db.pages(books.size), "info" to listOf("根据你的答题结果，推荐以下书目", "建议每天阅读30分钟"),
            "data" to slice.map { b ->
                db.obj("goods_id" to b.i("goods_id"), "goods_name" to b.s("goods_name"), "cover_img" to b.s("cover_img"),
                    "android_price" to b.s("android_price"), "ios_price" to b.s("android_price"), "rmb" to b.s("android_price"), "select" to false)
            })
    }
    on("/exam/order") { db, req ->
        val me = db.me(req).i("uid")
        val ids = req.s("goods_id").split(',').mapNotNull { it.trim().toIntOrNull() }
        val books = ids.map { book(db, it) }
        if (books.isEmpty()) throw Refuse(0, "请选择书籍")
        val site = req.i("site_id")
        val address = if (site > 0) db.addresses.firstOrNull { it.i("uid") == me && it.i("address_id") == site }
        else db.addresses.firstOrNull { it.i("uid") == me && it.s("is_default") == "1" }
        db.obj("address" to address, "postage" to db.config.s("postage"), "postage_num" to db.config.s("postage"),
            "data" to books.map { b ->
                db.obj("goods_id" to b.i("goods_id"), "goods_name" to b.s("goods_name"), "cover_img" to b.s("cover_img"), "num" to 1,
                    "android_price" to b.s("android_price"), "ios_price" to b.s("android_price"))
            })
    }
    on("/exam/pay") { db, req ->
        val me = db.me(req).i("uid")
        val ids = req.s("goods_id").split(',').mapNotNull { it.trim().toIntOrNull() }
        val numbers = req.s("number").split(',').map { it.trim().toIntOrNull() ?: 1 }
        val books = ids.map { book(db, it) }
        if (books.isEmpty()) throw Refuse(0, "请选择书籍")
        if (db.addresses.none { it.i("uid") == me && it.i("address_id") == req.i("address_id") }) throw Refuse(0, "请选择收货地址")
        val subtotal = books.indices.sumOf { books[it].d(req.s("field").ifEmpty { "android_price" }) * (numbers.getOrNull(it) ?: 1) }
        val total = subtotal + postage(db, subtotal)
        val id = "E${db.newId()}"
        db.orders.add(db.obj("order_id" to id, "kind" to "exam", "uid" to me, "wid" to req.i("wid"), "amount" to String.format("%.2f", total),
            "payment" to need(req.s("pay_type"), "请选择支付方式"), "status" to 1, "time" to db.now(),
            "goods" to books.mapIndexed { i, b -> db.obj("goods_id" to b.i("goods_id"), "number" to (numbers.getOrNull(i) ?: 1)) }))
        payData(db, id, req.s("pay_type"), String.format("%.2f", total))
    }
    on("/my/order_exam") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.orders.filter { it.i("uid") == me && it.s("kind") == "exam" }.sortedByDescending { it.i("time") }.map { o ->
            db.obj("order_id" to o.s("order_id"), "payment" to o.s("payment"), "price" to o.s("amount"), "status" to o.i("status"),
                "time" to Store.fmt(o.i("time")), "express" to "", "tracking" to "", "detail" to o.list("goods").mapNotNull { g ->
                    db.book(g.i("goods_id"))?.let { b ->
                        db.obj("goods_id" to b.i("goods_id"), "goods_name" to b.s("goods_name"), "cover_img" to b.s("cover_img"),
                            "intro" to b.s("intro"), "number" to g.i("number"), "price" to b.s("android_price"))
                    }
                })
        }, req.page)
    }
}

/** stime/etime as yyyy-MM-dd (either may be empty) in epoch seconds. */
private fun timeRange(req: Req): Pair<Int, Int> {
    val f = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
    fun parse(s: String) = try { (f.parse(s.take(10)).time / 1000).toInt() } catch (e: Exception) { null }
    return (parse(req.s("stime")) ?: 0) to ((parse(req.s("etime"))?.plus(86399)) ?: Int.MAX_VALUE)
}
