/*
 * Shows a paged list of reading reflections for one book and lets the user open one, like it,
 * comment on it or open its author's profile. configView builds the list and adapter, and
 * configData reads the book id and creates both presenters and the comment popup. initData loads
 * page 1 and is also the pull-to-refresh handler, while the adapter's load-more callback asks for
 * the following pages; the list presenter answers through onBookList or onMoreBookList. Likes and
 * comments go through the option presenter and, on success, change the item at the given position
 * in place and redraw only that row. Both presenters are detached in onDestroy.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookReadIdeaListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookReadIdeaListContract
import com.galrovex.woairead.contract.BookReadIdeaOptionContract
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookReadIdeaListPresenter
import com.galrovex.woairead.presenter.BookReadIdeaOptionPresenter
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_book_read_idea_list.*

class BookReadIdeaListActivity : BaseActivity(),BookReadIdeaListContract.View, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener,CommentPopup.CommentListener ,
        BookReadIdeaOptionContract.View{
    private lateinit var mBookReadIdeaListPresenter: BookReadIdeaListPresenter
    private lateinit var mBookReadIdeaOptionPresenter: BookReadIdeaOptionPresenter
    private lateinit var mAdapter: BookReadIdeaListAdapter
    // Page of the latest list request. initData resets it to 1, each load-more adds 1, and the
    // response handlers compare it with count.
    private var page = 1
    // Read from the intent in configData. It stays 0 when the extra is missing.
    private var bookId = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_book_read_idea_list
    }

    override fun configView() {
        iv_back.setOnClickListener { finish() }
        // With no title extra this falls back to an empty string, so the text reads 《》读后感.
        tv_title.text = "《${intent.getStringExtra(Constant.TITLE)?:""}》读后感"
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // A refresh reuses initData, which resets page to 1 and replaces the whole list.
        swipeRefreshLayout.setOnRefreshListener { initData() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BookReadIdeaListAdapter(R.layout.item_book_read_idea_list)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the list scrolls
        // near its end.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty, null))
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        recyclerView.adapter = mAdapter
    }

    override fun configData() {
        loading()
        bookId = intent.getIntExtra(Constant.DATA, 0)//book_id
        mBookReadIdeaListPresenter = BookReadIdeaListPresenter(this)
        mBookReadIdeaListPresenter.setTag(this)
        mBookReadIdeaOptionPresenter = BookReadIdeaOptionPresenter(this)
        mBookReadIdeaOptionPresenter.setTag(this)
        // mCommentPopup is lateinit, so it must be set here before any child click or
        // onCommentSuccess touches it.
        mCommentPopup = CommentPopup(this)
        mCommentPopup.listener = this
    }

    //获取列表
    override fun initData() {
        page = 1
        mBookReadIdeaListPresenter.getData(bookId, page)
    }

    override fun onLoadMoreRequested() {
        // page is raised before the request, so the response handler checks count against the page
        // just fetched.
        page++
        mBookReadIdeaListPresenter.getData(bookId, page)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBookReadIdeaOptionPresenter.detachView()
        mBookReadIdeaListPresenter.detachView()
    }

    // Passes the row position as INDEX and the item's reflection_id as DATA.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {//详情
        startActivity(Intent(this, BookReadIdeaDetailActivity::class.java)
                .putExtra(Constant.INDEX, position)
                .putExtra(Constant.DATA, (mAdapter.data[position] as BookReadIdeaBean).reflection_id))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.ll_comment -> {
                if (isLogin(this)) {
                    // The row position is stored on the popup before it is shown.
                    mCommentPopup.id = position
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.ll_like -> {
                if (isLogin(this)) {
                    loading()
                    // The position travels with the request so onLikeSuccess can update the same
                    // row.
                    mBookReadIdeaOptionPresenter.like((mAdapter.data[position] as BookReadIdeaBean).reflection_id, position)
                }
            }
            R.id.iv_reply -> {
                // Opens the profile of the item's uid; unlike comment and like, this needs no
                // login check.
                pushUserCenter(this,(mAdapter.data[position] as BookReadIdeaBean).uid)
            }
        }
    }

    private lateinit var mCommentPopup: CommentPopup

    //评论
    override fun onComment(str: String, position: Int) {
        loading()
        mBookReadIdeaOptionPresenter.comment((mAdapter.data[position] as BookReadIdeaBean).reflection_id,
                str, position)
    }

    ////////获取列表
    override fun onBookList(data: ListDataBean<BookReadIdeaBean>) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // count is compared with page, so it works as a page total. With count 3, page 3 ends
        // load-more, and page 2 leaves it open.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    ////////加载更多列表
    override fun onMoreBookList(data: ListDataBean<BookReadIdeaBean>) {
        // New items are appended after the loading footer is cleared. The same page check as in
        // onBookList then decides whether more pages exist.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onCommentSuccess(data: String, position: Int) {
        hideLoading()
        mCommentPopup.clearInput()
        (mAdapter.data[position] as BookReadIdeaBean).comment++
        (mAdapter.data[position] as BookReadIdeaBean).is_comment = 2
        // The payload 0 makes this a partial change of one row rather than a full rebind of the
        // list.
        mAdapter.notifyItemChanged(position, 0)
    }

    override fun onDeleteSuccess(data: String) {
    }

    override fun onLikeSuccess(data: String, position: Int) {
        hideLoading()
        // In this code is_liked 2 means liked, and a success flips it. For example, is_liked 2
        // with liked 5 becomes is_liked 1 with liked 4.
        if ((mAdapter.data[position] as BookReadIdeaBean).is_liked == 2) {
            (mAdapter.data[position] as BookReadIdeaBean).is_liked = 1
            (mAdapter.data[position] as BookReadIdeaBean).liked--
        } else {
            (mAdapter.data[position] as BookReadIdeaBean).is_liked = 2
            (mAdapter.data[position] as BookReadIdeaBean).liked++
        }
        mAdapter.notifyItemChanged(position, 0)
    }

    override fun onReplaySuccess(data: String) {
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // Any error ends load-more, even one from a first load or a like.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("BookReadIdeaListActivity")
        // The no-data message is logged but not toasted, so an empty result only shows the empty
        // view.
        if (e.msg != "暂无数据") {
            e.msg.toast()
        }
    }
}
