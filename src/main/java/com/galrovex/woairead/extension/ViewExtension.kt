/*
 * Extension helpers for Android views: visibility toggles, single-side compound drawables on a
 * TextView, and a "back to top" ImageView for three kinds of scroll container. Each
 * setBackTopImageVisible overload does two things. It adds a click listener that returns its
 * container to the start. It also adds a scroll listener that makes the image VISIBLE past a
 * threshold and GONE otherwise. Drawables are loaded through the application context App.app, not
 * through the view's own context.
 */
package com.galrovex.woairead.extension

import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.galrovex.woairead.app.App
import com.galrovex.woairead.ui.view.ScrollableLayout

/**
 * 隐藏控件
 */
fun View.gone() {
    this.visibility = View.GONE
}

/**
 * 显示控件
 */
fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * 隐藏并占位控件
 */
fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * 设置是否显示控件
 */
fun View.setGone(visible: Boolean) {
    // False gives GONE, so the view gives up its layout space; setVisible below gives INVISIBLE,
    // so the space is kept.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * 设置是否显示控件
 */
fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun TextView.setLeftImage(res: Int) {
    // Passing null for the other three sides clears any drawable already on them, so only this one
    // image remains.
    setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(App.app, res), null, null, null)
}

fun TextView.setTopImage(res: Int) {
    setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(App.app, res), null, null)
}

fun TextView.setRightImage(res: Int) {
    setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(App.app, res), null)
}

fun TextView.setBottomImage(res: Int) {
    setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(App.app, res))
}

/**
 * 回到顶部
 */
fun ImageView.setBackTopImageVisible(recyclerView: RecyclerView) {
    //回到顶部
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            recyclerView.scrollToPosition(0)
        }
    })
    //列表滚动事件监听
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The start value of 1 applies when the layout manager is neither type checked below,
            // so the button then shows on the first scroll event.
            var firstVisibleItemPosition = 1
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            } else if (layoutManager is GridLayoutManager) {
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            }

            // Example: first visible item 0 gives GONE; first visible item 3 gives VISIBLE.
            this@setBackTopImageVisible.setGone(firstVisibleItemPosition > 0)//显示隐藏按钮
        }
    })
}

/**
 * 回到顶部
 */
fun ImageView.setBackTopImageVisible(scrollableLayout: ScrollableLayout) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Both the outer layout and its inner scrollable child are reset; scrolling only the
            // outer layout would leave the inner list where it was. Child types other than the
            // three checked are not scrolled.
            scrollableLayout.scrollTo(0, 0)

            var scrollableView = scrollableLayout.helper.scrollableView
            if (scrollableView is RecyclerView) {
                scrollableView.scrollToPosition(0)
            } else if (scrollableView is NestedScrollView) {
                scrollableView.scrollTo(0, 0)
            } else if (scrollableView is ScrollView) {
                scrollableView.scrollTo(0, 0)
            }
        }
    })

    // This assignment replaces any onScrollListener already set on the layout. currentY 301 shows
    // the button; 300 or less hides it.
    scrollableLayout.onScrollListener = object : ScrollableLayout.OnScrollListener {
        override fun onScroll(currentY: Int, maxY: Int) {
            this@setBackTopImageVisible.setGone(currentY > 300)
        }
    }
}

/**
 * 回到顶部
 */
fun ImageView.setBackTopImageVisible(view: NestedScrollView) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            view.scrollTo(0, 0)
        }
    })

    // This also replaces any earlier scroll-change listener. scrollY 261 shows the button; 260
    // hides it.
    view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            this@setBackTopImageVisible.setGone(scrollY > 260)
        }
    })
}

// 调用方也写作 setBackTopImageVisible(imageView, recyclerView)
@JvmName("setBackTopImageVisibleOf") fun setBackTopImageVisible(imageView: ImageView, recyclerView: RecyclerView) =
    imageView.setBackTopImageVisible(recyclerView)
