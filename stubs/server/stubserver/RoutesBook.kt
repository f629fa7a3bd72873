// Replacement backend (see StubServer.kt): book store, book detail, reviews and reading notes,
// directory and chapter text for the reader, bookshelf and buying books.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

val REVIEWS = setOf("sbookreview", "lbookreview")

fun book(db: Store, id: Int): JsonObject = db.book(id) ?: throw Refuse(0, "书籍不存在或已下架")

fun isFree(b: JsonObject) = b.i("cost_point") == 0 && b.d("android_price") == 0.0

fun owns(db: Store, uid: Int, b: JsonObject) =
    isFree(b) || db.bought.any { it.i("uid") == uid && it.i("goods_id") == b.i("goods_id") }

private fun reviewsOf(db: Store, goodsId: Int, type: String) =
    db.dynamics.filter { it.i("goods_id") == goodsId && it.s("type") == type }

fun bookScore(db: Store, goodsId: Int): Double {
    val scores = db.dynamics.filter { it.i("goods_id") == goodsId && it.s("type") in REVIEWS }.map { it.d("score") }
    return if (scores.isEmpty()) 0.0 else Math.round(scores.average() * 10) / 10.0
}

fun collBook(db: Store, b: JsonObject, me: Int): JsonObject {
    val id = b.i("goods_id")
    return db.obj("id" to id.toString(), "goods_id" to id, "goods_name" to b.s("goods_name"), "tid" to b.i("tid"),
        "author" to b.s("author"), "score" to bookScore(db, id), "intro" to b.s("intro"),
        "comment_number" to db.dynamics.count { it.i("goods_id") == id && it.s("type") in REVIEWS },
        "cover_img" to b.s("cover_img"), "listorder" to b.i("listorder"), "android_price" to b.s("android_price"),
        "cost_point" to b.i("cost_point"), "is_add" to if (db.bookshelf.any { it.i("uid") == me && it.i("goods_id") == id }) 2 else 1,
        "is_buy" to if (owns(db, me, b)) 2 else 1)
}

fun reviewItem(db: Store, d: JsonObject, me: Int): JsonObject {
    val id = d.i("dynamic_id")
    val o = db.obj("dynamic_id" to id, "uid" to d.i("uid"), "content" to d.s("content"), "score" to d.d("score"),
        "title" to d.s("title"), "time" to Store.fmt(d.i("time")), "liked_number" to d.ids("likes").size(),
        "is_like" to if (d.ids("likes").hasId(me)) 2 else 1, "comment_number" to db.comments.count { it.i("dynamic_id") == id },
        "is_comment" to if (db.comments.any { it.i("dynamic_id") == id && it.i("uid") == me }) 2 else 1)
    return db.author(o, d.i("uid"), "")
}

fun reviewData(db: Store, d: JsonObject): JsonObject {
    val id = d.i("dynamic_id")
    val o = db.obj("dynamic_id" to id, "uid" to d.i("uid"), "goods_id" to d.i("goods_id"), "content" to d.s("content"),
        "score" to d.i("score"), "title" to d.s("title"), "type" to d.s("type"), "sort" to 0, "time" to Store.fmt(d.i("time")),
        "liked_number" to d.ids("likes").size(), "comment_number" to db.comments.count { it.i("dynamic_id") == id },
        "useful_number" to d.ids("useful").size(), "unuseful_number" to d.ids("unuseful").size())
    return db.author(o, d.i("uid"), "")
}

fun reflectionView(db: Store, d: JsonObject, me: Int): JsonObject {
    val id = d.i("dynamic_id")
    val o = db.obj("reflection_id" to id, "uid" to d.i("uid"), "goods_id" to d.i("goods_id"), "title" to d.s("title"),
        "content" to d.s("content"), "time" to d.i("time"), "sort" to 0, "liked" to d.ids("likes").size(),
        "is_liked" to if (d.ids("likes").hasId(me)) 2 else 1, "comment" to db.comments.count { it.i("dynamic_id") == id },
        "is_comment" to if (db.comments.any { it.i("dynamic_id") == id && it.i("uid") == me }) 2 else 1)
    return db.author(o, d.i("uid"))
}

