/*
 * Shows one category of books, chosen by the launching intent, as a paged three-column grid and
 * opens a detail screen when a book is tapped. The activity is the view for BookListPresenter.
 * configData creates the presenter and shows loading. initData, which pull-to-refresh also calls,
 * asks for page 1. Scrolling to the end asks for the next page. Results come back through
 * onBookList, which replaces the list, or through onMoreBookList, which appends to it.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookListContract
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookListPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_book_list.*

class BookListActivity : BaseActivity(),BookListContract.View,
        BaseQuickAdapter.OnItemClickListener,BaseQuickAdapter.RequestLoadMoreListener{

    override fun getLayoutId(): Int {
        return R.layout.activity_book_list;
    }

    private lateinit var mBookListPresenter: BookListPresenter

    private lateinit var mAdapter: BookListAdapter

    // Category id read from Constant.DATA in configData, 0 if absent; it is sent with every list
    // request.
    var type = 0

    // One-based page number: reset to 1 by initData and raised by one before each load-more
    // request.
    var page = 1

    override fun configView() {
        iv_back.setOnClickListener {
            finish()
        }

        tv_title.text = intent.getStringExtra(Constant.TITLE) ?: ""

        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }

        recyclerView.layoutManager = GridLayoutManager(this,3)
        mAdapter = BookListAdapter(R.layout.item_book_grid)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this,recyclerView)
        recyclerView.adapter = mAdapter
    }

    override fun configData() {
        type = intent.getIntExtra(Constant.DATA,0)
        mBookListPresenter = BookListPresenter(this)
        mBookListPresenter.setTag(this)

        loading()
    }

    override fun initData() {
        page = 1
        mBookListPresenter.getBookList(type,page)
    }

    override fun onLoadMoreRequested() {
        page++
        mBookListPresenter.getBookList(type,page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // position indexes the adapter's data directly, and the cast requires every item to be a
        // CollBookBean; only its goods_id is passed on.
        startActivity(Intent(this,BookDetailActivity::class.java)
                .putExtra(Constant.DATA,(mAdapter.data[position] as CollBookBean).goods_id))
    }

    override fun onDestroy() {
        super.onDestroy()
        mBookListPresenter.detachView()
    }

    override fun onBookList(data: ListDataBean<CollBookBean>) {
        swipeRefreshLayout.isRefreshing = false
        hideLoading()
        mAdapter.setNewData(data.data)
        // count is compared with page, so it acts as the total page count: with count 3, page 3
        // gives 3 <= 3, and load-more is ended.
        if(data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreBookList(data: ListDataBean<CollBookBean>) {
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if(data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Ending load-more on any error stops scrolling from requesting further pages.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        hideLoading()
        e.toString().logE("BookListActivity")
    }

}
