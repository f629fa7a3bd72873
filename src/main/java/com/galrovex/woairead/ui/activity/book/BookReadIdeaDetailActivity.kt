/*
 * Shows one reading reflection with its paged comment list and lets the user comment on it, reply
 * to comments and replies, or delete their own replies. configData reads readIdeaId from the
 * intent and builds the presenters and popups, which initData needs before it requests the detail
 * and the first comment page. onBookReadDetail stores mData, and every comment path waits for it.
 * A tap records commentType, commentIndex and replayIndex before a popup opens, and onComment
 * reads them when CommentPopup returns the text. Each successful comment, reply or delete resets
 * page to 1 and fetches the comments again.
 */
package com.galrovex.woairead.ui.activity.book

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookReadIdeaCommentAdapter
import com.galrovex.woairead.adapter.DynamicCommentAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookReadIdeaDetailContract
import com.galrovex.woairead.contract.BookReadIdeaOptionContract
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.entity.BookReadIdeaCommentBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookReadIdeaDetailPresenter
import com.galrovex.woairead.presenter.BookReadIdeaOptionPresenter
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.ui.popup.ReplayOptionPopup
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_book_read_idea_detail.*

class BookReadIdeaDetailActivity : BaseActivity(), BookReadIdeaDetailContract.View,
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener,
    CommentPopup.CommentListener, BookReadIdeaOptionContract.View,
    DynamicCommentAdapter.CommentReplayListener, ReplayOptionPopup.ReplayOptionClickListener {

    // Taken from the Constant.DATA intent extra; it is 0 when the extra is missing.
    var readIdeaId = 0
    // The last comment page requested; it starts at 1 and onLoadMoreRequested adds 1.
    var page = 1

    // Which comment and which of its forums replies the open popup targets; later callbacks read
    // these as indexes into mAdapter.data.
    private var commentIndex = 0
    private var replayIndex = 0
    // 0: comment on the read idea, 1: reply to a comment, 2: reply to a reply
    private var commentType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_book_read_idea_detail
    }

    private lateinit var mCommentPopup: CommentPopup
    private lateinit var mReplayOptionPopup: ReplayOptionPopup
    private lateinit var mAdapter: BookReadIdeaCommentAdapter
    private lateinit var mBookReadIdeaDetailPresenter: BookReadIdeaDetailPresenter
    private lateinit var mBookReadIdeaOptionPresenter: BookReadIdeaOptionPresenter
    override fun configView() {
        tv_title.text = "读后感详情"
        iv_back.setOnClickListener(this)
        tv_add_comment.setOnClickListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BookReadIdeaCommentAdapter(R.layout.item_book_cmment_detail_reply)
        mAdapter.onItemChildClickListener = this
        mAdapter.mCommentReplayListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_data, null)
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = mAdapter
        // Registers recyclerView as the current scrollable container of scroll_view's helper, so
        // the nested list takes part in the outer scrolling.
        scroll_view.helper.setCurrentScrollableContainer(recyclerView)

        // The editor only shows the HTML content set in onBookReadDetail, so user input is turned
        // off.
        re_content.setInputEnabled(false)
    }

    override fun configData() {
        loading()
        readIdeaId = intent.getIntExtra(Constant.DATA, 0)
        mBookReadIdeaDetailPresenter = BookReadIdeaDetailPresenter(this)
        mBookReadIdeaDetailPresenter.setTag(this)
        mBookReadIdeaOptionPresenter = BookReadIdeaOptionPresenter(this)
        mBookReadIdeaOptionPresenter.setTag(this)
        mCommentPopup = CommentPopup(this)
        mCommentPopup.listener = this
        mReplayOptionPopup = ReplayOptionPopup(this)
        mReplayOptionPopup.setOnReplayOptionClickListener(this)
    }

    override fun initData() {
        // Page 1 is always the first request, so a repeat call starts the comment list from the
        // beginning.
        page = 1;
        mBookReadIdeaDetailPresenter.getData(readIdeaId)
        mBookReadIdeaDetailPresenter.getBookMoreReadIdeaComment(readIdeaId, page)
    }

    override fun onLoadMoreRequested() {
        page += 1
        mBookReadIdeaDetailPresenter.getBookMoreReadIdeaComment(readIdeaId, page)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_add_comment -> {
                // mData is set only by onBookReadDetail, so taps before the detail arrives do
                // nothing. An empty reply name marks a comment on the reflection itself.
                if (this::mData.isInitialized) {
                    commentType = 0
                    mCommentPopup.setReplayInfo("")
                    mCommentPopup.showPopupWindow()
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // Opens the user center of the comment's author, found by the item's position.
            R.id.iv_reply -> pushUserCenter(this, mAdapter.data[position].uid)
            R.id.iv_replay -> {
                if (isLogin(this)) {
                    if (this::mData.isInitialized) {
                        commentIndex = position
                        commentType = 1
                        mCommentPopup.setReplayInfo(mAdapter.data[position].nickname)
                        mCommentPopup.showPopupWindow()
                    }
                }
            }
        }
    }

    override fun onReplayClick(view: View, commentPosition: Int, replayPosition: Int) {
        if (isLogin(this)) {
            if (this::mData.isInitialized) {
                // A tap on the user's own reply opens the reply-or-delete options. Both branches
                // keep the indexes, because the option popup needs them later.
                if (mAdapter.data[commentPosition].forums[replayPosition].uid == spGetUserInt(Constant.USER_ID)) {
                    commentIndex = commentPosition
                    replayIndex = replayPosition
                    mReplayOptionPopup.showPopupWindow(view)
                } else {
                    commentIndex = commentPosition
                    replayIndex = replayPosition
                    commentType = 2
                    mCommentPopup.setReplayInfo(mAdapter.data[commentPosition].forums[replayPosition].nickname)
                    mCommentPopup.showPopupWindow()
                }
            }
        }
    }

    // Only tv_replay opens the comment popup, with commentType 2. Any other view id deletes the
    // reply chosen in onReplayClick.
    override fun onReplayOptionClick(v: View) {
        when (v.id) {
            R.id.tv_replay -> {
                if (isLogin(this)) {
                    if (this::mData.isInitialized) {
                        commentType = 2
                        mCommentPopup.setReplayInfo(mAdapter.data[commentIndex].forums[replayIndex].nickname)
                        mCommentPopup.showPopupWindow()
                    }
                }
            }
            else -> {
                loading()
                mBookReadIdeaOptionPresenter.delete(readIdeaId, mAdapter.data[commentIndex].forums[replayIndex].id)
            }
        }
    }

    // Type 0 sends mData.reflection_id. Types 1 and 2 build HttpParams from the chosen comment.
    // For example, with commentType 2, commentIndex 0 and replayIndex 1, wid is data[0].comment_id
    // and pid is data[0].forums[1].id. touid is put twice: first the comment author, then the
    // reply's author.
    override fun onComment(str: String, position: Int) {
        loading()
        if (commentType == 0) {
            mBookReadIdeaOptionPresenter.comment(mData.reflection_id, str, 0)
        } else {
            val map = HttpParams()
            map.put("content", str)
            map.put("dynamic_id", readIdeaId)
            map.put("wid", mAdapter.data[commentIndex].comment_id)
            map.put("type", 3)
            map.put("touid", mAdapter.data[commentIndex].uid)
            if (commentType == 2) {
                map.put("pid", mAdapter.data[commentIndex].forums[replayIndex].id)
                map.put("touid", mAdapter.data[commentIndex].forums[replayIndex].uid)
            }
            mBookReadIdeaOptionPresenter.replay(map)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching both presenters keeps late network results from reaching a destroyed activity.
        mBookReadIdeaDetailPresenter.detachView()
        mBookReadIdeaOptionPresenter.detachView()
    }

    override fun onLikeSuccess(data: String, position: Int) {

    }

    private lateinit var mData: BookReadIdeaBean
    override fun onBookReadDetail(data: BookReadIdeaBean) {
        hideLoading()
        mData = data
        tv_name.text = data.nickname
        // The four location fields are joined with no separator.
        tv_school.text = data.province + data.city + data.area + data.school
        re_content.html = data.content
        iv_user_img.loadCircle(this, data.face, R.mipmap.ic_def_user_img)
        tv_comment.text = "用户评论(" + data.comment + ")"
    }

    // Reloads from page 1 so the new comment shows, then clears the popup's input.
    override fun onCommentSuccess(data: String, position: Int) {
        hideLoading()
        data.toast()
        page = 1
        mBookReadIdeaDetailPresenter.getBookMoreReadIdeaComment(readIdeaId, page)
        mCommentPopup.clearInput()
    }


    override fun onReplaySuccess(data: String) {
        hideLoading()
        page = 1
        mBookReadIdeaDetailPresenter.getBookMoreReadIdeaComment(readIdeaId, page)
    }

    override fun onDeleteSuccess(data: String) {
        hideLoading()
        page = 1
        mBookReadIdeaDetailPresenter.getBookMoreReadIdeaComment(readIdeaId, page)
    }

    // Errors end load-more so the footer stops asking for pages. The server's no-data message is
    // not shown as a toast.
    override fun showApiError(e: ApiException) {
        hideLoading()
        mAdapter.loadMoreEnd()
        if (e.msg != "暂无数据") {
            e.msg.toast()
        }
    }

    override fun onBookReadIdeaCommentList(data: BookReadIdeaCommentBean) {
        hideLoading()
        tv_comment.text = "用户评论(" + data.data.count + ")"
        // setNewData replaces the whole list. The outer count is compared with page, so with an
        // outer count of 2, page 2 ends loading while page 1 keeps it enabled.
        mAdapter.setNewData(data.data.comments)
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    // Appends the page to the adapter's list and redraws it all. The same outer-count check
    // decides whether more pages can load.
    override fun onBookMoreReadIdeaCommentList(data: BookReadIdeaCommentBean) {
        tv_comment.text = "用户评论(" + data.data.count + ")"
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data.data.comments)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) mAdapter.loadMoreEnd()
    }
}
