/*
 * Shows the user's bookshelf as a three-column paged grid with pull-to-refresh and load-more. A
 * placeholder item with goods_id -1 is always kept at the end and opens the category screen. The
 * page field is shared between requests and callbacks: initData resets it to 1, and
 * onLoadMoreRequested advances it before asking the presenter. onBookList replaces the list, while
 * onMoreBookList appends to it. Both compare the reply's count with page to stop paging. Errors
 * stop both the spinner and load-more.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MyBookshelfListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.MyBookshelfListContract
import com.galrovex.woairead.entity.BookshelfBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.push
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MyBookshelfListPresenter
import com.galrovex.woairead.utils.Constant

class MyBookshelfActivity : BaseActivity(), MyBookshelfListContract.View,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener{
  private lateinit var mAdapter: MyBookshelfListAdapter
    private lateinit var mMyBookshelfListPresenter: MyBookshelfListPresenter
    /**
     * The 1-based page last requested, which the callbacks compare against the reply's count.
     */
    var page:Int=1
    override fun getLayoutId(): Int {
        return R.layout.activity_my_bookshelf
    }
    override fun configView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text="我的书架"
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.app_color)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Refresh reuses initData, so pulling down always restarts from page 1.
            initData()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= GridLayoutManager(this,3)
        mAdapter= MyBookshelfListAdapter(R.layout.item_bookshelf)
        mAdapter.setOnItemClickListener(this)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Load-more is bound to the same RecyclerView, which gets its adapter just after this.
        mAdapter.setOnLoadMoreListener(this, findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter =mAdapter
    }
    override fun configData() {
        mMyBookshelfListPresenter= MyBookshelfListPresenter(this)
        mMyBookshelfListPresenter.setTag(this)
    }
    override fun initData() {
        page=1
        mMyBookshelfListPresenter.getData(page)
    }
    override fun onLoadMoreRequested() {
        // Advanced before the request, so the count check in onMoreBookList sees the page that was
        // just fetched.
        page++
        mMyBookshelfListPresenter.getData(page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The trailing placeholder item (goods_id -1) opens the category list
        if(mAdapter.data[position].goods_id==-1) {
            push(BookSortActivity::class.java)
        }else {
            startActivity(
                Intent(this, BookDetailActivity::class.java).putExtra(
                    Constant.DATA,mAdapter.data[position].goods_id))
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        mMyBookshelfListPresenter.detachView()
    }

    override fun onBookList(data: ListDataBean<BookshelfBean>) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
        hideLoading()
        // Replacing the data and then adding the placeholder keeps exactly one placeholder, at the
        // end of the list.
        mAdapter.setNewData(data.data)
        mAdapter.addData(BookshelfBean("",-1,""))
        // Count acts as the total number of pages. With count 3, page 3 ends paging, while page 2
        // leaves load-more active.
        if(data.count<=page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreBookList(data: ListDataBean<BookshelfBean>) {
        mAdapter.loadMoreComplete()
        // The old trailing placeholder is removed before the new books are appended, so it does
        // not end up in the middle of the list.
        val last = mAdapter.data.lastIndex
        mAdapter.remove(last)
        mAdapter.addData(data.data)
        // The placeholder is re-added so it stays the last item after each page.
        mAdapter.addData(BookshelfBean("",-1,""))
        if(data.count<=page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Any error ends load-more, so no further pages are requested until a refresh resets page.
        mAdapter.loadMoreEnd()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
        e.toString().logE("MyBookshelfActivity")
        // That one server message is only logged. Every other error message is also shown as a
        // toast.
        if(e.msg!="暂无数据"){
            e.msg.toast()
        }
    }
}
