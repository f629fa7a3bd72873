/*
 * This supplies BaseQuickAdapter's load-more footer with one layout and the ids of its three state
 * views. The adapter shows one of those views at a time, according to its load state.
 */
package com.galrovex.woairead.common

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.galrovex.woairead.R

/**
 * The app's load-more row: a spinner while loading, a retry hint on failure, an end line when all
 * pages are loaded.
 */
class CommLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
