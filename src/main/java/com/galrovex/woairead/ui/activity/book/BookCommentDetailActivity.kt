/*
 * Shows one book review with its book header, like list and paged replies, and lets the user vote
 * it useful or useless, comment on it, reply to a comment or a reply, delete items and report it.
 * The two presenters are built in configData, so configData has to run before initData, which is
 * where their first requests go out. Results come back through the contract callbacks, and every
 * change to the replies reloads the list from page 1. Opening a popup records commentType,
 * commentIndex and replayIndex, and onComment and onReplayOptionClick read them back later.
 */
package com.galrovex.woairead.ui.activity.book

import android.annotation.SuppressLint
import android.os.Build
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookCommentDetailLikeAdapter
import com.galrovex.woairead.adapter.BookCommentDetailReplyAdapter
import com.galrovex.woairead.adapter.DynamicCommentAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookCommentDetailContract
import com.galrovex.woairead.contract.BookDetailCommentOptionContract
import com.galrovex.woairead.entity.BookCommentDetailBean
import com.galrovex.woairead.entity.BookCommentReplyBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookCommentDetailPresenter
import com.galrovex.woairead.presenter.BookDetailCommentOptionPresenter
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.ui.popup.ReplayOptionPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils
import kotlinx.android.synthetic.main.activity_book_comment_detail.*