private fun review(db: Store, id: Int) =
    db.dynamic(id)?.takeIf { it.s("type") in REVIEWS } ?: throw Refuse(0, "书评不存在或已删除")

private fun reflection(db: Store, id: Int) =
    db.dynamic(id)?.takeIf { it.s("type") == "reflection" } ?: throw Refuse(0, "读后感不存在或已删除")

private fun reviewType(type: String) = if (type.startsWith("l") || type == "2") "lbookreview" else "sbookreview"

/** PayDataBean for an order the app hands to the pay SDK (the payment itself never happens here). */
fun payData(db: Store, orderId: String, payType: String, amount: String): JsonObject {
    val alipay = payType.contains("支付宝") || payType == "2" || payType.equals("alipay", true)
    // The Alipay branch sends only out_trade_no, total_amount and subject as a bare, unsigned
    // query string, while a real Alipay app-pay order string also carries app_id, method and
    // biz_content and is RSA-signed. The WeChat branch sets appid and partnerid to a fixed value
    // and signs with a plain MD5 of the order id. WeChat Pay instead signs the sorted parameters
    // with the merchant key.
    val info: Any = if (alipay) db.obj("string" to "out_trade_no=$orderId&total_amount=$amount&subject=order")
    else db.obj("appid" to "stub", "partnerid" to "stub", "prepayid" to "prepay_$orderId", "package" to "Sign=WXPay",
        "noncestr" to orderId, "timestamp" to db.now().toString(), "sign" to StubServer.md5(orderId))
    return db.obj("id" to orderId, "pay_info" to info)
}

