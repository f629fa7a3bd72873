/*
 * Shows the user's own comments on one book as a paged list with pull-to-refresh, and lets them
 * open a comment, reply to it, like it, open its author's page or edit it. configView sets up the
 * adapter, the refresh and the load-more listeners. configData reads the book id and builds both
 * presenters and the reply popup, so it must run before initData or onLoadMoreRequested use the
 * list presenter. Results arrive through the contract callbacks: onBookCommentList replaces the
 * rows, onMoreBookCommentList appends them, and showApiError undoes a failed load-more. The shared
 * page field links each request to these callbacks.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookDetailCommentAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookDetailCommentOptionContract
import com.galrovex.woairead.contract.BookMyCommentContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookDetailCommentOptionPresenter
import com.galrovex.woairead.presenter.BookMyCommentPresenter
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_book_my_comment.*

/**
 *
 * @ProjectName:    WoAiRead
 * @Description:     我的书评列表
 *
 */
class BookMyCommentActivity : BaseActivity(), BookMyCommentContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener, CommentPopup.CommentListener, BookDetailCommentOptionContract.View, View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_book_my_comment

    private lateinit var mBookMyCommentPresenter: BookMyCommentPresenter
    private lateinit var mBookDetailCommentOptionPresenter: BookDetailCommentOptionPresenter
    private lateinit var mAdapter: BookDetailCommentAdapter
    private lateinit var mCommentPopup: CommentPopup

    // Last requested page number; initData resets it to 1, and it is compared with the returned
    // count to decide when loading more stops.
    var page = 1
    // Stays 0 when the intent has no Constant.ID extra, and is sent unchanged with every list
    // request.
    var bookId: Int = 0

    override fun configView() {
        tv_title.text = "我的书评"
        iv_back.setOnClickListener(this@BookMyCommentActivity)
        iv_more.setOnClickListener(this@BookMyCommentActivity)
        iv_more.setImageResource(R.mipmap.ic_add_feedback)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // A pull restarts from page 1, so the next result goes through onBookCommentList and
        // replaces the rows.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        mAdapter = BookDetailCommentAdapter(R.layout.item_book_detail_cmment)
        mAdapter.isEdit = true


        mAdapter.onItemClickListener = this@BookMyCommentActivity
        mAdapter.onItemChildClickListener = this@BookMyCommentActivity
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)

        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Binding to recyclerView makes the adapter call onLoadMoreRequested when the user scrolls
        // to the end of the list.
        mAdapter.setOnLoadMoreListener(this@BookMyCommentActivity, recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this@BookMyCommentActivity)
    }

    override fun configData() {
        bookId = intent.getIntExtra(Constant.ID, 0)
        mBookMyCommentPresenter = BookMyCommentPresenter(this)
        mBookMyCommentPresenter.setTag(this)
        mBookDetailCommentOptionPresenter = BookDetailCommentOptionPresenter(this)
        mBookDetailCommentOptionPresenter.setTag(this)
        mCommentPopup = CommentPopup(this)
        mCommentPopup.listener = this
        // This indicator is hidden again by hideLoading in onBookCommentList or showApiError.
        loading()
    }

    override fun initData() {
        page = 1
        mBookMyCommentPresenter.getBookCommentList(bookId, page)
    }

    override fun onLoadMoreRequested() {
        // The page is raised before the request and lowered again in showApiError if it fails.
        page += 1
        mBookMyCommentPresenter.getBookCommentList(bookId, page)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            iv_back.id -> {
                finish()
            }
            iv_more.id -> {
                // setClass changes this activity's own intent object and passes it on, so its
                // extras, including the book id, go to the add screen; the result comes back in
                // onActivityResult.
                startActivityForResult(this@BookMyCommentActivity.intent.setClass(this@BookMyCommentActivity, BookAddCommentActivity::class.java), 0)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Opens the detail screen for the tapped row, passing its dynamic_id under Constant.DATA.
        startActivity(Intent(this@BookMyCommentActivity, BookCommentDetailActivity::class.java).putExtra(Constant.DATA, (mAdapter.getData()[position] as BookCommentBean).dynamic_id))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.ll_comment -> {
                if (isLogin()) {
                    // The popup keeps the adapter position and hands it back as the position
                    // argument of onComment.
                    mCommentPopup.id = position
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.ll_like -> {
                if (isLogin()) {
                    loading()
                    // The position travels through the presenter so that onLikeSuccess can update
                    // the same row.
                    mBookDetailCommentOptionPresenter.like((mAdapter.getData()[position] as BookCommentBean).dynamic_id, (mAdapter.getData()[position] as BookCommentBean).uid, position)
                }
            }
            R.id.iv_user_img -> {
                this@BookMyCommentActivity.pushUserCenter((mAdapter.getData()[position] as BookCommentBean).uid)
            }
            R.id.tv_delete -> {
                // A copy of the current intent is used, so the comment id put here does not stay
                // on this activity's own intent.
                startActivityForResult(Intent(this@BookMyCommentActivity.intent).setClass(this@BookMyCommentActivity, BookAddCommentActivity::class.java).putExtra(Constant.COMMENT_ID, (mAdapter.getData()[position] as BookCommentBean).dynamic_id), 0)
            }
        }
    }

    override fun onComment(str: String, position: Int) {
        loading()
        // The position from the popup indexes the current adapter data to find the comment and its
        // author.
        mBookDetailCommentOptionPresenter.comment((mAdapter.getData()[position] as BookCommentBean).dynamic_id, (mAdapter.getData()[position] as BookCommentBean).uid, str, position)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBookMyCommentPresenter.detachView()
    }

    /**
     *   书籍评论列表成功回调
     *   @Param   data  书籍评论列表
     */
    override fun onBookCommentList(data: ListDataBean<BookCommentBean>) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // If count is 1 and page is 1, loadMoreEnd is called at once and no further page is
        // requested.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
        // The visibility of the add button follows whether the returned list is null or empty.
        iv_more.setGone(data.data.isNullOrEmpty())
    }

    /**
     *   更多书籍评论列表成功回调
     *   @Param   data  书籍评论列表
     */
    override fun onMoreBookCommentList(data: ListDataBean<BookCommentBean>) {
        // The pending load-more state is cleared before the new rows are appended.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    /**
     *   书籍评论回复的删除成功回调
     *   @Param   data  删除结果
     */
    override fun onDeleteSuccess(data: String) {

    }

    /**
     *   书籍评论回复的回复成功回调
     *   @Param   data  回复结果
     */
    override fun onCommentSuccess(data: String, position: Int) {
        // data must be a numeric string, because toInt throws NumberFormatException otherwise.
        hideLoading()
        mCommentPopup.clearInput()
        (mAdapter.getData()[position] as BookCommentBean).comment_number = data.toInt()
        (mAdapter.getData()[position] as BookCommentBean).is_comment = 2
        // Only the changed row is redrawn, with its new reply count.
        mAdapter.notifyItemChanged(position, 0)
    }

    override fun onReplaySuccess(data: String) {

    }

    override fun onLikeSuccess(data: String, position: Int) {
        // The server returns the new like count as a string, which is parsed with toInt as in
        // onCommentSuccess.
        hideLoading()
        (mAdapter.getData()[position] as BookCommentBean).liked_number = data.toInt()
        (mAdapter.getData()[position] as BookCommentBean).is_like = 2
        mAdapter.notifyItemChanged(position, 0)
    }

    /**
     *   请求失败的错误回调
     *   @Param   e  异常
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("BookMyCommentActivity")
        // isLoading is true only while a load-more is pending, so a failed refresh keeps page
        // unchanged. If a request for page 3 fails, page goes back to 2, and the next scroll asks
        // for page 3 again.
        if (mAdapter.isLoading) {
            page--
            mAdapter.loadMoreFail()
        }
        // This one server message means an empty result, so the add button is shown and no toast
        // appears; any other message is shown to the user.
        if (e.msg == "暂无数据") {
            iv_more.visible()
        } else {
            e.msg.toast()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 from the add or edit screen reloads the list from page 1.
        if (resultCode == 200) {
            initData()
        }
    }
}