class BookCommentDetailActivity : BaseActivity(), BookCommentDetailContract.View, View.OnClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, BookDetailCommentOptionContract.View, CommentPopup.CommentListener,
    BaseQuickAdapter.OnItemChildClickListener, ReplayOptionPopup.ReplayOptionClickListener,
    DynamicCommentAdapter.CommentReplayListener {
    override fun onLikeSuccess(data: String, position: Int) {
    }

    // Id of the review, taken from the Constant.DATA extra (0 if the extra is missing); every
    // presenter call here is keyed on it.
    var commentId = 0
    // Reply page number, starting at 1. It is reset to 1 for each full reload and incremented on
    // load-more, and the reply callbacks compare it against data.count to stop paging.
    var page = 1
    // Position in mCommentAdapter.data of the comment being answered or acted on, stored when a
    // popup opens and read when it submits.
    private var commentIndex = 0
    // Position inside that comment's forums list of the reply being answered or deleted; only
    // meaningful when commentType is 2 or the option popup is used.
    private var replayIndex = 0
    // 0: comment on the review, 1: reply to a comment, 2: reply to a reply
    private var commentType = 0
    private lateinit var mBookCommentDetailPresenter: BookCommentDetailPresenter
    private lateinit var mBookDetailCommentOptionPresenter: BookDetailCommentOptionPresenter
    private lateinit var mCommentPopup: CommentPopup
    private lateinit var mReplayOptionPopup: ReplayOptionPopup
    private lateinit var mLikeAdapter: BookCommentDetailLikeAdapter
    private lateinit var mCommentAdapter: BookCommentDetailReplyAdapter
    // Set only in onBookCommentDetailData; the click handlers check isInitialized so that taps
    // made before the header loads do nothing.
    private lateinit var mData: BookCommentDetailBean

    // On KitKat and later the status bar is made translucent and view_status_bar is sized to its
    // height, so the layout begins below it.
    override fun configView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.setStatusBarColor(this, Color.BLACK)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this)
            )
        }
        tv_title.text = "书评详情"
        iv_back.setOnClickListener(this)
        tv_useful.setOnClickListener(this)
        tv_useless.setOnClickListener(this)
        tv_add_comment.setOnClickListener(this)
        iv_report.setOnClickListener(this)
        rv_like.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mLikeAdapter = BookCommentDetailLikeAdapter(R.layout.item_book_comment_detail_like)
        // Tapping an avatar in the like row opens that user's center, using the uid of the tapped
        // like entry.
        mLikeAdapter.setOnItemClickListener { _, _, position ->
            pushUserCenter(mLikeAdapter.data[position].uid)
        }
        rv_like.adapter = mLikeAdapter
        rv_comment.layoutManager = LinearLayoutManager(this)
        mCommentAdapter = BookCommentDetailReplyAdapter(R.layout.item_book_cmment_detail_reply)
        mCommentAdapter.onItemChildClickListener = this
        mCommentAdapter.mCommentReplayListener = this
        mCommentAdapter.setLoadMoreView(CommLoadMoreView())
        // Shown while the reply list is empty.
        mCommentAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_data, null)
        // Binds paging to rv_comment; reaching the end calls onLoadMoreRequested.
        mCommentAdapter.setOnLoadMoreListener(this, rv_comment)
        rv_comment.adapter = mCommentAdapter
        // Registers rv_comment as the current scrollable container with the outer scroll view's
        // helper.
        scroll_view.helper.setCurrentScrollableContainer(rv_comment)
    }

    override fun configData() {
        loading()
        // Must be read before initData, since both of its requests use commentId.
        commentId = intent.getIntExtra(Constant.DATA, 0)
        mBookCommentDetailPresenter = BookCommentDetailPresenter(this)
        mBookCommentDetailPresenter.setTag(this)
        mBookDetailCommentOptionPresenter = BookDetailCommentOptionPresenter(this)
        mBookDetailCommentOptionPresenter.setTag(this)
        mCommentPopup = CommentPopup(this)
        mCommentPopup.listener = this
        mReplayOptionPopup = ReplayOptionPopup(this)
        mReplayOptionPopup.setOnReplayOptionClickListener(this)
    }

    // Sends two independent requests, the header and reply page 1; they arrive in
    // onBookCommentDetailData and onReplyData in either order.
    override fun initData() {
        page = 1
        mBookCommentDetailPresenter.getData(commentId)
        mBookCommentDetailPresenter.getReplyData(commentId, page)
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request, so while on page 1 a load-more asks for page 2,
        // whose result is appended in onMoreReplyData.
        page++
        mBookCommentDetailPresenter.getReplyData(commentId, page)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_useful -> {
                if (this::mData.isInitialized) {
                    loading()
                    // The "ok" or "no" flag sent here comes back as the type in onUsefulSuccess,
                    // which decides which button to update.
                    mBookCommentDetailPresenter.useful(commentId, "ok", mData.data.uid)
                }
            }
            R.id.tv_useless -> {
                if (this::mData.isInitialized) {
                    loading()
                    mBookCommentDetailPresenter.useful(commentId, "no", mData.data.uid)
                }
            }
            R.id.tv_add_comment -> {
                if (this::mData.isInitialized) {
                    commentType = 0
                    // An empty reply target marks a top-level comment on the review; commentType 0
                    // sends onComment down the comment() path.
                    mCommentPopup.setReplayInfo("")
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.iv_report -> {
                val intent = Intent(this, ReportActivity::class.java)
                // Passes type 7 and the review id to ReportActivity.
                intent.putExtra(Constant.TYPE, 7)
                intent.putExtra(Constant.ID, commentId)
                startActivity(intent)
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_img -> {
                pushUserCenter(mCommentAdapter.data[position].uid)
            }
            R.id.iv_replay -> {
                // Replying needs a login and a loaded header; commentIndex is stored so onComment
                // can address this comment as wid/touid.
                if (isLogin() && this::mData.isInitialized) {
                    commentIndex = position
                    commentType = 1
                    mCommentPopup.setReplayInfo(mCommentAdapter.data[position].nickname)
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.iv_delete -> {
                loading()
                // The row position goes along with the request and comes back in
                // onDeleteSuccess(data, position), which removes just that row without a reload.
                mBookCommentDetailPresenter.delete(commentId, mCommentAdapter.data[position].id, position)
            }
        }
    }

    // The reply's uid is compared with the stored USER_ID. For the user's own reply an option
    // popup anchored at the tapped view offers reply or delete; for anyone else's, the comment
    // popup opens at once as a type 2 reply. Both paths store the indices that later handlers
    // read.
    override fun onReplayClick(view: View, commentPosition: Int, replayPosition: Int) {
        if (isLogin() && this::mData.isInitialized) {
            if (mCommentAdapter.data[commentPosition].forums[replayPosition].uid == spGetUserInt(Constant.USER_ID)) {
                commentIndex = commentPosition
                replayIndex = replayPosition
                mReplayOptionPopup.showPopupWindow(view)
            } else {
                commentIndex = commentPosition
                replayIndex = replayPosition
                commentType = 2
                mCommentPopup.setReplayInfo(mCommentAdapter.data[commentPosition].forums[replayPosition].nickname)
                mCommentPopup.showPopupWindow()
            }
        }
    }

    // Uses the indices set in onReplayClick. tv_replay starts a type 2 reply, and any other option
    // deletes the reply, which ends in the one-argument onDeleteSuccess and a page 1 reload.
    override fun onReplayOptionClick(v: View) {
        if (v.id == R.id.tv_replay) {
            if (isLogin() && this::mData.isInitialized) {
                commentType = 2
                mCommentPopup.setReplayInfo(mCommentAdapter.data[commentIndex].forums[replayIndex].nickname)
                mCommentPopup.showPopupWindow()
            }
        } else {
            loading()
            mBookDetailCommentOptionPresenter.delete(
                commentId,
                mCommentAdapter.data[commentIndex].forums[replayIndex].id
            )
        }
    }

    // Type 0 posts to the review's dynamic_id. Types 1 and 2 build form params that target the
    // stored comment. For a reply to a reply at commentIndex 3 and replayIndex 0: wid =
    // data[3].id, pid = data[3].forums[0].id, and touid is first data[3].uid and then overwritten
    // with data[3].forums[0].uid.
    override fun onComment(str: String, position: Int) {
        loading()
        if (commentType == 0) {
            val dynamic_id = mData.data.dynamic_id
            mBookDetailCommentOptionPresenter.comment(dynamic_id, mData.data.uid, str, position)
        } else {
            val params = HttpParams()
            params.put("content", str)
            params.put("dynamic_id", commentId)
            params.put("wid", mCommentAdapter.data[commentIndex].id)
            params.put("type", 2)
            params.put("touid", mCommentAdapter.data[commentIndex].uid)
            // The second touid put replaces the first, so a type 2 reply addresses the reply's
            // author and not the comment's author.
            if (commentType == 2) {
                params.put("pid", mCommentAdapter.data[commentIndex].forums[replayIndex].id)
                params.put("touid", mCommentAdapter.data[commentIndex].forums[replayIndex].uid)
            }
            mBookDetailCommentOptionPresenter.replay(params)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mBookCommentDetailPresenter.detachView()
    }

    @SuppressLint("SetTextI18n")
    override fun onBookCommentDetailData(data: BookCommentDetailBean) {
        hideLoading()
        mData = data
        tv_book_name.text = data.book.goods_name
        // The book score is halved and truncated for the star bar: 8.6 gives 4.3, which becomes 4
        // stars.
        rating_bar.setStar((data.book.score / 2).toInt(), false)
        iv_book_img.loadCenter(this, data.book.cover_img)
        tv_score.text = "${data.book.score}分"
        tv_score_num.text = "${data.book.comment_number}人评分"
        iv_user_img.loadCircle(this, data.data.face)
        tv_name.text = data.data.nickname
        tv_date.text = data.data.time
        // The review score is halved here; if it is an Int the division truncates, so 7 gives 3
        // stars.
        rating_bar_comment.setStar(data.data.score / 2, false)
        tv_content.text = data.data.content
        tv_useful.text = "有用(${data.data.useful_number})"
        tv_useless.text = "没用(${data.data.unuseful_number})"
        tv_like.text = "用户点赞(${data.data.liked_number})"
        tv_comment.text = "用户评论(${data.data.comment_number})"
        // The like row is hidden when likes is null or empty and shown otherwise.
        if (data.likes == null || data.likes!!.isEmpty()) {
            ll_like.gone()
        } else {
            ll_like.visible()
            mLikeAdapter.setNewData(data.likes)
        }
        // is_useful picks the highlighted button: "ok" highlights useful, "no" highlights useless,
        // and any other value leaves both gray.
        if (data.is_useful == "ok") {
            tv_useful.setBackgroundResource(R.drawable.bg_main_border_radius_25)
            tv_useless.setBackgroundResource(R.drawable.bg_gray_e1_border_radius_25)
            tv_useful.setTextColor(ContextCompat.getColor(this, R.color.app_color))
            tv_useless.setTextColor(ContextCompat.getColor(this, R.color.gray_6))
        } else if (data.is_useful == "no") {
            tv_useful.setBackgroundResource(R.drawable.bg_gray_e1_border_radius_25)
            tv_useless.setBackgroundResource(R.drawable.bg_main_border_radius_25)
            tv_useful.setTextColor(ContextCompat.getColor(this, R.color.gray_6))
            tv_useless.setTextColor(ContextCompat.getColor(this, R.color.app_color))
        } else {
            tv_useful.setBackgroundResource(R.drawable.bg_gray_e1_border_radius_25)
            tv_useless.setBackgroundResource(R.drawable.bg_gray_e1_border_radius_25)
            tv_useful.setTextColor(ContextCompat.getColor(this, R.color.gray_6))
            tv_useless.setTextColor(ContextCompat.getColor(this, R.color.gray_6))
        }
    }

    // Replaces the whole list, as the first page does. When data.count is not greater than page
    // (count 1 on page 1, for example), paging is ended and no load-more fires.
    override fun onReplyData(data: ListDataBean<BookCommentReplyBean>) {
        mCommentAdapter.setNewData(data.data)
        if (data.count <= page) {
            mCommentAdapter.loadMoreEnd()
        }
    }

    // loadMoreComplete clears the loading footer before rows are appended, so loadMoreEnd can
    // still switch it to the end state on the last page.
    override fun onMoreReplyData(data: ListDataBean<BookCommentReplyBean>) {
        mCommentAdapter.loadMoreComplete()
        mCommentAdapter.data.addAll(data.data)
        mCommentAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mCommentAdapter.loadMoreEnd()
        }
    }

    // Updates the counter on the client and does not fetch again: useful_number 5 becomes 6. Only
    // the button that was voted gets highlighted.
    override fun onUsefulSuccess(data: String, type: String) {
        hideLoading()
        if (type == "ok") {
            mData.data.useful_number += 1
            tv_useful.text = "有用(${mData.data.useful_number})"
            tv_useful.setBackgroundResource(R.drawable.bg_main_border_radius_25)
            tv_useful.setTextColor(ContextCompat.getColor(this, R.color.app_color))
        } else {
            mData.data.unuseful_number += 1
            tv_useless.text = "没用(${mData.data.unuseful_number})"
            tv_useless.setBackgroundResource(R.drawable.bg_main_border_radius_25)
            tv_useless.setTextColor(ContextCompat.getColor(this, R.color.app_color))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onDeleteSuccess(data: String, position: Int) {
        // position is the row sent with the delete request in onItemChildClick.
        hideLoading()
        mCommentAdapter.remove(position)
    }

    override fun onCommentSuccess(data: String, position: Int) {
        hideLoading()
        mCommentPopup.clearInput()
        if (this::mData.isInitialized) {
            // The response body is parsed as the new total comment count; a body that is not
            // numeric makes toInt throw NumberFormatException.
            mData.data.comment_number = data.toInt()
            tv_comment.text = "用户评论(${mData.data.comment_number})"
        }
        // Starts the reply list again at page 1 so the new comment shows up; onReplyData replaces
        // the list.
        page = 1
        mBookCommentDetailPresenter.getReplyData(commentId, page)
    }

    override fun onReplaySuccess(data: String) {
        hideLoading()
        // A reply sits inside a comment's forums list, so the whole first page is fetched again to
        // show it.
        page = 1
        mBookCommentDetailPresenter.getReplyData(commentId, page)
    }

    override fun onDeleteSuccess(data: String) {
        // Reached after a reply is deleted through the option popup; the list is reloaded instead
        // of edited in place.
        hideLoading()
        page = 1
        mBookCommentDetailPresenter.getReplyData(commentId, page)
    }

    // Every API error, header requests included, ends load-more and is logged. A toast appears
    // unless msg equals the one string compared below, which stays silent.
    override fun showApiError(e: ApiException) {
        hideLoading()
        mCommentAdapter.loadMoreEnd()
        e.toString().logE("BookCommentDetailActivity")
        if (e.msg != "暂无数据") {
            e.msg.toast()
        }
    }

    // Layout whose views the synthetic imports above refer to.
    override fun getLayoutId(): Int {
        return R.layout.activity_book_comment_detail
    }
}
