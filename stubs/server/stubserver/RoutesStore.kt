// Replacement backend (see StubServer.kt): gold store, cart, orders, express, addresses, the gold
// and points logs and medals. Goods priced in cost_point are paid with gold (the user's balance);
// cash goods get an order whose payment is left to the pay SDK (it never completes here).
package stubserver

import com.google.gson.JsonObject

private fun goods(db: Store, id: Int): JsonObject =
    db.goods.firstOrNull { it.i("goods_id") == id } ?: throw Refuse(0, "商品不存在或已下架")

private fun isCash(g: JsonObject) = g.i("goods_type") == 1

fun commodity(db: Store, g: JsonObject): JsonObject {
    val o = g.copy()
    o.addProperty("catename", db.shopCates.firstOrNull { it.i("cateid") == g.i("cateid") }?.s("catename") ?: "")
    for (k in listOf("author", "goods_sn", "keywords", "original_img")) if (!o.has(k)) o.addProperty(k, "")
    for (k in listOf("click_count", "com_id", "is_del", "is_free_shipping", "is_hot", "is_new", "is_recommend", "is_specialsale",
        "last_update", "max_page", "on_time", "parentid", "sort")) if (!o.has(k)) o.addProperty(k, 0)
    if (!o.has("is_on_sale")) o.addProperty("is_on_sale", 1)
    o.addProperty("sales_sum", db.orders.filter { it.s("kind") == "shop" && it.i("status") >= 2 }
        .sumOf { ord -> ord.list("goods").filter { it.i("goods_id") == g.i("goods_id") }.sumOf { it.i("number") } })
    return o
}


private fun addressOf(db: Store, uid: Int, id: Int): JsonObject? =
    if (id > 0) db.addresses.firstOrNull { it.i("uid") == uid && it.i("address_id") == id }
    else db.addresses.firstOrNull { it.i("uid") == uid && it.s("is_default") == "1" } ?: db.addresses.firstOrNull { it.i("uid") == uid }

private fun cartItem(db: Store, c: JsonObject): JsonObject? {
    val g = db.goods.firstOrNull { it.i("goods_id") == c.i("goods_id") } ?: return null
    return db.obj("id" to c.i("id"), "goods_id" to g.i("goods_id"), "goods_name" to g.s("goods_name"), "cover_img" to g.s("cover_img"),
        "cost_point" to g.i("cost_point"), "android_price" to g.s("android_price"), "ios_price" to g.s("android_price"),
        "is_on_sale" to 1, "number" to c.i("number"), "isCheck" to false, "type" to if (isCash(g)) 1 else 0)
}

private fun price(g: JsonObject, field: String) = g.s(field.ifEmpty { "android_price" }).ifEmpty { g.s("android_price") }.toDoubleOrNull() ?: 0.0

private fun money(v: Double) = String.format("%.2f", v)

/** Postage is charged below the free-shipping amount (postage_num, as the order screens show it). */
fun postage(db: Store, subtotal: Double): Double {
    val postage = db.config.s("postage").toDoubleOrNull() ?: 0.0
    return if (subtotal < postage) postage else 0.0
}

/** Creates a store order; gold orders are paid at once from the balance, cash orders wait for payment. */
private fun shopOrder(db: Store, me: JsonObject, lines: List<Pair<JsonObject, Int>>, consignee: String, address: String, phone: String,
                      payType: String?, field: String): JsonObject {
    need(consignee, "请填写收货人"); need(address, "请填写收货地址"); need(phone, "请填写联系电话")
    if (lines.isEmpty()) throw Refuse(0, "请选择商品")
    for ((g, n) in lines) {
        if (n <= 0) throw Refuse(0, "购买数量有误")
        if (g.i("stock") < n) throw Refuse(0, "${g.s("goods_name")}库存不足")
    }
    val cash = payType != null
    val subtotal = lines.sumOf { (g, n) -> price(g, field) * n }
    val postage = if (cash) postage(db, subtotal) else 0.0
    val amount = if (cash) subtotal + postage else lines.sumOf { (g, n) -> g.i("cost_point") * n }.toDouble()
    if (!cash) {
        if ((me.s("balance").toDoubleOrNull() ?: 0.0) < amount) throw Refuse(0, "金币不足")
        db.addGold(me.i("uid"), -amount.toInt(), "buy")
    }
    for ((g, n) in lines) g.addProperty("stock", g.i("stock") - n)
    val id = db.newId()
    val order = db.obj("order_id" to id, "kind" to "shop", "uid" to me.i("uid"), "type" to if (cash) 1 else 0,
        "goods" to lines.map { (g, n) ->
            db.obj("goods_id" to g.i("goods_id"), "detail_id" to db.newId(), "goods_name" to g.s("goods_name"), "goods_img" to g.s("cover_img"),
                "number" to n, "price" to if (cash) money(price(g, field)) else g.s("cost_point"), "express" to "", "tracking" to "")
        }, "amount" to if (cash) money(amount) else amount.toInt().toString(), "postage" to money(postage),
        "payment" to (payType ?: "金币"), "status" to if (cash) 1 else 2, "consignee" to consignee, "address" to address,
        "phone" to phone, "time" to db.now())
    db.orders.add(order)
    return order
}

