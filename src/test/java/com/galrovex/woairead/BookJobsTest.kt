/*
 * Drives the app's book screens end to end under Robolectric, checking both what each screen shows
 * and what lands in the in-process backend store. Tests start from the main screen with main(),
 * optionally logged in as a fresh reader from newReader(), then move on with next() and inspect
 * rows through row/rowWith, which force a RecyclerView layout until the wanted holder is bound.
 * Reader pages are checked by drawing the PageView onto a Canvas that records every drawText call.
 * Each store read or write is wrapped in synchronized(db), so the test thread and the backend do
 * not touch the store's lists at the same time.
 */
package com.galrovex.woairead

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.book.BookAddCommentActivity
import com.galrovex.woairead.ui.activity.book.BookAddCommentResultActivity
import com.galrovex.woairead.ui.activity.book.BookCommentActivity
import com.galrovex.woairead.ui.activity.book.BookCommentDetailActivity
import com.galrovex.woairead.ui.activity.book.BookDetailActivity
import com.galrovex.woairead.ui.activity.book.BookDirectoryActivity
import com.galrovex.woairead.ui.activity.book.BookListActivity
import com.galrovex.woairead.ui.activity.book.BookMyCommentActivity
import com.galrovex.woairead.ui.activity.book.BookReadActivity
import com.galrovex.woairead.ui.activity.book.BookReadIdeaDetailActivity
import com.galrovex.woairead.ui.activity.book.BookReadIdeaListActivity
import com.galrovex.woairead.ui.activity.book.BookSortActivity
import com.galrovex.woairead.ui.activity.book.BookStoreActivity
import com.galrovex.woairead.ui.activity.book.MyBookshelfActivity
import com.galrovex.woairead.ui.activity.book.SignInBookActivity
import com.galrovex.woairead.ui.activity.user.LoginActivity
import com.galrovex.woairead.ui.view.page.PageView
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_book_add_comment.*
import kotlinx.android.synthetic.main.activity_book_detail.*
import kotlinx.android.synthetic.main.activity_book_read.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookJobsTest {

    /**
     * A getter, not a stored value, so every use reads Backend.server.store again;
     * synchronized(db) locks that store object, and the tests read and change the same store the
     * app talks to.
     */
    private val db get() = Backend.server.store

    /** A reader of its own (copy of seed user 2 with a new uid, phone and gold balance); returns the phone. */
    private fun newReader(balance: Int = 0): String {
        Backend.server
        // Building and adding the user happens under one lock, so db.newId() and the insert cannot
        // interleave with other writes to the store.
        return synchronized(db) {
            // deepCopy keeps the seed user with uid 2 unchanged; first throws
            // NoSuchElementException if that seed user is absent.
            val u = db.users.first { it.get("uid").asInt == 2 }.deepCopy()
            val uid = db.newId()
            // The phone is built from the new id, so it never matches an existing reader; for
            // example uid 57 pads to "00000057", giving "13700000057".
            val phone = "137" + uid.toString().padStart(8, '0')
            u.addProperty("uid", uid); u.addProperty("mobile", phone); u.addProperty("idcard", "ID$uid")
            // The balance is stored as a string, and buyWithGoldMarksTheBookBought reads it back
            // as one ("40").
            u.addProperty("balance", balance.toString())
            db.users.add(u)
            phone
        }
    }

    /**
     * Looks up the uid behind a phone from newReader; first throws if no user has that mobile.
     */
    private fun uidOf(phone: String) = synchronized(db) { db.users.first { it.get("mobile").asString == phone }.get("uid").asInt }

    /** Main screen, logged in through the Me tab as [phone] (or logged out when null). */
    private fun main(phone: String? = null): MainActivity {
        val main = startMain()
        if (phone != null) {
            // The fourth tab is clicked before logIn, so the login is reached from that tab.
            main.ll_tab_fourth.performClick()
            logIn(main, phone)
        }
        return main
    }

    private fun store(main: MainActivity): BookStoreActivity {
        // The store opens from the main screen's book-store entry; next then returns the
        // BookStoreActivity that was started.
        main.findViewById<View>(R.id.tv_book_store).performClick()
        return next(main, BookStoreActivity::class.java)
    }

    /** The row view at adapter position [pos] of [rv], laid out once it has been bound. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Each try first checks for a bound holder and lays the list out only when it is missing,
        // so a row that is already bound is not laid out again.
        waitUntil {
            if (rv.findViewHolderForAdapterPosition(pos) == null) {
                // An exact width of 1080 and up to 20000 pixels of height make the RecyclerView
                // lay out and bind far more rows than one screen would, so positions further down
                // get a view holder.
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
                rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
            }
            rv.findViewHolderForAdapterPosition(pos) != null
        }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun rowWith(rv: RecyclerView, text: String): View {
        var found: View? = null
        try {
            waitUntil {
                // Every try rebuilds the whole row list, because rows can be rebound with new text
                // between tries; with no adapter or zero items the range is empty and found stays
                // null.
                found = (0 until (rv.adapter?.itemCount ?: 0)).map { row(rv, it) }.firstOrNull { r -> texts(r).any { it.contains(text) } }
                found != null
            }
        } catch (e: IllegalStateException) {
            // If the wait ends with an IllegalStateException, it is rethrown as an AssertionError
            // listing the texts of every row, which shows what the list held instead.
            throw AssertionError("no row with $text in ${(0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) }}")
        }
        return found!!
    }

    /**
     * Collects the text of every TextView in the tree, including subclasses such as EditText and
     * Button, in depth-first order with parents before children.
     */
    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(x: View) {
            if (x is TextView) out.add(x.text.toString())
            if (x is android.view.ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out
    }

    /**
     * Returns the first TextView in depth-first order whose text contains the given text.
     */
    private fun textIn(v: View, text: String): View {
        if (v is TextView && v.text.contains(text)) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) {
            // runCatching swallows the AssertionError a child subtree throws when it has no match,
            // so the search moves on to the next sibling.
            val x = runCatching { textIn(v.getChildAt(i), text) }.getOrNull()
            if (x != null) return x
        }
        throw AssertionError("no $text")
    }

    private fun shown(text: String) = waitUntil { visibleTexts().any { it.contains(text) } }

    /**
     * The latest toast must equal the text exactly; while no toast exists the left side is null
     * and the wait keeps going.
     */
    private fun toastIs(text: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == text }

    /** Book detail of [goodsId], reached from the store home's grid. */
    private fun detail(main: MainActivity, goodsId: Int): BookDetailActivity {
        val store = store(main)
        // The book name comes from the store, so the test finds the grid row by the same name the
        // app shows.
        val name = synchronized(db) { db.book(goodsId)!!.get("goods_name").asString }
        rowWith(store.findViewById(R.id.recyclerView), name).performClick()
        val detail = next(store, BookDetailActivity::class.java)
        // The detail screen fills in its name after it opens, so the wait ends only once tv_name
        // shows this book's name.
        waitUntil { detail.tv_name.text.toString() == name }
        return detail
    }

    private fun tap(v: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down and up are sent at the same point 50 ms apart with no meta state, which the views
        // under test treat as a tap at (x, y).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The texts the reader's page view draws. */
    private fun pageTexts(pv: PageView): List<String> {
        val out = ArrayList<String>()
        // Width and height are raised to at least 1, so a page view that has not been laid out yet
        // still gets a valid 1x1 bitmap instead of a zero-sized one.
        val canvas = object : Canvas(Bitmap.createBitmap(Math.max(1, pv.width), Math.max(1, pv.height), Bitmap.Config.ARGB_8888)) {
            // Only this drawText overload is recorded; the strings come out in the order the page
            // draws them, and nothing is actually painted.
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                out.add(text)
            }
        }
        pv.draw(canvas)
        return out
    }

    private fun pageShows(pv: PageView, text: String) {
        try {
            // The drawn pieces are joined with no separator, so chapter text split over several
            // lines still matches; lines "ab" and "cd" give "abcd", which contains "bc".
            waitUntil { pageTexts(pv).joinToString("").contains(text) }
        } catch (e: IllegalStateException) {
            // The failure message gives the texts that were drawn and the view's size, so a page
            // that was never laid out (1x1) can be told apart from one showing the wrong text.
            throw AssertionError("page shows ${pageTexts(pv)} (${pv.width}x${pv.height}), not $text")
        }
    }

    /**
     * i is a position in the book's chapters array, not a chapter id; an index past the end
     * throws.
     */
    private fun chapter(goodsId: Int, i: Int): JsonObject =
        synchronized(db) { db.book(goodsId)!!.getAsJsonArray("chapters")[i].asJsonObject }

    /**
     * Returns null when the reader has no shelf entry for that book, which the tests use both as a
     * check and as a wait condition.
     */
    private fun shelfOf(uid: Int, goodsId: Int) =
        synchronized(db) { db.bookshelf.firstOrNull { it.get("uid").asInt == uid && it.get("goods_id").asInt == goodsId } }

    // ------------------------------------------------------------------ jobs

    @Test
    fun storeHomeShowsSectionsAndMoreOpensTheCategory() {
        // The store home lists its sections; tapping a section header's ll_section opens that
        // category's list, titled after the section and holding only its own books.
        val store = store(main())
        shown("小蝌蚪找妈妈")
        waitUntil { visibleTexts().containsAll(listOf("童话故事", "经典名著", "西游记（少儿版）", "安徒生童话")) }
        val rv = store.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(rv, "经典名著").findViewById<View>(R.id.ll_section).performClick()
        val list = next(store, BookListActivity::class.java)
        shown("西游记（少儿版）")
        assertEquals("经典名著", list.findViewById<TextView>(R.id.tv_title).text.toString())
        // A book from a different section must not appear, so the list is filtered by category and
        // is not the whole catalogue.
        assertFalse(texts(list.findViewById(R.id.recyclerView)).contains("小蝌蚪找妈妈"))
    }

    @Test
    fun allCategoriesThenACategorysBooksThenDetail() {
        // Goes store, then all categories, then one category, then detail, and checks on the way
        // that a book outside the category is left out of its list.
        val store = store(main())
        store.findViewById<View>(R.id.tv_full_sort).performClick()
        val sort = next(store, BookSortActivity::class.java)
        rowWith(sort.findViewById(R.id.recyclerView), "童话故事").performClick()
        val list = next(sort, BookListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(rv, "安徒生童话")
        assertFalse(texts(rv).contains("西游记（少儿版）"))
        rowWith(rv, "安徒生童话").performClick()
        val detail = next(list, BookDetailActivity::class.java)
        waitUntil { detail.tv_name.text.toString() == "安徒生童话" }
    }

    @Test
    fun bookshelfAsksForLoginThenListsMyBooksAndAddTile() {
        // The shelf entry is seeded straight into the store before the UI starts, so the shelf has
        // exactly one book to show.
        val phone = newReader()
        synchronized(db) { db.bookshelf.add(db.obj("uid" to uidOf(phone), "goods_id" to 103, "read" to 0, "chapter_id" to 0, "time" to db.now())) }
        val store = store(main())
        store.findViewById<View>(R.id.tv_bookshelf).performClick()
        // The first shelf click while logged out leads to login; only the second click, once
        // logged in, opens the shelf.
        logIn(store, phone)
        store.findViewById<View>(R.id.tv_bookshelf).performClick()
        val shelf = next(store, MyBookshelfActivity::class.java)
        val rv = shelf.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(rv, "安徒生童话")
        // The adapter holds two items for one seeded book: the book and the add tile after it,
        // which is why position 1 is clicked next.
        assertEquals(2, (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size)
        row(rv, 1).performClick()
        next(shelf, BookSortActivity::class.java)
    }

    @Test
    fun detailShowsBookScoreIntroReviewsAndReadingControls() {
        // Book 103 is viewed logged out, so the read button offers the trial label and buying is
        // still open.
        val detail = detail(main(), 103)
        assertEquals("作者：安徒生", detail.tv_auth.text.toString())
        assertEquals("5.0分", detail.tv_score.text.toString())
        assertEquals("试读", detail.tv_read.text.toString())
        assertEquals("购买", detail.findViewById<TextView>(R.id.tv_buy).text.toString())
        val rv = detail.mShortCommentFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(rv, "丑小鸭的故事很感人。")
        // The short-review list ends with a footer row whose text holds the review count.
        rowWith(rv, "条短评 >")
        // The reading controls are shown only after the detail has loaded, so the wait comes
        // before the visibility checks.
        waitUntil { detail.ll_read.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.tv_catalogue.visibility)
        assertEquals(View.VISIBLE, detail.ll_buy.visibility)
    }

    @Test
    fun addToShelfFromDetailIsStoredAndButtonChanges() {
        val phone = newReader()
        val detail = detail(main(phone), 101)
        assertEquals("加书架", detail.findViewById<TextView>(R.id.tv_add_bookshelf).text.toString())
        detail.ll_add_bookshelf.performClick()
        waitUntil { detail.findViewById<TextView>(R.id.tv_add_bookshelf).text.toString() == "已加书架" }
        assertTrue(shelfOf(uidOf(phone), 101) != null)
        // A second click on a book already shelved adds nothing and only shows the already-added
        // toast.
        detail.ll_add_bookshelf.performClick()
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buyWithGoldMarksTheBookBought() {
        // Book 103 costs 10 gold, as the popup label says, so a balance of 50 leaves "40" after
        // the purchase.
        val phone = newReader(balance = 50)
        val detail = detail(main(phone), 103)
        detail.ll_buy.performClick()
        val popup = windowWith(R.id.tv_gold_buy)
        assertEquals("金币购买(10金币)", popup.findViewById<TextView>(R.id.tv_gold_buy).text.toString())
        // The gold option must be picked before the popup's buy button, which then charges the
        // balance.
        popup.findViewById<View>(R.id.ll_gold).performClick()
        popup.findViewById<View>(R.id.tv_buy).performClick()
        waitUntil { detail.findViewById<TextView>(R.id.tv_buy).text.toString() == "已购买" }
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast())
        assertEquals("40", synchronized(db) { db.user(uidOf(phone))!!.get("balance").asString })
        // Once bought, the buy button only toasts that the book is owned.
        detail.ll_buy.performClick()
        assertEquals("已购买", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun payByWechatOrAlipayCreatesAnOrderAndTheStandInDoesNotPay() {
        val phone = newReader()
        val detail = detail(main(phone), 102)
        // Each pass picks one payment method and waits until the reader owns 1 and then 2 orders,
        // so the second order is never counted before the first exists.
        for (method in listOf(R.id.ll_wechat, R.id.ll_alipay)) {
            detail.ll_buy.performClick()
            val popup = windowWith(R.id.tv_gold_buy)
            popup.findViewById<View>(method).performClick()
            popup.findViewById<View>(R.id.tv_buy).performClick()
            waitUntil { synchronized(db) { db.orders.count { it.get("uid").asInt == uidOf(phone) } } == if (method == R.id.ll_wechat) 1 else 2 }
        }
        waitUntil { true }
        val orders = synchronized(db) { db.orders.filter { it.get("uid").asInt == uidOf(phone) } }
        assertEquals(listOf("微信支付", "支付宝支付"), orders.map { it.get("payment").asString })
        // Both orders keep status 1 and amount "6.00", and the detail button stays unbought, so
        // creating an order alone does not mark the book bought.
        assertTrue(orders.all { it.get("status").asInt == 1 && it.get("amount").asString == "6.00" })
        assertEquals("购买", detail.findViewById<TextView>(R.id.tv_buy).text.toString())
    }

    @Test
    fun writeShortReviewThenEditIt() {
        val phone = newReader()
        val detail = detail(main(phone), 102)
        detail.tv_short_comment.performClick()
        var add = next(detail, BookAddCommentActivity::class.java)
        assertEquals("写短评", add.tv_title.text.toString())
        waitUntil { true }
        // A tap at the right edge of the rating bar gives the top rating, which is stored as score
        // 10.
        tap(add.findViewById<com.galrovex.woairead.ui.view.RatingBarView>(R.id.rating_bar), add.findViewById<com.galrovex.woairead.ui.view.RatingBarView>(R.id.rating_bar).width - 1f, 1f)
        add.et_content.setText("猴王真厉害")
        add.btn_done.performClick()
        waitUntil { add.isFinishing }
        val result = next(add, BookAddCommentResultActivity::class.java)
        assertTrue(visibleTexts().contains("恭喜你，短评发布成功！"))
        assertEquals("+3", result.findViewById<TextView>(R.id.tv_integral).text.toString())
        // The review is found by reader and type "sbookreview"; mine stays a reference to the
        // stored JsonObject, so later edits show up through it.
        val mine = synchronized(db) { db.dynamics.first { it.get("uid").asInt == uidOf(phone) && it.get("type").asString == "sbookreview" } }
        assertEquals("猴王真厉害", mine.get("content").asString)
        assertEquals(10, mine.get("score").asInt)
        // Delivering result code 200 to the detail plays the return from the add screen, which
        // makes the detail reload its reviews.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, 200, null)

        detail.tv_short_comment.performClick()
        add = next(detail, BookAddCommentActivity::class.java)
        // The button reads "保 存" once the add screen has loaded the reader's existing review,
        // which marks edit mode.
        waitUntil { add.btn_done.text.toString() == "保 存" }
        assertEquals("猴王真厉害", add.et_content.text.toString())
        add.et_content.setText("猴王真是厉害")
        add.btn_done.performClick()
        waitUntil { add.isFinishing }
        // The edit changes the same stored object in place rather than adding a second review, so
        // reading mine again gives the new text.
        assertEquals("猴王真是厉害", synchronized(db) { mine.get("content").asString })
        // the detail reloads after each save and keeps one "view all" footer
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, 200, null)
        networkSettled()
        val rv = detail.mShortCommentFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Across every row exactly one footer remains after the reload, and it counts the single
        // review.
        assertEquals(listOf("查看全部1条短评 >"), (0 until rv.adapter!!.itemCount).flatMap { texts(row(rv, it)) }.filter { it.contains("条短评") })
    }

    @Test
    fun writeLongReviewFromMyReviewsAndSeeIt() {
        val phone = newReader()
        val detail = detail(main(phone), 101)
        // The long review is written from the reader's own review list: its iv_more opens the add
        // screen in long-review mode.
        detail.tv_comment.performClick()
        val mine = next(detail, BookMyCommentActivity::class.java)
        waitUntil { mine.findViewById<View>(R.id.iv_more).visibility == View.VISIBLE }
        mine.findViewById<View>(R.id.iv_more).performClick()
        val add = next(mine, BookAddCommentActivity::class.java)
        assertEquals("写书评", add.tv_title.text.toString())
        waitUntil { true }
        tap(add.findViewById<com.galrovex.woairead.ui.view.RatingBarView>(R.id.rating_bar), add.findViewById<com.galrovex.woairead.ui.view.RatingBarView>(R.id.rating_bar).width - 1f, 1f)
        add.et_title.setText("勇敢的小蝌蚪")
        // 150 characters is above the 140-character minimum that
        // reviewFormChecksRatingAndLongReviewLength sees enforced.
        add.et_content.setText("很".repeat(150))
        add.btn_done.performClick()
        waitUntil { add.isFinishing }
        assertEquals(200, shadowOf(add).resultCode)
        // peek leaves the started intent in place; replaying result 200 to the list makes it
        // reload and show the new review.
        shadowOf(mine).receiveResult(shadowOf(mine).peekNextStartedActivityForResult().intent, 200, null)
        rowWith(mine.findViewById(R.id.recyclerView), "很很很")
        // A long review is stored with type "lbookreview" and keeps its own title.
        val stored = synchronized(db) { db.dynamics.first { it.get("uid").asInt == uidOf(phone) && it.get("type").asString == "lbookreview" } }
        assertEquals("勇敢的小蝌蚪", stored.get("title").asString)
    }

    @Test
    fun allReviewsHotAndNewestLikeAndComment() {
        val phone = newReader()
        val detail = detail(main(phone), 103)
        var foot: View = textIn(rowWith(detail.mShortCommentFragment.view!!.findViewById(R.id.recyclerView), "条短评 >"), "条短评 >")
        // The click handler sits on an ancestor of the footer text, so the search climbs the
        // parents until it reaches a view with a listener.
        while (!foot.hasOnClickListeners()) foot = foot.parent as View
        foot.performClick()
        val all = next(detail, BookCommentActivity::class.java)
        assertTrue(visibleTexts().containsAll(listOf("所有短评", "热门", "最新")))
        // The list is taken from the first fragment of the all-reviews screen.
        val rv = all.supportFragmentManager.fragments[0].view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val r = rowWith(rv, "丑小鸭的故事很感人。")
        // The review is stored with dynamic_id 3; its like count is read before the click so the
        // wait can expect exactly one more.
        val review = synchronized(db) { db.dynamics.first { it.get("dynamic_id").asInt == 3 } }
        val likes = synchronized(db) { review.getAsJsonArray("likes").size() }
        r.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { synchronized(db) { review.getAsJsonArray("likes").size() } == likes + 1 }
        // The row is looked up again on each try, because the like can rebind it with a fresh
        // view.
        waitUntil { rowWith(rv, "丑小鸭的故事很感人。").findViewById<TextView>(R.id.tv_like_num).text.toString() == (likes + 1).toString() }
        rowWith(rv, "丑小鸭的故事很感人。").findViewById<View>(R.id.ll_comment).performClick()
        val popup = windowWith(R.id.et_comment)
        popup.findViewById<EditText>(R.id.et_comment).setText("同感")
        popup.findViewById<View>(R.id.btn_done).performClick()
        // A comment posted from the popup is stored under the review's dynamic_id.
        waitUntil { synchronized(db) { db.comments.any { it.get("dynamic_id").asInt == 3 && it.get("content").asString == "同感" } } }
        rowWith(rv, "丑小鸭的故事很感人。").performClick()
        next(all, BookCommentDetailActivity::class.java)
    }

    /**
     * Searches every window root for a visible TextView whose text equals the given text; a view
     * that is GONE or INVISIBLE hides its whole subtree, and the first match in depth-first order
     * wins.
     */
    private fun visibleTextView(text: String): View {
        var found: View? = null
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE || found != null) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        android.view.WindowManagerGlobal.getInstance().windowViews.forEach { walk(it) }
        return found ?: throw AssertionError("no $text")
    }

    @Test
    fun reviewDetailUsefulReplyAndDeleteOwnReply() {
        val phone = newReader()
        val detail = detail(main(phone), 103)
        val rv = detail.mShortCommentFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(rv, "丑小鸭的故事很感人。").performClick()
        val page = next(detail, BookCommentDetailActivity::class.java)
        shown("丑小鸭的故事很感人。")
        val review = synchronized(db) { db.dynamics.first { it.get("dynamic_id").asInt == 3 } }
        // A review that has no "useful" array yet counts as 0 votes.
        val useful = review.getAsJsonArray("useful")?.size() ?: 0
        networkSettled()
        page.findViewById<View>(R.id.tv_useful).performClick()
        // The count shown on tv_useful rises by one, and the reader's uid is stored in the useful
        // array.
        waitUntil { page.findViewById<TextView>(R.id.tv_useful).text.toString() == "有用(${useful + 1})" }
        assertTrue(synchronized(db) { review.getAsJsonArray("useful").any { it.asInt == uidOf(phone) } })
        // one vote a user: a later 没用 is refused and counted nowhere
        val useless = page.findViewById<TextView>(R.id.tv_useless).text.toString()
        page.findViewById<View>(R.id.tv_useless).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "你已评价过这条书评" }
        assertEquals(useless, page.findViewById<TextView>(R.id.tv_useless).text.toString())
        // The refused vote leaves the reader's uid out of "unuseful", and the array may be missing
        // altogether, which counts as not voted.
        assertFalse(synchronized(db) { review.getAsJsonArray("unuseful")?.any { it.asInt == uidOf(phone) } ?: false })

        page.findViewById<View>(R.id.tv_add_comment).performClick()
        windowWith(R.id.et_comment).findViewById<EditText>(R.id.et_comment).setText("写得好")
        windowWith(R.id.et_comment).findViewById<View>(R.id.btn_done).performClick()
        val replies = page.findViewById<RecyclerView>(R.id.rv_comment)
        val mine = rowWith(replies, "写得好")
        // Only the reader's own reply row has iv_delete; clicking it removes the reply from
        // db.comments.
        mine.findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { synchronized(db) { db.comments.none { it.get("dynamic_id").asInt == 3 && it.get("content").asString == "写得好" } } }
    }

    @Test
    fun reflectionsListLikeThenDetailWithComment() {
        val phone = newReader()
        val detail = detail(main(phone), 101)
        detail.tv_read_impressions.performClick()
        val list = next(detail, BookReadIdeaListActivity::class.java)
        // The reflection list's heading names the book; the row found below is the stored
        // reflection with dynamic_id 4.
        assertTrue(visibleTexts().contains("《小蝌蚪找妈妈》读后感"))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        val r = rowWith(rv, "读《小蝌蚪找妈妈》有感")
        val reflection = synchronized(db) { db.dynamics.first { it.get("dynamic_id").asInt == 4 } }
        r.findViewById<View>(R.id.ll_like).performClick()
        // Liking adds the reader's uid to the reflection's likes array.
        waitUntil { synchronized(db) { reflection.getAsJsonArray("likes").any { it.asInt == uidOf(phone) } } }
        rowWith(rv, "读《小蝌蚪找妈妈》有感").performClick()
        val page = next(list, BookReadIdeaDetailActivity::class.java)
        shown("坚持不懈才能找到答案。")
        networkSettled()
        page.findViewById<View>(R.id.tv_add_comment).performClick()
        windowWith(R.id.et_comment).findViewById<EditText>(R.id.et_comment).setText("我也这么想")
        windowWith(R.id.et_comment).findViewById<View>(R.id.btn_done).performClick()
        // The reply posted on the detail page appears in its list.
        rowWith(page.findViewById(R.id.recyclerView), "我也这么想")
    }

    @Test
    fun directoryMarksFreeAndPaidAndOpensTheChapter() {
        val detail = detail(main(newReader()), 102)
        detail.tv_catalogue.performClick()
        val dir = next(detail, BookDirectoryActivity::class.java)
        val rv = dir.findViewById<RecyclerView>(R.id.recyclerView)
        // Chapter 0 of book 102 is labelled free and chapter 1 paid; opening the free one shows
        // its whole stored content on the reader's page.
        assertTrue(texts(rowWith(rv, "第一回 美猴王出世")).contains("免费"))
        assertTrue(texts(rowWith(rv, "第二回 拜师学艺")).contains("付费"))
        rowWith(rv, "第一回 美猴王出世").performClick()
        val read = next(dir, BookReadActivity::class.java)
        val text = chapter(102, 0).get("content").asString
        pageShows(read.read_pv_page, text)
    }

    @Test
    fun readerShowsTheChapterTextTurnsPagesAndSavesProgress() {
        val phone = newReader()
        val detail = detail(main(phone), 101)
        // A logged-in reader of book 101 sees the full read label instead of the trial one.
        assertEquals("阅读", detail.tv_read.text.toString())
        detail.ll_read.performClick()
        val read = next(detail, BookReadActivity::class.java)
        val pv = read.read_pv_page
        pageShows(pv, chapter(101, 0).get("content").asString)
        assertTrue(pageTexts(pv).contains("第一章 池塘里的小蝌蚪"))
        // Tapping near the bottom right (90% of width and height) turns forward; here that moves
        // to chapter 1's text.
        tap(pv, pv.width * 0.9f, pv.height * 0.9f)
        pageShows(pv, chapter(101, 1).get("content").asString)
        // the reader sends its chapter position (not the chapter's id) as chapter_id
        waitUntil { shelfOf(uidOf(phone), 101)?.get("chapter_id")?.asInt == 1 }
        // Tapping near the left edge (10% of the width) turns back to chapter 0.
        tap(pv, pv.width * 0.1f, pv.height * 0.9f)
        pageShows(pv, chapter(101, 0).get("content").asString)
        // A tap in the centre opens the menus instead of turning the page.
        tap(pv, pv.width / 2f, pv.height / 2f)
        assertEquals(View.VISIBLE, read.ll_bottom_menu.visibility)
        // Starting from chapter 0, two forward jumps reach chapter 2, and one step back reaches
        // chapter 1.
        read.tv_next_chapter.performClick()
        read.tv_next_chapter.performClick()
        pageShows(pv, "第三章 见到妈妈")
        read.tv_pre_chapter.performClick()
        pageShows(pv, "第二章 找妈妈")
    }

    @Test
    fun readerMenuDrawerFontAndBackground() {
        val read = openReader(101)
        val pv = read.read_pv_page
        // The centre tap opens the top menu, whose directory drawer lists chapters; picking one
        // jumps the page to it.
        tap(pv, pv.width / 2f, pv.height / 2f)
        assertEquals(View.VISIBLE, read.ll_top_menu.visibility)
        read.tv_directory.performClick()
        rowWith(read.recyclerView, "第三章 见到妈妈").performClick()
        pageShows(pv, chapter(101, 2).get("content").asString)
        val before = pageTexts(pv).size
        read.tv_size_big.performClick()
        // The large-font button sets the shared ReadSettingManager text size to sp2px(20f).
        assertEquals(com.galrovex.woairead.utils.UiUtils.sp2px(20f), com.galrovex.woairead.ui.view.page.ReadSettingManager.getInstance().textSize)
        read.rb_third.performClick()
        // The third radio button picks the third PageStyle value.
        assertEquals(com.galrovex.woairead.ui.view.page.PageStyle.values()[2], com.galrovex.woairead.ui.view.page.ReadSettingManager.getInstance().pageStyle)
        // before counts the texts drawn for chapter 2 before the setting changes; it must not be
        // empty.
        assertNotEquals(0, before)
    }

    /**
     * The default phone comes from a fresh newReader() call each time openReader is called without
     * one.
     */
    private fun openReader(goodsId: Int, phone: String = newReader()): BookReadActivity {
        val detail = detail(main(phone), goodsId)
        detail.ll_read.performClick()
        return next(detail, BookReadActivity::class.java)
    }

    @Test
    fun checkInWhileReading() {
        val phone = newReader()
        val read = openReader(101, phone)
        // The page must show chapter 0 before check-in, so the check-in records that chapter.
        pageShows(read.read_pv_page, chapter(101, 0).get("content").asString)
        read.tv_sign_in.performClick()
        val sign = next(read, SignInBookActivity::class.java)
        assertEquals("小蝌蚪找妈妈", sign.findViewById<TextView>(R.id.tv_book_name).text.toString())
        sign.findViewById<EditText>(R.id.et_content).setText("今天读到小蝌蚪出生")
        sign.findViewById<View>(R.id.btn_done).performClick()
        waitUntil { synchronized(db) { db.dynamics.any { it.get("uid").asInt == uidOf(phone) && it.get("type").asString == "clock" } } }
        val clock = synchronized(db) { db.dynamics.first { it.get("uid").asInt == uidOf(phone) && it.get("type").asString == "clock" } }
        // The check-in stores the chapter's own id, 1001, not its position 0 the way the shelf
        // progress does.
        assertEquals(1001, clock.get("chapter_id").asInt)
        assertEquals(101, clock.get("goods_id").asInt)
        // Ends once windowWith finds a btn_done in a window other than the sign-in screen's.
        waitUntil { windowWith(R.id.btn_done) != sign.window.decorView }
    }

    // ------------------------------------------------------------------ rules, branches, errors

    @Test
    fun guardedDetailActionsAskForLoginFirst() {
        // Logged out, each guarded action opens LoginActivity; nextStartedActivity removes the
        // intent it returns, so each pass checks only the start caused by its own click.
        val detail = detail(main(), 101)
        for (id in listOf(R.id.ll_add_bookshelf, R.id.ll_read, R.id.ll_buy, R.id.tv_short_comment)) {
            detail.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun bookSwitchOffHidesCatalogueReadAndBuy() {
        // book_display 1 turns the book features off; the store is shared across tests, so finally
        // puts it back to 2 even when a check fails.
        synchronized(db) { db.config.addProperty("book_display", 1) }
        try {
            val detail = detail(main(), 101)
            // The controls hide only after the config has loaded, so the wait comes first.
            waitUntil { detail.ll_read.visibility == View.GONE }
            assertEquals(View.GONE, detail.ll_buy.visibility)
            assertEquals(View.GONE, detail.tv_catalogue.visibility)
        } finally {
            synchronized(db) { db.config.addProperty("book_display", 2) }
        }
    }

    @Test
    fun goldBuyRefusedWhenGoldIsShortShowsTheMessage() {
        // A balance of 5 is below book 103's price of 10 gold, so the purchase is refused with a
        // toast and the button still offers buying.
        val phone = newReader(balance = 5)
        val detail = detail(main(phone), 103)
        detail.ll_buy.performClick()
        val popup = windowWith(R.id.tv_gold_buy)
        popup.findViewById<View>(R.id.ll_gold).performClick()
        popup.findViewById<View>(R.id.tv_buy).performClick()
        toastIs("金币不足")
        assertEquals("购买", detail.findViewById<TextView>(R.id.tv_buy).text.toString())
    }

    @Test
    fun reviewFormChecksRatingAndLongReviewLength() {
        val detail = detail(main(newReader()), 101)
        detail.tv_comment.performClick()
        val mine = next(detail, BookMyCommentActivity::class.java)
        waitUntil { mine.findViewById<View>(R.id.iv_more).visibility == View.VISIBLE }
        mine.findViewById<View>(R.id.iv_more).performClick()
        val add = next(mine, BookAddCommentActivity::class.java)
        // Saving with no rating is refused first, before any length check.
        add.btn_done.performClick()
        assertEquals("请评分", ShadowToast.getTextOfLatestToast())
        // A tap at the left edge gives the lowest rating, which is enough to get past the rating
        // check.
        tap(add.findViewById<com.galrovex.woairead.ui.view.RatingBarView>(R.id.rating_bar), 1f, 1f)
        add.et_title.setText("短")
        add.et_content.setText("太短了")
        add.btn_done.performClick()
        // With a rating set, a 3-character long review fails the 140-character minimum and the
        // screen stays open.
        assertEquals("评价内容不能少于140字", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
    }

    @Test
    fun paidChapterIsNotShownBeforeBuyingAndShowsAfter() {
        val phone = newReader(balance = 50)
        val read = openReader(103, phone)
        val pv = read.read_pv_page
        // Chapter 0 of book 103 is free and shows, while the reader's buy button is visible
        // because the book is not bought.
        pageShows(pv, chapter(103, 0).get("content").asString)
        assertEquals(View.VISIBLE, read.findViewById<View>(R.id.tv_buy).visibility)
        read.tv_next_chapter.performClick()
        // The paid chapter shows only the loading text; its real content must not be drawn at all.
        pageShows(pv, "正在加载中...")
        assertFalse(pageTexts(pv).joinToString("").contains(chapter(103, 1).get("content").asString))
        read.findViewById<View>(R.id.tv_buy).performClick()
        val popup = windowWith(R.id.tv_gold_buy)
        popup.findViewById<View>(R.id.ll_gold).performClick()
        popup.findViewById<View>(R.id.tv_buy).performClick()
        // Buying with gold from inside the reader hides its buy button, and the paid chapter then
        // loads into the page.
        waitUntil { read.findViewById<View>(R.id.tv_buy).visibility == View.GONE }
        pageShows(pv, chapter(103, 1).get("content").asString)
    }

    @Test
    fun readerAddToShelfHidesTheButtonAndTellsTheDetail() {
        val phone = newReader()
        val detail = detail(main(phone), 102)
        detail.ll_read.performClick()
        val read = next(detail, BookReadActivity::class.java)
        assertEquals(View.VISIBLE, read.findViewById<View>(R.id.tv_add_bookshelf).visibility)
        read.findViewById<View>(R.id.tv_add_bookshelf).performClick()
        waitUntil { read.findViewById<View>(R.id.tv_add_bookshelf).visibility == View.GONE }
        // Shelving from the reader also changes the detail screen behind it, with no reload
        // needed, and stores the shelf entry.
        assertEquals("已加书架", detail.findViewById<TextView>(R.id.tv_add_bookshelf).text.toString())
        assertTrue(shelfOf(uidOf(phone), 102) != null)
    }
}
