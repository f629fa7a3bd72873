// Replacement backend (see StubServer.kt): activities ("challenges"): list, publish, join, daily
// check-in, ranking, bonus and share. Paid joining hands an order to the pay SDK and stays unpaid here.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale

private fun activity(db: Store, id: Int): JsonObject =
    db.activities.firstOrNull { it.i("activity_id") == id } ?: throw Refuse(0, "活动不存在")

private fun endSeconds(a: JsonObject): Long = try {
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(a.s("endtime")).time / 1000
} catch (e: Exception) {
    Long.MAX_VALUE
}

private fun expired(db: Store, a: JsonObject) = endSeconds(a) < db.now()

private fun today(db: Store) = Store.fmt(db.now(), "yyyy-MM-dd")

/** The app sends the day unpadded ("2026-3-5"); both forms are read. */
private fun dayOf(day: String): String = try {
    SimpleDateFormat("yyyy-M-d", Locale.CHINA).run { format(parse(day)) }
} catch (e: Exception) {
    day
}

private fun partake(db: Store, aid: Int, uid: Int) = db.partakes.firstOrNull { it.i("activity_id") == aid && it.i("uid") == uid }

private fun daysOf(db: Store, aid: Int, uid: Int) =
    db.records.filter { it.i("activity_id") == aid && it.i("uid") == uid }.map { Store.fmt(it.i("time"), "yyyy-MM-dd") }.distinct()

private fun jackpot(db: Store, a: JsonObject): Int =
    if (a.i("isjl") != 2) 0 else (if (a.i("paid") == 1) a.i("csjj") else 0) + a.i("cyje") * db.partakes.count { it.i("activity_id") == a.i("activity_id") && it.i("uid") != a.i("uid") }

private fun finishers(db: Store, a: JsonObject) =
    db.partakes.filter { it.i("activity_id") == a.i("activity_id") && daysOf(db, a.i("activity_id"), it.i("uid")).size >= a.i("dkts") }

fun doingView(db: Store, a: JsonObject, me: Int): JsonObject {
    val aid = a.i("activity_id")
    val joined = partake(db, aid, me)
    val creator = a.i("uid") == me
    val mustPay = when {
        creator -> a.i("isjl") == 2 && a.i("csjj") > 0 && a.i("paid") != 1
        else -> a.i("isjl") == 2 && a.i("cyje") > 0 && joined == null
    }
    val o = a.copy()
    o.remove("paid")
    o.addProperty("activity", db.partakes.count { it.i("activity_id") == aid })
    o.addProperty("status", a.i("status").takeIf { it > 0 } ?: 2)
    o.addProperty("pay", if (mustPay) 1 else 0)
    o.addProperty("is_activity", if (joined != null) 2 else 1)
    o.addProperty("ua_id", joined?.i("ua_id") ?: 0)
    o.addProperty("is_record", if (daysOf(db, aid, me).contains(today(db))) 2 else 1)
    o.addProperty("is_expire", if (expired(db, a)) 2 else 1)
    o.addProperty("is_over", if (expired(db, a)) 2 else 1)
    o.addProperty("is_authority", if (creator) 2 else 1)
    o.addProperty("jackpot", jackpot(db, a))
    o.addProperty("balance", (db.user(me)?.s("balance")?.toDoubleOrNull() ?: 0.0).toInt())
    o.addProperty("time", Store.fmt(a.i("time")))
    return db.author(o, a.i("uid"), "")
}

private fun recordView(db: Store, r: JsonObject, me: Int): JsonObject {
    val o = db.obj("record_id" to r.i("record_id"), "activity_id" to r.i("activity_id"), "uid" to r.i("uid"), "content" to r.s("content"),
        "img" to r.s("img"), "liked" to r.ids("likes").size(), "is_liked" to if (r.ids("likes").hasId(me)) 2 else 1,
        "time" to Store.fmt(r.i("time")))
    return db.author(o, r.i("uid"), "")
}

private fun rankingList(db: Store, a: JsonObject): List<JsonObject> {
    val aid = a.i("activity_id")
    return db.partakes.filter { it.i("activity_id") == aid }
        .map { p -> p to daysOf(db, aid, p.i("uid")).size }
        .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenBy { it.first.i("time") })
        .mapIndexed { i, (p, days) ->
            db.author(db.obj("activity_id" to aid, "uid" to p.i("uid"), "day" to days, "index" to i + 1), p.i("uid"), "")
        }
}

private fun join(db: Store, a: JsonObject, uid: Int): JsonObject {
    val p = db.obj("ua_id" to db.newId(), "activity_id" to a.i("activity_id"), "uid" to uid, "time" to db.now())
    db.partakes.add(p)
    return p
}