fun storeRoutes() {
    on("/scoreshop/index") { db, _ -> db.obj("cate" to db.shopCates, "slide" to db.banners.get("goldstore")) }
    on("/scoreshop/cate") { db, _ -> db.shopCates }
    on("/scoreshop/details") { db, req ->
        // the reading plan opens its recommended books here too (CommodityDetailActivity type 1)
        val id = req.i("goods_id")
        val book = db.book(id)?.takeIf { b -> db.goods.none { it.i("goods_id") == id } }?.let { b ->
            b.copy().also { it.remove("chapters"); it.addProperty("content", b.s("intro")); it.addProperty("rmb", b.s("android_price")) }
        }
        commodity(db, book ?: goods(db, id))
    }
    on("/scoreshop/searchgoods") { db, req ->
        val cate = req.i("cateid")
        val name = req.s("goods_name")
        db.page(db.goods.filter { (cate == 0 || it.i("cateid") == cate) && (name.isEmpty() || it.s("goods_name").contains(name)) }
            .map { commodity(db, it) }, req.page)
    }
    on("/scoreshop/addcart") { db, req ->
        val me = db.me(req).i("uid")
        val g = goods(db, req.i("goods_id"))
        val c = db.cart.firstOrNull { it.i("uid") == me && it.i("goods_id") == g.i("goods_id") }
        if (c != null) c.addProperty("number", c.i("number") + 1)
        else db.cart.add(db.obj("id" to db.newId(), "uid" to me, "goods_id" to g.i("goods_id"), "number" to 1))
        Msg("已加入购物车")
    }
    on("/scoreshop/cart") { db, req ->
        val user = db.me(req)
        val me = user.i("uid")
        val items = db.cart.filter { it.i("uid") == me }.mapNotNull { cartItem(db, it) }
        if (items.isEmpty()) throw Refuse(0, "暂无数据")
        fun group(type: Int, name: String): JsonObject? {
            val list = items.filter { it.i("type") == type }
            if (list.isEmpty()) return null
            // The gold group's total is the gold the user has left (the app checks a selection against it).
            val total = if (type == 1) list.sumOf { (it.d("android_price") * it.i("number")).toInt() } else user.d("balance").toInt()
            return db.obj("name" to name, "data" to list, "number" to list.sumOf { it.i("number") }, "total" to total)
        }
        db.obj("cost" to group(0, "金币商品"), "rmb" to group(1, "现金商品"))
    }
    on("/scoreshop/editcart") { db, req ->
        val me = db.me(req).i("uid")
        // A save sends the cart as it stands after editing: ids and numbers in matching order; rows it
        // no longer lists (or lists without a number) are removed. A delete sends only the rows to
        // delete, all without a number, and the other rows stay.
        val ids = req.s("id").split(',').mapNotNull { it.trim().toIntOrNull() }
        val numbers = req.s("number").split(',').map { it.trim().toIntOrNull() ?: 0 }
        val mine = db.cart.filter { it.i("uid") == me }
        if (ids.any { id -> mine.none { it.i("id") == id } }) throw Refuse(0, "购物车中没有该商品")
        for (c in mine) {
            if (numbers.none { it > 0 } && c.i("id") !in ids) continue
            val n = numbers.getOrElse(ids.indexOf(c.i("id"))) { 0 }
            if (n <= 0) db.cart.remove(c) else c.addProperty("number", n)
        }
        Msg("修改成功")
    }
    on("/scoreshop/ordercart") { db, req ->
        val user = db.me(req)
        val me = user.i("uid")
        val ids = req.s("id").split(',').mapNotNull { it.trim().toIntOrNull() }
        val items = db.cart.filter { it.i("uid") == me && it.i("id") in ids }.mapNotNull { cartItem(db, it) }
        if (items.isEmpty()) throw Refuse(0, "请选择商品")
        if (items.map { it.i("type") }.distinct().size > 1) throw Refuse(0, "金币商品与现金商品请分开结算")
        val type = items[0].i("type")
        // good.type as the checkout screen reads it: 1 gold, 2 cash; for gold, total is the gold the user has left.
        val total = if (type == 1) items.sumOf { (it.d("android_price") * it.i("number")).toInt() } else user.d("balance").toInt()
        db.obj("address" to addressOf(db, me, req.i("address_id")), "good" to db.obj("data" to items, "total" to total, "type" to if (type == 1) 2 else 1),
            "postage" to if (type == 1) db.config.s("postage") else "0.00", "postage_num" to if (type == 1) db.config.s("postage") else "0")
    }
    for ((path, cash) in listOf("/scoreshop/order_pay_cart" to false, "/scoreshop/pay_cart" to true)) {
        on(path) { db, req ->
            val me = db.me(req)
            val ids = req.s("id").split(',').map { it.trim().toIntOrNull() ?: 0 }
            val numbers = req.s("number").split(',').map { it.trim().toIntOrNull() ?: 0 }
            val carts = ids.map { id -> db.cart.firstOrNull { it.i("uid") == me.i("uid") && it.i("id") == id } ?: throw Refuse(0, "购物车中没有该商品") }
            val lines = carts.mapIndexed { i, c -> goods(db, c.i("goods_id")) to (numbers.getOrNull(i) ?: c.i("number")) }
            if (lines.any { isCash(it.first) != cash }) throw Refuse(0, "金币商品与现金商品请分开结算")
            val order = shopOrder(db, me, lines, req.s("consignee"), req.s("address"), req.s("phone"),
                if (cash) need(req.s("pay_type"), "请选择支付方式") else null, req.s("field"))
            db.cart.removeAll(carts)
            if (cash) payData(db, order.s("order_id"), req.s("pay_type"), order.s("amount")) else Msg("兑换成功", "")
        }
    }
    on("/scoreshop/order") { db, req ->
        val me = db.me(req).i("uid")
        val g = goods(db, req.i("goods_id"))
        val postage = if (isCash(g)) db.config.s("postage") else "0.00"
        db.obj("good" to commodity(db, g), "address" to addressOf(db, me, req.i("address_id")), "postage" to postage, "postage_num" to postage)
    }
    on("/scoreshop/order_pay") { db, req ->
        val me = db.me(req)
        val g = goods(db, req.i("goods_id"))
        if (isCash(g)) throw Refuse(0, "该商品需现金支付")
        shopOrder(db, me, listOf(g to req.i("goods_num", 1)), req.s("consignee"), req.s("address"), req.s("phone"), null, "")
        Msg("兑换成功", "")
    }
    on("/scoreshop/pay") { db, req ->
        val me = db.me(req)
        val g = goods(db, req.i("goods_id"))
        val a = addressOf(db, me.i("uid"), req.i("address_id")) ?: throw Refuse(0, "请选择收货地址")
        val order = shopOrder(db, me, listOf(g to req.i("number", 1)), a.s("consignee"),
            "${a.s("province")}${a.s("city")}${a.s("district")}${a.s("address")}", a.s("mobile"), need(req.s("pay_type"), "请选择支付方式"), req.s("field"))
        payData(db, order.s("order_id"), req.s("pay_type"), order.s("amount"))
    }
    on("/my/order_shops") { db, req ->
        val me = db.me(req).i("uid")
        val list = db.orders.filter { it.i("uid") == me && it.s("kind") == "shop" && it.i("status") >= 2 }.sortedByDescending { it.i("time") }
        val page = db.page(list.map { o ->
            db.obj("order_id" to o.i("order_id"), "create_time" to Store.fmt(o.i("time")), "goods" to o.get("goods"),
                "order_amount" to o.s("amount"), "order_status" to if (o.s("tracking").isEmpty()) 0 else 1, "payment" to o.s("payment"), "postage" to o.s("postage"),
                "express" to o.s("express"), "tracking" to o.s("tracking"), "type" to o.i("type"))
        }, req.page)
        db.obj("count" to page.get("count"), "data" to page.get("data"), "tips" to "兑换商品将在3个工作日内发货")
    }
    on("/my/order_kd") { db, req ->
        val me = db.me(req).i("uid")
        val o = db.orders.firstOrNull { it.i("uid") == me && (it.s("order_id") == req.s("order_id") || it.s("order_id") == req.s("id")) }
            ?: throw Refuse(0, "订单不存在")
        val img = o.list("goods").firstOrNull()?.s("goods_img") ?: ""
        val shipped = o.s("tracking").isNotEmpty()
        db.obj("order_id" to o.s("order_id"), "express" to o.s("express"), "tracking" to o.s("tracking"), "goods_img" to img,
            "status" to if (shipped) "运输中" else if (o.i("status") >= 2) "待发货" else "待付款", "count" to if (shipped) 1 else 0,
            "data" to if (shipped) listOf(db.obj("context" to "已揽收", "ftime" to Store.fmt(o.i("time")), "time" to Store.fmt(o.i("time")))) else emptyList())
    }

    // ---- addresses
    on("/systems/site") { db, req ->
        val me = db.me(req).i("uid")
        val list = db.addresses.filter { it.i("uid") == me }.sortedByDescending { it.s("is_default") }
        if (list.isEmpty()) throw Refuse(0, "暂无数据")
        list.map { it.copy() }
    }
    on("/systems/siteinfo") { db, req ->
        val me = db.me(req).i("uid")
        (db.addresses.firstOrNull { it.i("uid") == me && it.i("address_id") == req.i("address_id") } ?: throw Refuse(0, "地址不存在")).copy()
    }
    on("/systems/defaultsite") { db, req ->
        val me = db.me(req).i("uid")
        val a = db.addresses.firstOrNull { it.i("uid") == me && it.i("address_id") == req.i("address_id") } ?: throw Refuse(0, "地址不存在")
        db.addresses.filter { it.i("uid") == me }.forEach { it.addProperty("is_default", "0") }
        a.addProperty("is_default", "1")
        Msg("设置成功")
    }
    on("/systems/delsite") { db, req ->
        val me = db.me(req).i("uid")
        if (!db.addresses.removeAll { it.i("uid") == me && it.i("address_id") == req.i("address_id") }) throw Refuse(0, "地址不存在")
        Msg("删除成功")
    }
    on("/systems/addsite") { db, req ->
        val me = db.me(req).i("uid")
        val a = if (req.has("address_id")) {
            db.addresses.firstOrNull { it.i("uid") == me && it.i("address_id") == req.i("address_id") } ?: throw Refuse(0, "地址不存在")
        } else db.obj("address_id" to db.newId(), "uid" to me, "country" to 0, "town" to 0, "email" to "", "zipcode" to "", "is_pickup" to 0)
        need(req.s("consignee"), "请填写收货人")
        if (req.s("mobile").length != 11) throw Refuse(0, "请输入正确的手机号")
        need(req.s("address"), "请填写详细地址")
        for (k in listOf("consignee", "mobile", "province", "city", "district", "address")) a.addProperty(k, req.s(k))
        val first = db.addresses.none { it.i("uid") == me }
        val def = req.s("is_default") == "1" || first
        if (def) db.addresses.filter { it.i("uid") == me }.forEach { it.addProperty("is_default", "0") }
        a.addProperty("is_default", if (def) "1" else a.s("is_default").ifEmpty { "0" })
        if (!db.addresses.contains(a)) db.addresses.add(a)
        Msg("保存成功")
    }

    // ---- gold, points, medals
    for ((path, gold) in listOf("/my/gold" to true, "/my/points" to false)) {
        on(path) { db, req ->
            val me = db.me(req)
            val log = (if (gold) db.goldLog else db.pointLog).filter { it.i("uid") == me.i("uid") }.reversed()
            val slice = db.slice(log, req.page, 20)
            if (slice.isEmpty() && req.page > 1) throw Refuse(0, "暂无数据")
            db.obj("gold" to me.s("balance"), "points" to me.d("points"), "count" to db.pages(log.size, 20),
                "data" to slice.map { db.obj("uid" to it.i("uid"), "income" to it.s("income"), "expense" to it.s("expense"),
                    "time" to it.s("time"), "type" to it.s("type")) })
        }
    }
    on("/systems/mapping") { db, _ -> db.goldTypes }
    on("/my/medal") { db, req ->
        val me = db.me(req)
        db.obj("points" to me.i("points"), "list" to db.medals)
    }
}