fun bookRoutes() {
    on("/bookshop/index") { db, req ->
        db.obj("slide" to db.banners.get("bookstore"), "data" to db.bookCates.sortedBy { it.i("listorder") }.map { c ->
            val books = db.books.filter { it.i("tid") == c.i("tid") }.sortedBy { it.i("listorder") }
            db.obj("tid" to c.i("tid"), "name" to c.s("name"), "listorder" to c.i("listorder"), "booksCount" to books.size,
                "books" to books.take(6).map { collBook(db, it, req.uid) })
        })
    }
    on("/bookshop/cate") { db, _ ->
        db.bookCates.sortedBy { it.i("listorder") }.map { db.obj("tid" to it.i("tid"), "name" to it.s("name"), "listorder" to it.i("listorder")) }
    }
    on("/bookshop/catebook") { db, req ->
        val tid = req.i("tid")
        db.page(db.books.filter { tid == 0 || it.i("tid") == tid }.sortedBy { it.i("listorder") }.map { collBook(db, it, req.uid) }, req.page)
    }
    on("/bookshop/bookrack") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.bookshelf.filter { it.i("uid") == me }.sortedByDescending { it.i("time") }.mapNotNull { s ->
            db.book(s.i("goods_id"))?.let { db.obj("goods_id" to it.i("goods_id"), "goods_name" to it.s("goods_name"), "cover_img" to it.s("cover_img")) }
        }, req.page)
    }
    on("/bookshop/details") { db, req ->
        val b = book(db, req.i("goods_id"))
        val id = b.i("goods_id")
        val me = req.uid
        val o = collBook(db, b, me)
        val shorts = reviewsOf(db, id, "sbookreview").sortedByDescending { it.i("time") }
        val longs = reviewsOf(db, id, "lbookreview").sortedByDescending { it.i("time") }
        o.addProperty("id", id)
        o.addProperty("is_read", if (owns(db, me, b)) 2 else 1)
        o.addProperty("is_sbookreview", if (shorts.any { it.i("uid") == me }) 2 else 1)
        o.addProperty("is_lbookreview", if (longs.any { it.i("uid") == me }) 2 else 1)
        o.add("listS", db.tree(shorts.take(3).map { reviewItem(db, it, me) }))
        o.add("listL", db.tree(longs.take(3).map { reviewItem(db, it, me) }))
        o.addProperty("listS_number", shorts.size)
        o.addProperty("listL_number", longs.size)
        o
    }
    on("/bookshop/bookreviewList") { db, req ->
        val list = reviewsOf(db, book(db, req.i("goods_id")).i("goods_id"), reviewType(req.s("type")))
        val sorted = if (req.s("order") == "t") list.sortedWith(compareByDescending<JsonObject> { it.ids("likes").size() }.thenByDescending { it.i("time") })
        else list.sortedByDescending { it.i("time") }
        db.page(sorted.map { reviewItem(db, it, req.uid) }, req.page)
    }
    on("/bookshop/mybookreview") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.dynamics.filter { it.i("uid") == me && it.s("type") in REVIEWS && it.i("goods_id") == req.i("goods_id") }
            .sortedByDescending { it.i("time") }.map { reviewItem(db, it, me) }, req.page)
    }
    on("/bookshop/mysbookreview") { db, req ->
        val me = db.me(req).i("uid")
        reviewsOf(db, req.i("goods_id"), "sbookreview").firstOrNull { it.i("uid") == me }?.let { reviewItem(db, it, me) } ?: throw Refuse(0, "暂无数据")
    }
    for (type in REVIEWS) {
        on("/bookshop/${type.first()}bookreview") { db, req ->
            val me = db.me(req).i("uid")
            val b = book(db, req.i("goods_id"))
            val content = need(req.s("content"), "请输入评论内容")
            val score = req.i("score")
            if (score !in 1..10) throw Refuse(0, "请选择评分")
            if (type == "lbookreview") need(req.s("title"), "请输入标题")
            if (req.has("dynamic_id")) {
                val d = review(db, req.i("dynamic_id"))
                if (d.i("uid") != me) throw Refuse(0, "只能修改自己的书评")
                d.addProperty("content", content); d.addProperty("score", score); d.addProperty("title", req.s("title"))
                return@on Msg("修改成功")
            }
            if (type == "sbookreview" && reviewsOf(db, b.i("goods_id"), type).any { it.i("uid") == me }) throw Refuse(0, "你已发表过短评")
            val id = db.newId()
            db.dynamics.add(db.obj("dynamic_id" to id, "uid" to me, "goods_id" to b.i("goods_id"), "type" to type, "title" to req.s("title"),
                "content" to content, "score" to score, "time" to db.now(), "likes" to JsonArray()))
            val point = 3
            db.addPoints(me, point, "bookreview", "书评")
            Msg("发表成功", db.obj("dynamic_id" to id.toString(), "point" to point.toString()))
        }
    }
    on("/bookshop/liked") { db, req ->
        val me = db.me(req).i("uid")
        val d = review(db, req.i("dynamic_id"))
        if (d.ids("likes").toggle(me)) {
            db.notify(d.i("uid"), me, "bookreview", "bookreview_liked", "赞了你的书评", d.s("content").take(30), d.i("dynamic_id"))
            Msg("点赞成功", d.ids("likes").size())
        } else Msg("已取消点赞", d.ids("likes").size())
    }
    on("/bookshop/comment") { db, req ->
        val me = db.me(req).i("uid")
        val d = review(db, req.i("dynamic_id"))
        val content = need(req.s("content"), "请输入评论内容")
        db.comments.add(db.obj("id" to db.newId(), "dynamic_id" to d.i("dynamic_id"), "uid" to me, "buid" to d.i("uid"),
            "content" to content, "time" to db.now(), "forums" to JsonArray()))
        db.notify(d.i("uid"), me, "bookreview", "bookreview_comment", "评论了你的书评", content, d.i("dynamic_id"))
        Msg("评论成功", db.comments.count { it.i("dynamic_id") == d.i("dynamic_id") })
    }
    on("/bookshop/detail") { db, req ->
        val d = review(db, req.i("dynamic_id"))
        val me = req.uid
        val useful = when {
            d.ids("useful").hasId(me) -> "ok"
            d.ids("unuseful").hasId(me) -> "no"
            else -> ""
        }
        db.obj("book" to db.book(d.i("goods_id"))?.let { collBook(db, it, me) }, "data" to reviewData(db, d), "is_useful" to useful,
            "likecount" to d.ids("likes").size(), "likes" to d.ids("likes").map { l ->
                db.obj("uid" to l.asInt, "face" to (db.user(l.asInt)?.s("face") ?: ""), "time" to 0)
            })
    }
    on("/bookshop/commentList") { db, req ->
        val id = review(db, req.i("dynamic_id")).i("dynamic_id")
        db.page(db.comments.filter { it.i("dynamic_id") == id }.sortedByDescending { it.i("time") }.map { commentView(db, it, req.uid) }, req.page)
    }
    on("/bookshop/detailUseful") { db, req ->
        val me = db.me(req).i("uid")
        val d = review(db, req.i("dynamic_id"))
        val mine = if (req.s("type") == "no" || req.s("type") == "2") "unuseful" else "useful"
        // one vote a user on a review: the app adds each accepted vote to its count and takes none back
        if (d.ids("useful").hasId(me) || d.ids("unuseful").hasId(me)) throw Refuse(0, "你已评价过这条书评")
        d.ids(mine).add(me)
        Msg("操作成功", "")
    }
    on("/bookshop/del") { db, req ->
        val me = db.me(req).i("uid")
        val d = review(db, req.i("dynamic_id"))
        val c = db.comments.firstOrNull { it.i("id") == req.i("id") && it.i("dynamic_id") == d.i("dynamic_id") }
        when {
            c != null && c.i("uid") == me -> db.comments.remove(c)
            c != null -> throw Refuse(0, "只能删除自己的评论")
            d.i("uid") == me -> {
                db.dynamics.remove(d); db.comments.removeAll { it.i("dynamic_id") == d.i("dynamic_id") }
            }
            else -> throw Refuse(0, "只能删除自己的书评")
        }
        Msg("删除成功", "")
    }

    // ---- reading notes (reflections)
    on("/bookshop/readList") { db, req ->
        val id = req.i("goods_id")
        db.page(db.dynamics.filter { it.s("type") == "reflection" && it.i("goods_id") == id }.sortedByDescending { it.i("time") }
            .map { reflectionView(db, it, req.uid) }, req.page)
    }
    on("/bookshop/readdetail") { db, req -> reflectionView(db, reflection(db, req.i("reflection_id")), req.uid) }
    on("/bookshop/readcomments") { db, req ->
        val r = reflection(db, req.i("reflection_id"))
        val list = db.comments.filter { it.i("dynamic_id") == r.i("dynamic_id") }.sortedByDescending { it.i("time") }
        val slice = db.slice(list, req.page)
        if (slice.isEmpty()) throw Refuse(0, "暂无数据")
        val pages = db.pages(list.size)
        db.obj("count" to pages, "data" to db.obj("count" to list.size, "name" to r.s("title"), "comments" to slice.map { c ->
            db.author(db.obj("comment_id" to c.i("id"), "reflection_id" to r.i("dynamic_id"), "uid" to c.i("uid"), "content" to c.s("content"),
                "time" to Store.fmt(c.i("time")), "forums" to forumsView(db, c)), c.i("uid"), "")
        }))
    }
    on("/bookshop/readcomment") { db, req ->
        val me = db.me(req).i("uid")
        val r = reflection(db, req.i("reflection_id"))
        val content = need(req.s("content"), "请输入评论内容")
        db.comments.add(db.obj("id" to db.newId(), "dynamic_id" to r.i("dynamic_id"), "uid" to me, "content" to content,
            "time" to db.now(), "forums" to JsonArray()))
        db.notify(r.i("uid"), me, "bookreview", "reflection_comment", "评论了你的读后感", content, r.i("dynamic_id"))
        Msg("评论成功")
    }
    on("/bookshop/readliked") { db, req ->
        val me = db.me(req).i("uid")
        val r = reflection(db, req.i("reflection_id"))
        if (r.ids("likes").toggle(me)) Msg("点赞成功") else Msg("已取消点赞")
    }

    // ---- reader
    on("/bookshop/addbook") { db, req ->
        val me = db.me(req).i("uid")
        val b = book(db, req.i("goods_id"))
        var s = db.bookshelf.firstOrNull { it.i("uid") == me && it.i("goods_id") == b.i("goods_id") }
        val added = s == null
        if (s == null) {
            s = db.obj("uid" to me, "goods_id" to b.i("goods_id"), "read" to 0, "chapter_id" to 0)
            db.bookshelf.add(s)
        }
        s.addProperty("time", db.now())
        if (req.has("read")) s.addProperty("read", req.i("read"))
        if (req.has("chapter_id")) s.addProperty("chapter_id", req.i("chapter_id"))
        Msg(if (added) "加入书架成功" else "阅读进度已保存")
    }
    on("/bookshop/chapter") { db, req ->
        val b = book(db, req.i("goods_id"))
        val owned = owns(db, req.uid, b)
        val size = req.i("pagenum").takeIf { it > 0 } ?: 50
        db.page(b.list("chapters").map {
            db.obj("id" to it.i("id"), "title" to it.s("title"), "is_test" to it.i("is_test"), "is_read" to if (owned) 2 else 1)
        }, req.page, size)
    }
    on("/bookshop/read") { db, req ->
        val b = book(db, req.i("goods_id"))
        val chapters = b.list("chapters")
        val c = chapters.firstOrNull { it.i("id") == req.i("chapter_id") } ?: throw Refuse(0, "章节不存在")
        if (c.i("is_test") != 2 && !owns(db, req.uid, b)) throw Refuse(0, "本章需购买后阅读")
        db.obj("id" to c.i("id"), "title" to c.s("title"), "content" to c.s("content"), "set_color" to "", "set_effect" to "", "set_font" to "")
    }
    on("/bookshop/order") { db, req ->
        val me = db.me(req)
        val b = book(db, req.i("goods_id"))
        if (owns(db, me.i("uid"), b)) throw Refuse(0, "已购买过本书")
        val cost = b.i("cost_point")
        if (cost <= 0) throw Refuse(0, "本书不支持金币购买")
        if ((me.s("balance").toDoubleOrNull() ?: 0.0) < cost) throw Refuse(0, "金币不足")
        db.addGold(me.i("uid"), -cost, "buy")
        db.bought.add(db.obj("uid" to me.i("uid"), "goods_id" to b.i("goods_id")))
        db.orders.add(db.obj("order_id" to "B${db.newId()}", "kind" to "book", "uid" to me.i("uid"), "goods_id" to b.i("goods_id"),
            "number" to 1, "amount" to "$cost", "payment" to "金币", "status" to 2, "time" to db.now()))
        Msg("购买成功", "")
    }
    on("/bookshop/pay") { db, req ->
        val me = db.me(req)
        val b = book(db, req.i("goods_id"))
        if (owns(db, me.i("uid"), b)) throw Refuse(0, "已购买过本书")
        val price = b.s(req.s("field").ifEmpty { "android_price" }).ifEmpty { b.s("android_price") }
        val id = "B${db.newId()}"
        db.orders.add(db.obj("order_id" to id, "kind" to "book", "uid" to me.i("uid"), "goods_id" to b.i("goods_id"), "number" to 1,
            "amount" to price, "payment" to need(req.s("pay_type"), "请选择支付方式"), "status" to 1, "time" to db.now()))
        payData(db, id, req.s("pay_type"), price)
    }
    on("/bookshop/clock") { db, req ->
        val me = db.me(req).i("uid")
        val b = book(db, req.i("goods_id"))
        val content = need(req.s("content"), "请输入打卡内容")
        val page = req.i("read")
        db.dynamics.add(db.obj("dynamic_id" to db.newId(), "uid" to me, "goods_id" to b.i("goods_id"), "type" to "clock",
            "content" to content, "is_amr" to 0, "sound_time" to 0, "page1" to page, "page" to "$page", "chapter_id" to req.i("chapter_id"),
            "time" to db.now(), "likes" to JsonArray()))
        db.addPoints(me, 5, "clock", "打卡")
        Msg("打卡成功")
    }
    on("/my/order_book") { db, req ->
        val me = db.me(req).i("uid")
        db.page(db.orders.filter { it.i("uid") == me && it.s("kind") == "book" }.sortedByDescending { it.i("time") }.map { o ->
            val b = db.book(o.i("goods_id"))
            db.obj("order_id" to o.s("order_id"), "goods_name" to (b?.s("goods_name") ?: ""), "cover_img" to (b?.s("cover_img") ?: ""),
                "intro" to (b?.s("intro") ?: ""), "goods_num" to o.i("number"), "order_amount" to o.s("amount"), "price" to o.s("amount"),
                "payment" to o.s("payment"), "order_status" to o.i("status"), "create_time" to Store.fmt(o.i("time")),
                "express" to "", "tracking" to "")
        }, req.page)
    }
}
