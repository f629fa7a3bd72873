/*
 * Shows a book's chapter list in pages of 20. Pull-to-refresh and the first load go through
 * initData, which resets the page counter. Scrolling to the end goes through onLoadMoreRequested,
 * which advances the counter. The presenter answers on onDirectoryList, which replaces the list,
 * or on onMoreDirectoryList, which appends to it. Both compare the reply's count with the page
 * number to stop further loading. The presenter is created in configData, and initData and
 * onLoadMoreRequested both use it, so configData must run first. Tapping a chapter opens
 * BookReadActivity at that chapter's position.
 */
package com.galrovex.woairead.ui.activity.book

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookDirectoryAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookDirectoryListContract
import com.galrovex.woairead.entity.BookChapterBean
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookDirectoryListPresenter
import com.galrovex.woairead.utils.Constant

class BookDirectoryActivity:BaseActivity(), BookDirectoryListContract.View, BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * The page is advanced before the request, so after the first page the presenter is asked for
     * page 2.
     */
    override fun onLoadMoreRequested() {
        page++
        mBookDirectoryListPresenter.getData(bookId,page,20)
    }

    override fun getLayoutId()= R.layout.activity_book_directory
    override fun configView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text="章节目录"
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.app_color)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            initData()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = BookDirectoryAdapter(R.layout.item_book_directory)
        // This view is shown when the adapter holds no chapters.
        mAdapter.emptyView=LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        mAdapter.onItemClickListener=this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Binding to the RecyclerView makes scrolling to the last item call onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this,findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun configData() {
        bookId=intent.getIntExtra(Constant.ID, 0)
        mBookDirectoryListPresenter=BookDirectoryListPresenter(this)
        mBookDirectoryListPresenter.setTag(this)
    }

    override fun initData() {
        // Resetting to 1 makes a refresh reload from the first page, so the next load-more asks
        // for page 2 again.
        page=1
        mBookDirectoryListPresenter.getData(bookId,page,20)
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The tapped position is passed as the chapter index, and the CollBookBean this activity
        // received under Constant.DATA is forwarded unchanged.
        BookReadActivity.startActivity(this,intent.getParcelableExtra<CollBookBean>(Constant.DATA),false,position)
    }

    private lateinit var mBookDirectoryListPresenter: BookDirectoryListPresenter
    private lateinit var mAdapter: BookDirectoryAdapter
    var bookId=0
    /**
     * This holds the last page number requested.
     */
    var page=1

    override fun onDestroy() {
        super.onDestroy()
        mBookDirectoryListPresenter.detachView()
    }
    override fun onDirectoryList(data: ListDataBean<BookChapterBean>) {
        // This callback answers both the first load and pull-to-refresh, so the refresh spinner is
        // stopped here.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
        hideLoading()
        mAdapter.setNewData(data.data)
        // count is compared with the page number, so it acts as a page count: with count 3, page 3
        // ends loading, while page 2 still allows another request.
        if (data.count<=page) mAdapter.loadMoreEnd()
    }

    override fun onMoreDirectoryList(data: ListDataBean<BookChapterBean>) {
        // loadMoreComplete resets the footer first, so the check below can still switch it to the
        // end state.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count<=page) mAdapter.loadMoreEnd()
    }

    override fun showApiError(e: ApiException) {
        // Any API error ends load-more and stops the refresh spinner, so neither indicator keeps
        // spinning.
        mAdapter.loadMoreEnd()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
        e.toString().logE("BookDirectoryActivity")
        // no toast for the "no data" message
        if (e.msg!="暂无数据"){
            e.msg.toast()
        }
    }

}
