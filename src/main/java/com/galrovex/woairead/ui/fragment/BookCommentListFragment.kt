/*
 * Shows one book's comments as a paged, pull-to-refresh list and lets the user like or reply to
 * each comment. configData reads the book id, type and order from the arguments and creates both
 * presenters and the reply popup, which initView, initData and the click handlers then use.
 * initData loads page 1 and onLoadMoreRequested loads the next page; the list presenter answers
 * through onBookCommentList, which replaces the rows, or onMoreBookCommentList, which appends
 * them. Like and reply requests carry the row position so that their success callbacks update the
 * same row.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookDetailCommentAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookCommentListContract
import com.galrovex.woairead.contract.BookDetailCommentOptionContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookCommentListPresenter
import com.galrovex.woairead.presenter.BookDetailCommentOptionPresenter
import com.galrovex.woairead.ui.activity.book.BookCommentDetailActivity
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.refresh_recycler.*

/**
 * 书籍评论列表
 *
 */
class BookCommentListFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BookDetailCommentOptionContract.View, CommentPopup.CommentListener, BaseQuickAdapter.RequestLoadMoreListener, BookCommentListContract.View {

    override fun getLayoutId() = R.layout.refresh_recycler

    private lateinit var mBookDetailCommentOptionPresenter : BookDetailCommentOptionPresenter

    var page = 1

    var bookId = 0

    var type = ""

    var order = ""

    private lateinit var mCommentPopup: CommentPopup

    companion object {
        /**
         * The order string is stored under Constant.DATA, and configData reads it back from that
         * key.
         */
        fun getInstance(id : Int, type : String, order : String): BookCommentListFragment {
            val fragment = BookCommentListFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID, id)
            bundle.putString(Constant.TYPE, type)
            bundle.putString(Constant.DATA, order)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: BookDetailCommentAdapter

    private lateinit var mBookCommentListPresenter: BookCommentListPresenter

    override fun initView(convertView: View?) {

        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // A pull-to-refresh goes through initData, so it resets paging to page 1 and replaces the
        // list.
        swipeRefreshLayout.setOnRefreshListener { initData() }
        // The spinner shows until the first result arrives; onBookCommentList or showApiError
        // turns it off.
        swipeRefreshLayout.isRefreshing = true

        mAdapter = BookDetailCommentAdapter(R.layout.item_book_detail_cmment)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        iv_back_top.setBackTopImageVisible(recyclerView)
    }

    override fun configData() {

        // With no arguments, bookId becomes 0 and type and order become empty strings, and those
        // values are sent with every request.
        bookId = arguments?.getInt(Constant.ID, 0) ?: 0
        order = arguments?.getString(Constant.DATA) ?: ""
        type = arguments?.getString(Constant.TYPE) ?: ""

        mBookDetailCommentOptionPresenter = BookDetailCommentOptionPresenter(this)
        mBookDetailCommentOptionPresenter.setTag(this)

        mBookCommentListPresenter = BookCommentListPresenter(this)
        mBookCommentListPresenter.setTag(this)

        mCommentPopup = CommentPopup(activity!!)
        mCommentPopup.listener = this
    }

    override fun initData() {
        // Resetting here makes the next load-more ask for page 2, whatever page had been reached
        // before.
        page = 1

        mBookCommentListPresenter.getBookCommentList(bookId, type, page, order)
    }

    override fun onLoadMoreRequested() {
        // The page number is raised before the request, so the reply handlers compare count
        // against the page that was just requested.
        page++
        mBookCommentListPresenter.getBookCommentList(bookId, type, page, order)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Opens the comment's detail screen and passes its dynamic_id under Constant.DATA.
        startActivity(Intent(activity, BookCommentDetailActivity::class.java)
                .putExtra(Constant.DATA, (mAdapter.data[position] as BookCommentBean).dynamic_id))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_img -> {
                pushUserCenter((mAdapter.data[position] as BookCommentBean).uid)
            }
            R.id.ll_like -> {
                // While the fragment has an activity, isLogin gates the request, and the request
                // is skipped when it returns false.
                if (activity == null || isLogin(activity!!)) {
                    loading()
                    val id = (mAdapter.data[position] as BookCommentBean).dynamic_id
                    // The position is passed along so that onLikeSuccess can update the same row.
                    mBookDetailCommentOptionPresenter.like(id, (mAdapter.data[position] as BookCommentBean).uid, position)
                }
            }

            R.id.ll_comment -> {
                if (activity == null || isLogin(activity!!)) {
                    // The popup keeps the row position in its id and hands it back through
                    // onComment.
                    mCommentPopup.id = position
                    mCommentPopup.showPopupWindow()
                }
            }
        }
    }

    // Called by the popup with the position stored by the ll_comment click, and that position
    // indexes mAdapter.data.
    override fun onComment(comment: String, position: Int) {
        loading()
        val id = (mAdapter.data[position] as BookCommentBean).dynamic_id
        mBookDetailCommentOptionPresenter.comment(id, (mAdapter.data[position] as BookCommentBean).uid, comment, position)

    }

    override fun onReplaySuccess(data: String) {

    }

    override fun onDeleteSuccess(data: String) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both presenters are detached here.
        mBookDetailCommentOptionPresenter.detachView()
        mBookCommentListPresenter.detachView()
    }

    override fun onBookCommentList(data: ListDataBean<BookCommentBean>) {
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // count is compared with the page number as a page total. For example, if count is 2, page
        // 1 leaves load-more on, and on page 2 the test 2 <= 2 ends it.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreBookCommentList(data: ListDataBean<BookCommentBean>) {
        // The pending load-more state is closed before the new rows are appended.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    // data is parsed as the new comment total. Marking is_comment as 2 records that this user has
    // now commented.
    override fun onCommentSuccess(data: String, position: Int) {
        hideLoading()
        mCommentPopup.clearInput()
        (mAdapter.data[position] as BookCommentBean).comment_number = Integer.parseInt(data)
        (mAdapter.data[position] as BookCommentBean).is_comment = 2
        // The non-null payload asks RecyclerView for a partial rebind of just this row.
        mAdapter.notifyItemChanged(position, 0)
    }

    override fun onLikeSuccess(data: String, position: Int) {
        // The server string becomes the row's like total, and is_like 2 marks the row as liked.
        hideLoading()
        (mAdapter.data[position] as BookCommentBean).liked_number = Integer.parseInt(data)
        (mAdapter.data[position] as BookCommentBean).is_like = 2
        mAdapter.notifyItemChanged(position, 0)
    }

    // Clears both the loading dialog and the refresh spinner, because either request type can
    // fail. The server's no-data message is only logged, while every other message is also shown
    // as a toast.
    override fun showApiError(e: ApiException) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("BookDetailCommentFragment")
        if(e.msg != "暂无数据"){
            e.msg.toast()
        }
    }
}
