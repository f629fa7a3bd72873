/*
 * Shows the paged comments for one answer, whose id comes from the intent, and lets the user post
 * a new comment. Loaded pages arrive either in onCommentList, which replaces the list and the
 * count header, or in onMoreCommentList, which appends to it. initData resets page to 1 and is
 * called again on pull-to-refresh and after a successful post. Posting goes through
 * CommonPresenter with the ADD_ISSUE_REPLY_COMMENT endpoint, and showApiError handles failures
 * from both presenters by ending refresh, the loader and further paging.
 */
package com.galrovex.woairead.ui.activity.issue

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueReplyCommentAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.IssueReplyCommentListContract
import com.galrovex.woairead.entity.CommentBean
import com.galrovex.woairead.entity.CommentListBean
import com.galrovex.woairead.extension.hideSoftKeyboard
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.IssueReplyCommentListPresenter
import com.galrovex.woairead.utils.Constant

class IssueAllCommentActivity : BaseActivity(), IssueReplyCommentListContract.View, BaseQuickAdapter.RequestLoadMoreListener, TextView.OnEditorActionListener, CommonContract.View, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Falls back to 0 when the intent has no ID extra, because getIntExtra returns the given
     * default.
     */
    private var answerId: Int = 0
    /**
     * The 1-based page last requested; both result callbacks compare it with pagesize to decide
     * when paging ends.
     */
    private var page = 1
    private lateinit var mAdapter: IssueReplyCommentAdapter
    private lateinit var mCommentListPresenter: IssueReplyCommentListPresenter
    private lateinit var mCommonPresenter: CommonPresenter
    override fun getLayoutId(): Int {
        return R.layout.activity_issue_all_comment
    }

    override fun configView() {
        findViewById<TextView>(R.id.tv_title).text = "全部评论"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.app_color)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            initData()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = IssueReplyCommentAdapter(R.layout.item_issue_reply_comment_list)
        mAdapter.onItemChildClickListener = this
        mAdapter.setOnLoadMoreListener(this, findViewById(R.id.recyclerView))
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<EditText>(R.id.et_comment).setOnEditorActionListener(this)
        findViewById<ImageView>(R.id.iv_back_top).setBackTopImageVisible(findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun configData() {
        answerId = intent.getIntExtra(Constant.ID, 0)
        mCommentListPresenter = IssueReplyCommentListPresenter(this)
        mCommentListPresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    /**
     * Any reload starts over: after pages 1 to 3 were loaded, a refresh sets page back to 1 and
     * the list is replaced.
     */
    override fun initData() {
        page = 1
        mCommentListPresenter.getData(answerId, page)
    }

    override fun onLoadMoreRequested() {
        // page is raised before the request and is not lowered if it fails; showApiError stops
        // further load-more calls instead.
        page++
        mCommentListPresenter.getData(answerId, page)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_head -> {
                // position indexes the adapter's own data list, so the cast reads the row that was
                // tapped.
                val data = mAdapter.data[position] as CommentBean
                pushUserCenter(data.uid)
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's done action is handled; returning true consumes it, while other
        // actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // When not logged in, the action is consumed and nothing is sent.
            if (!isLogin()) return true
            // Only an empty box is rejected; text made only of spaces still gets posted.
            if (!findViewById<EditText>(R.id.et_comment).text.isNullOrEmpty()) {
                loading()
                hideSoftKeyboard()
                val params = HttpParams()
                params.put("answer_id", answerId)
                params.put("content", findViewById<EditText>(R.id.et_comment).text.toString())
                mCommonPresenter.option(Api.ADD_ISSUE_REPLY_COMMENT, params)
            } else {
                "请输入评论内容".toast()
            }
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommentListPresenter.detachView()
        mCommonPresenter.detachView()
    }

    /**
     * After a post the box is cleared and the list is reloaded from page 1 instead of inserting
     * the new comment locally.
     */
    override fun onOptionSuccess(data: String, type: Int) {
        findViewById<EditText>(R.id.et_comment).setText("")
        hideLoading()
        initData()
    }

    override fun onCommentList(data: CommentListBean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        mAdapter.setNewData(data.comments)
        findViewById<TextView>(R.id.tv_comment_num).text = "评论(${data.count})"
        // Paging stops once page reaches pagesize; for example with pagesize 3, loading page 3
        // calls loadMoreEnd.
        if (data.pagesize <= page) mAdapter.loadMoreEnd()
    }

    override fun onMoreCommentList(data: CommentListBean) {
        // The load-more footer is reset first, then the new rows are appended to the adapter's
        // list and the whole list is redrawn.
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data.comments)
        mAdapter.notifyDataSetChanged()
        if (data.pagesize <= page) mAdapter.loadMoreEnd()
    }

    override fun showApiError(e: ApiException) {
        // This runs for a failed post as well as a failed page load, so any error also switches
        // off further load-more until the next full reload.
        mAdapter.loadMoreEnd()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        hideLoading()
        e.toString().logE("IssueAllCommentActivity")
        e.msg.toast()
    }
}
