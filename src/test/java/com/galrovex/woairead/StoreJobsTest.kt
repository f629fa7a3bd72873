/*
 * Exercises the gold store, goods detail, shopping cart, checkout and store order list through the
 * real screens, with the server store as both the data source and the record of outcomes. Each
 * test makes its own users with a gold balance and an optional default address. Cart rows can be
 * seeded straight into the store, and orders can be placed through the server's request handler
 * without the UI. Screens are reached in the order a user taps them, and each helper waits for its
 * list to load before returning. Results are checked on screen and by reading the test uid's
 * orders, cart rows and balance, always under the store's lock.
 */
package com.galrovex.woairead

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.home.store.BuyActivity
import com.galrovex.woairead.ui.activity.home.store.CommodityDetailActivity
import com.galrovex.woairead.ui.activity.home.store.GoldStoreActivity
import com.galrovex.woairead.ui.activity.home.store.GoldStoreSortActivity
import com.galrovex.woairead.ui.activity.home.store.ShopCartActivity
import com.galrovex.woairead.ui.activity.home.store.ShopCartBuyActivity
import com.galrovex.woairead.ui.activity.other.ReadExpressActivity
import com.galrovex.woairead.ui.activity.user.OrderListActivity
import com.galrovex.woairead.ui.fragment.HomeFragment
import com.galrovex.woairead.ui.fragment.StoreOrderListFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import com.galrovex.woairead.ui.popup.LoadingDialog
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.i
import stubserver.list
import stubserver.s
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoreJobsTest {

    // ---- set-up of this file's own users, and the screens as the user reaches them

    /** A user of this test's own (balance in gold, optionally a default address); returns the uid and phone. */
    private fun newUser(balance: Int = 0, address: Boolean = false): Pair<Int, String> {
        // The extra field passed to the shared helper sets the starting balance, stored as a
        // string.
        val (uid, phone) = com.galrovex.woairead.newUser("买家", "balance" to balance.toString())
        val db = Backend.server.store
        // The address is flagged default so the buy screens fill in the consignee and address
        // without asking.
        if (address) synchronized(db) {
            db.addresses.add(db.obj("address_id" to db.newId(), "uid" to uid, "consignee" to "张三", "mobile" to "13911112222",
                "province" to "北京市", "city" to "北京市", "district" to "海淀区", "address" to "中关村1号", "is_default" to "1"))
        }
        return uid to phone
    }

    /**
     * Each pair is goods id to quantity, and every pair becomes its own row with a fresh id, so
     * repeating an id gives two rows rather than one summed row.
     */
    private fun cart(uid: Int, vararg goods: Pair<Int, Int>) {
        val db = Backend.server.store
        synchronized(db) { for ((id, n) in goods) db.cart.add(db.obj("id" to db.newId(), "uid" to uid, "goods_id" to id, "number" to n)) }
    }

    /**
     * Reads the stored user object live, so balances reflect changes the server made since; the
     * lookup fails if the uid is unknown.
     */
    private fun user(uid: Int): JsonObject = Backend.server.store.user(uid)!!

    private fun openStore(main: MainActivity): GoldStoreActivity {
        main.fragments(HomeFragment::class.java)[0].view!!.findViewById<View>(R.id.tv_gold_store).performClick()
        val store = next(main, GoldStoreActivity::class.java)
        // Goods come from the server, so the store screen is returned only once its grid has data.
        waitUntil { goods(store).isNotEmpty() }
        return store
    }

    /**
     * The adapter's data list, from which the grid rows are built.
     */
    private fun goods(store: Activity) = (store.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).data

    private fun openGoods(store: GoldStoreActivity, name: String): CommodityDetailActivity {
        val rv = store.findViewById<RecyclerView>(R.id.recyclerView)
        // Finds the row by goods name in the adapter data; a name that isn't present gives index
        // -1, and the row lookup then fails.
        rv.row(goods(store).indexOfFirst { (it as com.galrovex.woairead.entity.CommodityBean).goods_name == name }).performClick()
        val detail = next(store, CommodityDetailActivity::class.java)
        // The detail screen loads its goods from the server, so matching the name confirms that
        // the right goods are shown.
        waitUntil { detail.findViewById<TextView>(R.id.tv_commodity_name).text == name }
        return detail
    }

    private fun openCart(main: MainActivity): ShopCartActivity {
        main.fragments(UserFragment::class.java)[0].view!!.findViewById<View>(R.id.tv_shop_cart).performClick()
        val cart = next(main, ShopCartActivity::class.java)
        // Only the gold group's list is waited on, so callers must have seeded at least one gold
        // row.
        waitUntil { (cart.findViewById<RecyclerView>(R.id.rv_gold).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        return cart
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Advances the main looper by whole seconds, which lets the success popup's timed close run.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Returns the stored order objects themselves, so changes made to them alter the store.
     */
    private fun orders(uid: Int) = synchronized(Backend.server.store) { Backend.server.store.orders.filter { it.i("uid") == uid } }

    /**
     * The pairs keep the store's insertion order, so comparing against a list also checks the
     * order.
     */
    private fun cartRows(uid: Int) = synchronized(Backend.server.store) { Backend.server.store.cart.filter { it.i("uid") == uid }.map { it.i("goods_id") to it.i("number") } }

    @Test
    fun storeHomeShowsCategoriesAndGoods() {
        val store = openStore(startMain())
        waitUntil { (store.findViewById<RecyclerView>(R.id.rv_sort).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        val sort = store.findViewById<RecyclerView>(R.id.rv_sort)
        // The first three category rows, in server order, end with the all-categories entry.
        assertEquals(listOf("文具", "图书", "全部分类"), (0 until 3).map { texts(sort.row(it)).first() })
        val grid = store.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(texts(grid.row(0)).toString(), texts(grid.row(0)).contains("精装笔记本"))
        // The grid holds three goods; 精装笔记本, 书签套装 and 成语词典 are the ones opened by name in these
        // tests.
        assertEquals(3, goods(store).size)
    }

    @Test
    fun categoryThenSearchFiltersGoods() {
        val store = openStore(startMain())
        waitUntil { (store.findViewById<RecyclerView>(R.id.rv_sort).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        // Category row 0 opens that category's own list screen.
        store.findViewById<RecyclerView>(R.id.rv_sort).row(0).performClick()
        val sort = next(store, GoldStoreSortActivity::class.java)
        val list = sort.findViewById<RecyclerView>(R.id.rv_commodity)
        fun names() = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.galrovex.woairead.entity.CommodityBean).goods_name }
        waitUntil { names().isNotEmpty() }
        // Category 0 holds two of the three goods; 成语词典 is not among them.
        assertEquals(listOf("精装笔记本", "书签套装"), names())
        sort.findViewById<EditText>(R.id.et_search).setText("书签")
        sort.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { names().size == 1 }
        assertEquals(listOf("书签套装"), names())
        sort.findViewById<EditText>(R.id.et_search).setText("词典")
        sort.findViewById<View>(R.id.tv_search).performClick()
        // Searching for 词典 finds nothing even though 成语词典 is sold, so the search stays inside the
        // chosen category.
        waitUntil { names().isEmpty() }
    }

    @Test
    fun goodsDetailShowsCashAndGoldPrices() {
        val store = openStore(startMain())
        val cash = openGoods(store, "成语词典")
        // Cash goods are priced with ￥ and two decimals, gold goods as a whole number followed by
        // 金币.
        assertEquals("￥25.00", cash.findViewById<TextView>(R.id.tv_price).text.toString())
        val gold = openGoods(store, "精装笔记本")
        assertEquals("100金币", gold.findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun addToCartAsksForLoginThenStoresTheGoods() {
        val (uid, phone) = newUser()
        val detail = openGoods(openStore(startMain()), "书签套装")
        // The first tap is made logged out and leads to the login, after which the same button is
        // tapped again.
        detail.findViewById<View>(R.id.btn_add_shop_cart).performClick()
        logIn(detail, phone)
        detail.findViewById<View>(R.id.btn_add_shop_cart).performClick()
        waitUntil { toast() == "已加入购物车" }
        detail.findViewById<View>(R.id.btn_add_shop_cart).performClick()
        // Adding the same goods twice leaves a single row for 503 with quantity 2, so repeated
        // adds are merged on the server.
        waitUntil { cartRows(uid) == listOf(503 to 2) }
    }

    @Test
    fun goodsTakenOffSaleMeanwhileIsRefusedAndTheScreenIsFreed() {
        val (_, phone) = newUser()
        val detail = openGoods(openStore(loggedIn(phone)), "书签套装")
        val db = Backend.server.store
        // The goods are taken out at their position and put back at the same index, so later tests
        // see the goods list in its original order.
        val at = synchronized(db) { db.goods.indexOfFirst { it.i("goods_id") == 503 } }
        val goods = synchronized(db) { db.goods.removeAt(at) }
        try {
            detail.findViewById<View>(R.id.btn_add_shop_cart).performClick()
            waitUntil { toast() == "商品不存在或已下架" }
        } finally {
            synchronized(db) { db.goods.add(at, goods) }
        }
        // After the refusal the loading dialog must not be left showing.
        assertFalse(LoadingDialog.get().mLoadingDialog?.isShowing == true)
    }

    @Test
    fun buyGoldGoodsNowPaysFromTheBalance() {
        val (uid, phone) = newUser(balance = 250, address = true)
        val detail = openGoods(openStore(loggedIn(phone)), "精装笔记本")
        detail.findViewById<View>(R.id.btn_buy).performClick()
        val buy = next(detail, BuyActivity::class.java)
        waitUntil { buy.findViewById<TextView>(R.id.tv_name).text == "张三" }
        assertEquals("北京市北京市海淀区 中关村1号", buy.findViewById<TextView>(R.id.tv_address).text.toString())
        // The notebook costs 100 gold, and iv_add raises the quantity to 2, so the total becomes
        // 200.
        buy.findViewById<View>(R.id.iv_add).performClick()
        assertEquals("200", buy.findViewById<TextView>(R.id.tv_total_price).text.toString())
        // an address change reloads the order data; the total keeps the quantity shown
        buy.findViewById<View>(R.id.tv_change).performClick()
        // Hands a result back to the screen with code 200 and no data, without running the screen
        // it started.
        shadowOf(buy).receiveResult(shadowOf(buy).nextStartedActivityForResult.intent, 200, null)
        networkSettled()
        assertEquals("200", buy.findViewById<TextView>(R.id.tv_total_price).text.toString())
        buy.findViewById<View>(R.id.btn_buy).performClick()
        waitUntil { orders(uid).isNotEmpty() }
        waitUntil { shownWindow(R.id.btn_done) }
        windowWith(R.id.btn_done).findViewById<View>(R.id.btn_done).performClick()
        // Tapping the popup's done button brings up a second popup with the success text.
        assertEquals("兑换成功", windowWith(R.id.tv).findViewById<TextView>(R.id.tv).text.toString())
        // After three seconds the buy screen has finished and the order list has been started.
        later(3)
        assertTrue(buy.isFinishing)
        next(buy, OrderListActivity::class.java)
        // The balance drops from 250 by 2 x 100 to 50, and the stored order keeps the quantity of
        // 2.
        assertEquals("50", user(uid).s("balance"))
        assertEquals(2, orders(uid)[0].list("goods")[0].i("number"))
    }

    @Test
    fun buyingWithoutAddressIsNotOffered() {
        val (_, phone) = newUser(balance = 50)
        val store = openStore(loggedIn(phone))
        val first = openGoods(store, "精装笔记本")
        first.findViewById<View>(R.id.btn_buy).performClick()
        val noAddress = next(first, BuyActivity::class.java)
        waitUntil { noAddress.findViewById<TextView>(R.id.tv_commodity_name).text == "精装笔记本" }
        assertEquals(View.VISIBLE, noAddress.findViewById<View>(R.id.tv_add_address).visibility)
        // Without an address, the buy button is disabled and the address block is hidden in favour
        // of the add-address prompt.
        assertFalse(noAddress.findViewById<View>(R.id.btn_buy).isEnabled)
        assertEquals(View.GONE, noAddress.findViewById<View>(R.id.ll_address).visibility)
    }

    @Test
    fun buyingRefusesWithoutEnoughGold() {
        val (uid2, phone2) = newUser(balance = 50, address = true)
        val detail = openGoods(openStore(loggedIn(phone2)), "精装笔记本")
        detail.findViewById<View>(R.id.btn_buy).performClick()
        val buy = next(detail, BuyActivity::class.java)
        waitUntil { buy.findViewById<TextView>(R.id.tv_name).text == "张三" }
        buy.findViewById<View>(R.id.btn_buy).performClick()
        // With 50 gold against a 100-gold price the purchase is refused, no order is created and
        // the balance is untouched.
        waitUntil { toast() == "金币不足" }
        assertTrue(orders(uid2).isEmpty())
        assertEquals("50", user(uid2).s("balance"))
    }

    @Test
    fun cartShowsGroupsAndSavesEditedQuantity() {
        val (uid, phone) = newUser(balance = 150)
        cart(uid, 501 to 1, 502 to 1)
        val cart = openCart(loggedIn(phone))
        // The cart splits rows into a gold group and a cash group, and each title counts its rows:
        // 501 is gold and 502 is cash.
        assertEquals("金币商品(共1件)", cart.findViewById<TextView>(R.id.tv_gold_title).text.toString())
        assertEquals("现金商品(共1件)", cart.findViewById<TextView>(R.id.tv_money_title).text.toString())
        // tv_gold shows the remaining balance of 150.
        assertEquals("150金币", cart.findViewById<TextView>(R.id.tv_gold).text.toString())
        val gold = cart.findViewById<RecyclerView>(R.id.rv_gold)
        gold.row(0).findViewById<View>(R.id.iv_check).performClick()
        // Selecting the single 501 row gives a total of one unit at 100 gold.
        assertEquals("100 金币", cart.findViewById<TextView>(R.id.tv_total).text.toString())
        gold.row(0).findViewById<View>(R.id.view_add).performClick()
        // Changing a quantity switches the cart into edit mode, whose button reads 完成; tapping it
        // sends the quantities to the server.
        assertEquals("完成", cart.findViewById<TextView>(R.id.tv_more).text.toString())
        cart.findViewById<View>(R.id.tv_more).performClick()
        waitUntil { cartRows(uid) == listOf(501 to 2, 502 to 1) }
        waitUntil { cart.findViewById<TextView>(R.id.tv_more).text == "编辑" }
        // selecting 2 x 100 gold with 150 left is refused on the spot
        gold.row(0).findViewById<View>(R.id.iv_check).performClick()
        // The row is selected again and now totals 2 x 100.
        assertEquals("200 金币", cart.findViewById<TextView>(R.id.tv_total).text.toString())
        cart.findViewById<View>(R.id.tv_buy).performClick()
        assertEquals("剩余金币不足", toast())
        // Besides the toast, no checkout screen is started.
        assertEquals(null, shadowOf(cart).nextStartedActivity)
    }

    @Test
    fun cartMinusToZeroAndDeleteEmptyTheCart() {
        val (uid, phone) = newUser()
        cart(uid, 501 to 1, 503 to 3, 502 to 1)
        val cart = openCart(loggedIn(phone))
        // Row 0 of the gold group is 501 with quantity 1. Minus takes it to zero, and saving then
        // removes the row instead of storing a zero.
        cart.findViewById<RecyclerView>(R.id.rv_gold).row(0).findViewById<View>(R.id.view_minus).performClick()
        cart.findViewById<View>(R.id.tv_more).performClick()
        waitUntil { cartRows(uid) == listOf(503 to 3, 502 to 1) }
        // delete sends the chosen rows, and only they go
        cart.findViewById<View>(R.id.tv_more).performClick()
        // Row 0 of the cash group is 502, and only this ticked row is sent for deletion.
        cart.findViewById<RecyclerView>(R.id.rv_money).row(0).findViewById<View>(R.id.iv_check).performClick()
        cart.findViewById<View>(R.id.tv_delete).performClick()
        waitUntil { cart.findViewById<View>(R.id.ll_money).visibility == View.GONE }
        // Emptying the cash group hides it, while 503 stays.
        assertEquals(listOf(503 to 3), cartRows(uid))
        cart.findViewById<View>(R.id.tv_more).performClick()
        // The gold group's header check box selects every gold row at once, so the delete empties
        // the cart and the empty view shows.
        cart.findViewById<View>(R.id.iv_check_gold).performClick()
        cart.findViewById<View>(R.id.tv_delete).performClick()
        waitUntil { cart.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertTrue(cartRows(uid).isEmpty())
    }

    @Test
    fun checkOutTheGoldGroupOfTheCart() {
        val (uid, phone) = newUser(balance = 300, address = true)
        cart(uid, 501 to 2, 503 to 1, 502 to 1)
        val cart = openCart(loggedIn(phone))
        cart.findViewById<View>(R.id.iv_check_gold).performClick()
        // 501 costs 100 and 503 costs 30, so 2 x 100 + 1 x 30 = 230.
        assertEquals("230 金币", cart.findViewById<TextView>(R.id.tv_total).text.toString())
        cart.findViewById<View>(R.id.tv_buy).performClick()
        val buy = next(cart, ShopCartBuyActivity::class.java)
        waitUntil { buy.findViewById<TextView>(R.id.tv_total_price).text == "230" }
        // A gold-only checkout shows the total with the gold unit.
        assertEquals("金币", buy.findViewById<TextView>(R.id.tv_unit).text.toString())
        buy.findViewById<View>(R.id.btn_buy).performClick()
        waitUntil { shownWindow(R.id.btn_done) }
        // 300 - 230 leaves 70, and only the checked-out gold rows leave the cart, so the cash row
        // 502 stays.
        assertEquals("70", user(uid).s("balance"))
        assertEquals(listOf(502 to 1), cartRows(uid))
        // The cart screen behind also drops its gold group once those rows are gone.
        waitUntil { cart.findViewById<View>(R.id.ll_gold).visibility == View.GONE }
        windowWith(R.id.btn_done).findViewById<View>(R.id.btn_done).performClick()
        later(3)
        next(buy, OrderListActivity::class.java)
    }

    /** A gold order of [uid]'s own (2 x 书签套装), placed on the server; returns it. */
    private fun placedOrder(uid: Int): JsonObject {
        // Calls the server's handler directly with a signed request for two units of 503, so the
        // order exists before any screen opens.
        val placed = Backend.server.answer(stubserver.Req("/scoreshop/order_pay", signed("uid" to "$uid", "goods_id" to "503",
            "goods_num" to "2", "consignee" to "李四", "address" to "南京路1号", "phone" to "13922223333"), emptyMap(), ""))
        assertEquals(placed.toString(), 1, placed.get("code").asInt)
        // The user is new, so the order just placed is its only one.
        return orders(uid)[0]
    }

    private fun openOrders(phone: String): Pair<OrderListActivity, RecyclerView> {
        val main = loggedIn(phone)
        main.fragments(UserFragment::class.java)[0].view!!.findViewById<View>(R.id.tv_order).performClick()
        val list = next(main, OrderListActivity::class.java)
        // The store orders are read from the first StoreOrderListFragment on the list screen,
        // whose list fills from the server.
        val rv = list.fragments(StoreOrderListFragment::class.java)[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { (rv.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        return list to rv
    }

    /** The order's own tracking button (its goods rows hold one of the same id). */
    private fun orderButton(row: View): View =
        (row as android.view.ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.first { it.id == R.id.tv_read_express } }

    @Test
    fun ordersShowTheStoreOrder() {
        val (uid, phone) = newUser(balance = 100)
        val order = placedOrder(uid)
        val (list, rv) = openOrders(phone)
        // Two units at 30 gold give the 60 shown, and with no shipping data the tracking field
        // reads 未发货.
        assertTrue(texts(rv.row(0)).toString(), texts(rv.row(0)).containsAll(listOf("订单号：${order.i("order_id")}", "金币", "60", "物流号：未发货")))
        assertEquals("兑换商品将在3个工作日内发货", list.findViewById<TextView>(R.id.tv_hint).text.toString())
        // The tracking button stays hidden until the order has shipping data.
        assertEquals(View.GONE, orderButton(rv.row(0)).visibility)
    }

    @Test
    fun trackAShippedOrder() {
        val (uid, phone) = newUser(balance = 100)
        val order = placedOrder(uid)
        // The order returned by placedOrder is the stored object, so setting express and tracking
        // here ships it on the server.
        synchronized(Backend.server.store) { order.addProperty("express", "顺丰"); order.addProperty("tracking", "SF1001") }
        val (list, rv) = openOrders(phone)
        // The tracking line joins the carrier and the number with " - ".
        assertTrue(texts(rv.row(0)).toString(), texts(rv.row(0)).contains("物流号：顺丰 - SF1001"))
        orderButton(rv.row(0)).performClick()
        val express = next(list, ReadExpressActivity::class.java)
        waitUntil { express.findViewById<TextView>(R.id.tv_express_status).text == "运输中" }
        assertEquals("订单号：${order.i("order_id")}", express.findViewById<TextView>(R.id.tv_order_number).text.toString())
        assertEquals("物流号：顺丰 - SF1001", express.findViewById<TextView>(R.id.tv_express_number).text.toString())
    }

    @Test
    fun cashGoodsGoThroughThePayChoiceAndTheCancelledPayment() {
        val (uid, phone) = newUser(address = true)
        val detail = openGoods(openStore(loggedIn(phone)), "成语词典")
        detail.findViewById<View>(R.id.btn_buy).performClick()
        val buy = next(detail, BuyActivity::class.java)
        waitUntil { buy.findViewById<TextView>(R.id.tv_name).text == "张三" }
        // Cash totals keep two decimals: 25.00 for one dictionary.
        assertEquals("25.00", buy.findViewById<TextView>(R.id.tv_total_price).text.toString())
        buy.findViewById<View>(R.id.btn_buy).performClick()
        // The pay popup repeats the amount and lets Alipay be chosen before confirming.
        val pay = windowWith(R.id.ll_alipay)
        assertEquals("25.00", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        pay.findViewById<View>(R.id.ll_alipay).performClick()
        pay.findViewById<View>(R.id.btn_ok).performClick()
        // the Alipay stand-in answers "cancelled": the order stays unpaid and no success popup shows
        waitUntil { toast() == "支付取消" }
        assertEquals("支付宝支付", orders(uid)[0].s("payment"))
        assertEquals(1, orders(uid)[0].i("status"))
        // The payment was not completed, so no success popup is open.
        assertFalse(shownWindow(R.id.btn_done))
    }

    /**
     * Sets time to 1 and signs with the md5 of that time followed by the server's salt; because
     * map addition lets right-hand pairs win, p could also replace time or sign.
     */
    private fun signed(vararg p: Pair<String, String>): Map<String, String> =
        mapOf("time" to "1", "sign" to stubserver.StubServer.md5("1" + stubserver.StubServer.SIGN_SALT)) + p

    /** Whether a popup (not an activity) showing the view [id] is open. */
    private fun shownWindow(id: Int): Boolean = android.view.WindowManagerGlobal.getInstance().windowViews
        .any { it.javaClass.simpleName == "PopupDecorView" && it.findViewById<View>(id)?.isShown == true }
}