fun doingRoutes() {
    on("/challenge/index") { db, req ->
        val code = req.s("hcode")
        db.page(db.activities.filter { if (code.isNotEmpty()) it.s("code") == code else it.i("isgk") == 2 }
            .sortedByDescending { it.i("time") }.map { doingView(db, it, req.uid) }, req.page)
    }
    on("/challenge/add") { db, req ->
        val me = db.me(req).i("uid")
        val title = need(req.s("title"), "请输入活动标题")
        need(req.s("description"), "请输入活动介绍")
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val start = try { fmt.parse(req.s("startime")) } catch (e: Exception) { throw Refuse(0, "请选择开始时间") }
        val end = try { fmt.parse(req.s("endtime")) } catch (e: Exception) { throw Refuse(0, "请选择结束时间") }
        if (!end.after(start)) throw Refuse(0, "结束时间须晚于开始时间")
        if (req.i("isjl") == 2 && req.i("dkts") <= 0) throw Refuse(0, "请填写打卡天数")
        if (req.i("isxz") == 2 && req.i("cyrs") <= 0) throw Refuse(0, "请填写参与人数")
        var code: Int
        do { code = 1000 + java.util.Random().nextInt(9000) } while (db.activities.any { it.i("code") == code })
        val id = db.newId()
        val img = Regex("<img[^>]*src=\"([^\"]+)\"").find(req.s("description"))?.groupValues?.get(1) ?: ""
        db.activities.add(db.obj("activity_id" to id, "uid" to me, "title" to title, "description" to req.s("description"), "img" to img,
            "startime" to req.s("startime"), "endtime" to req.s("endtime"), "isxz" to req.i("isxz", 1), "isjl" to req.i("isjl", 1),
            "isgk" to req.i("isgk", 2), "cyrs" to req.i("cyrs"), "dkts" to req.i("dkts"), "cyje" to req.i("cyje"), "csjj" to req.i("csjj"),
            "code" to code, "status" to 2, "time" to db.now()))
        Msg("发布成功", id.toString())
    }
    on("/challenge/launch") { db, req ->
        db.page(db.activities.filter { it.i("uid") == req.uid }.sortedByDescending { it.i("time") }.map { doingView(db, it, req.uid) }, req.page)
    }
    on("/person/launch") { db, req ->
        db.page(db.activities.filter { it.i("uid") == req.uid }.sortedByDescending { it.i("time") }.map { doingView(db, it, req.uid) }, req.page)
    }
    on("/challenge/partake") { db, req ->
        db.page(db.partakes.filter { it.i("uid") == req.uid }.sortedByDescending { it.i("time") }
            .mapNotNull { p -> db.activities.firstOrNull { it.i("activity_id") == p.i("activity_id") } }
            .map { doingView(db, it, req.uid) }, req.page)
    }
    on("/challenge/rule") { db, req -> doingView(db, activity(db, req.i("activity_id")), req.uid) }
    on("/challenge/activity_ranking") { db, req -> db.page(rankingList(db, activity(db, req.i("activity_id"))), req.page, 20) }
    on("/challenge/my_ranking") { db, req ->
        val me = db.me(req).i("uid")
        val a = activity(db, req.i("activity_id"))
        // One who has not joined gets a row of its own with no days and no place.
        rankingList(db, a).firstOrNull { it.i("uid") == me }
            ?: db.author(db.obj("activity_id" to a.i("activity_id"), "uid" to me, "day" to 0, "index" to 0), me, "")
    }
    on("/challenge/activity_record") { db, req ->
        val a = activity(db, req.i("activity_id"))
        val buid = req.i("buid")
        db.page(db.records.filter { it.i("activity_id") == a.i("activity_id") && (buid <= 0 || it.i("uid") == buid) }
            .sortedByDescending { it.i("time") }.map { recordView(db, it, req.uid) }, req.page)
    }
    on("/challenge/record_info") { db, req ->
        val a = activity(db, req.i("activity_id"))
        val aid = a.i("activity_id")
        val r = if (req.i("record_id") > 0) db.records.firstOrNull { it.i("record_id") == req.i("record_id") }
        else db.records.filter { it.i("activity_id") == aid && it.i("uid") == (req.i("buid").takeIf { b -> b > 0 } ?: req.uid) }
            .firstOrNull { req.s("day").isEmpty() || Store.fmt(it.i("time"), "yyyy-M-d") == dayOf(req.s("day")) }
        if (r == null) throw Refuse(0, "暂无打卡记录")
        val o = recordView(db, r, req.uid)
        o.addProperty("time", r.i("time"))
        o.addProperty("time_", Store.fmt(r.i("time")))
        o.addProperty("timerl", Store.fmt(r.i("time"), "yyyy-MM-dd"))
        o.add("days", db.tree(daysOf(db, aid, r.i("uid"))))
        o
    }
    on("/challenge/record") { db, req ->
        val me = db.me(req).i("uid")
        val a = activity(db, req.i("activity_id"))
        val p = partake(db, a.i("activity_id"), me) ?: throw Refuse(0, "请先参与活动")
        if (expired(db, a)) throw Refuse(0, "活动已结束")
        if (daysOf(db, a.i("activity_id"), me).contains(today(db))) throw Refuse(0, "今天已打卡")
        val content = need(req.s("content"), "请输入打卡内容")
        val img = Regex("<img[^>]*src=\"([^\"]+)\"").find(content)?.groupValues?.get(1) ?: ""
        db.records.add(db.obj("record_id" to db.newId(), "activity_id" to a.i("activity_id"), "ua_id" to p.i("ua_id"), "uid" to me,
            "content" to content, "img" to img, "time" to db.now(), "likes" to JsonArray()))
        db.addPoints(me, 2, "activity", "挑战打卡")
        Msg("打卡成功")
    }
    on("/challenge/activity_partake") { db, req ->
        val me = db.me(req).i("uid")
        val a = activity(db, req.i("activity_id"))
        if (partake(db, a.i("activity_id"), me) != null) throw Refuse(0, "你已参与该活动")
        if (expired(db, a)) throw Refuse(0, "活动已结束")
        if (a.i("isxz") == 2 && db.partakes.count { it.i("activity_id") == a.i("activity_id") } >= a.i("cyrs")) throw Refuse(0, "该活动参与人数已满")
        if (a.i("isjl") == 2 && a.i("cyje") > 0) throw Refuse(0, "该活动需付费参与")
        Msg("参与成功", join(db, a, me).i("ua_id").toString())
    }
    on("/challenge/pay") { db, req ->
        val me = db.me(req).i("uid")
        val a = activity(db, req.i("activity_id"))
        val amount = if (a.i("uid") == me) a.i("csjj") else a.i("cyje")
        if (amount <= 0) throw Refuse(0, "该活动无需付费")
        val id = "A${db.newId()}"
        db.orders.add(db.obj("order_id" to id, "kind" to "activity", "uid" to me, "activity_id" to a.i("activity_id"),
            "amount" to "$amount", "payment" to need(req.s("pay_type"), "请选择支付方式"), "status" to 1, "time" to db.now()))
        payData(db, id, req.s("pay_type"), "$amount")
    }
    on("/challenge/liked") { db, req ->
        val me = db.me(req).i("uid")
        val r = db.records.firstOrNull { it.i("record_id") == req.i("record_id") } ?: throw Refuse(0, "打卡记录不存在")
        if (r.ids("likes").toggle(me)) {
            db.notify(r.i("uid"), me, "activity", "record_liked", "赞了你的打卡", plain(r.s("content")).take(30), r.i("activity_id"), r.i("record_id"))
            Msg("点赞成功")
        } else Msg("已取消点赞")
    }
    on("/challenge/balance") { db, req ->
        val a = activity(db, req.i("activity_id"))
        val full = finishers(db, a)
        val pot = jackpot(db, a)
        val me = req.uid
        val mine = partake(db, a.i("activity_id"), me)?.let {
            val days = daysOf(db, a.i("activity_id"), me).size
            val award = when {
                !expired(db, a) -> "结算中"
                days < a.i("dkts") -> "未达标"
                else -> (pot / full.size).toString()
            }
            db.obj("uid" to me, "face" to (db.user(me)?.s("face") ?: ""), "day" to days, "award" to award)
        }
        // balance: 2 once the activity has ended and the jackpot is shared out, else 1
        db.obj("activity" to db.obj("activity" to db.partakes.count { it.i("activity_id") == a.i("activity_id") }, "full" to full.size,
            "jackpot" to pot), "balance" to if (expired(db, a)) 2 else 1, "my" to mine)
    }
    on("/challenge/balances") { db, req ->
        val a = activity(db, req.i("activity_id"))
        val full = finishers(db, a)
        val award = if (expired(db, a) && full.isNotEmpty()) jackpot(db, a) / full.size else 0
        db.page(full.map { p ->
            db.author(db.obj("uid" to p.i("uid"), "day" to daysOf(db, a.i("activity_id"), p.i("uid")).size,
                "award" to if (expired(db, a)) award.toString() else "结算中",
                "balance" to award), p.i("uid"), "")
        }, req.page, 20)
    }
    on("/challenge/share") { db, req ->
        val a = activity(db, req.i("activity_id"))
        db.author(db.obj("title" to a.s("title"), "startime" to a.s("startime"), "endtime" to a.s("endtime"),
            "url" to "http://${req.host}/share/activity/${a.i("activity_id")}?code=${a.s("code")}"), a.i("uid"), "")
    }
}
