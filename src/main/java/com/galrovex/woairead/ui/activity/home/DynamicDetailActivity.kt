/*
 * Shows one dynamic post in full with its paged comment list, and lets the user like it, comment
 * on it, reply to comments or replies, delete their own replies, report it, edit it and play its
 * voice clip. configView wires the views and the comment adapter. configData reads the dynamic id
 * and creates the presenters, popups and media player. initData then requests the detail and the
 * first comment page, whose results return through onDynamicDetailData, onCommentList,
 * onMoreCommentList, onOptionSuccess and showApiError. Click handlers store commentType,
 * commentIndex and replayIndex before showing the comment popup, which later calls onComment with
 * that shared state.
 */
package com.galrovex.woairead.ui.activity.home

import android.content.Intent
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DynamicCommentAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.DynamicDetailContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.DynamicChangeEntity
import com.galrovex.woairead.entity.DynamicCommentBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loadRadius
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.DynamicDetailPresenter
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.ui.popup.ReplayOptionPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_dynamic_detail.*
import org.greenrobot.eventbus.EventBus

/**
 * @des 动态详情
 */
class DynamicDetailActivity : BaseActivity(), DynamicDetailContract.View, BaseQuickAdapter.OnItemChildClickListener,
        View.OnClickListener, CommonContract.View, CommentPopup.CommentListener, BaseQuickAdapter.RequestLoadMoreListener,
        DynamicCommentAdapter.CommentReplayListener, ReplayOptionPopup.ReplayOptionClickListener {

    private lateinit var mDynamicDetailPresenter: DynamicDetailPresenter
    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mAdapter: DynamicCommentAdapter

    private lateinit var mCommentPopup: CommentPopup
    private lateinit var mReplayOptionPopup: ReplayOptionPopup

    /**
     * Comment page last requested. It starts at 1, is reset to 1 by initData and after comment
     * changes, and is increased only by onLoadMoreRequested.
     */
    private var page = 1
    private var dynamicId = 0

    /**
     * Selects the request onComment builds and is passed on as the option type code: 0 is a
     * top-level comment, 1 a reply to the comment at commentIndex, 2 a reply to the reply at
     * replayIndex inside that comment.
     */
    private var commentType = 0
    /**
     * Adapter position of the target comment; replayIndex is the index in that comment's forums
     * list. Both keep their last values until overwritten, so later handlers read whatever the
     * most recent click stored.
     */
    private var commentIndex = 0
    private var replayIndex = 0

    private lateinit var mMediaPlayer: MediaPlayer

    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_detail
    }

    override fun configView() {
        tv_title.text = "阅读全文"
        iv_back.setOnClickListener(this)
        tv_edit.setOnClickListener(this)
        ll_comment.setOnClickListener(this)
        ll_like.setOnClickListener(this)
        tv_voice.setOnClickListener(this)
        iv_user_img.setOnClickListener(this)
        tv_add_comment.setOnClickListener(this)

        iv_more.setImageResource(R.mipmap.ic_report)
        iv_more.setOnClickListener(this)
        iv_more.visible()

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = DynamicCommentAdapter(R.layout.item_dynamic_comment_list)
        mAdapter.onItemChildClickListener = this
        mAdapter.mCommentReplayListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        // Shown by the adapter whenever the comment list is empty, including after a first page
        // with no items.
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter

        // Registers the comment list as the scroll view helper's current scrollable container.
        val mScrollableHelper = scroll_view.helper
        mScrollableHelper.setCurrentScrollableContainer(recyclerView)
    }

    override fun configData() {
        // Defaults to 0 when the extra is missing; the detail, comment, delete and report requests
        // all use this id.
        dynamicId = intent.getIntExtra(Constant.DATA, 0)

        mDynamicDetailPresenter = DynamicDetailPresenter(this)
        mDynamicDetailPresenter.setTag(this)

        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)

        mCommentPopup = CommentPopup(this)
        mCommentPopup.listener = this

        mReplayOptionPopup = ReplayOptionPopup(this)
        mReplayOptionPopup.setOnReplayOptionClickListener(this)

        mMediaPlayer = MediaPlayer()
        // prepareAsync in the tv_voice handler fires this listener, so playback starts only after
        // preparation completes.
        mMediaPlayer.setOnPreparedListener { it.start() }
    }

    override fun initData() {
        loading()
        page = 1
        // Detail and first comment page are requested together, and their results arrive
        // independently.
        mDynamicDetailPresenter.getData(dynamicId)
        mDynamicDetailPresenter.getComment(dynamicId, page)
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request, so onMoreCommentList compares pagesize against
        // the page just asked for.
        page += 1
        mDynamicDetailPresenter.getComment(dynamicId, page)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.iv_more -> startActivity(Intent(this, ReportActivity::class.java)
                    .putExtra(Constant.TYPE, 6).putExtra(Constant.ID, dynamicId))
            R.id.tv_add_comment -> {
                // mData is set only in onDynamicDetailData, so commenting, liking, editing and
                // playback do nothing until the detail has loaded.
                if (isLogin() && ::mData.isInitialized) {
                    commentType = 0
                    mCommentPopup.setReplayInfo("")
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.ll_like -> if (isLogin() && ::mData.isInitialized) {
                loading()
                // Type 20 matches no explicit branch in onOptionSuccess and reaches its else
                // branch, which toggles the like locally instead of refetching.
                mCommonPresenter.option(Api.DYNAMIC_LIKE, HttpParams("dynamic_id", mData.dynamic_id.toString()), 20)
            }
            R.id.iv_user_img -> if (::mData.isInitialized) pushUserCenter(mData.uid)
            R.id.ll_comment -> if (isLogin() && ::mData.isInitialized) {
                commentType = 0
                mCommentPopup.setReplayInfo("")
                mCommentPopup.showPopupWindow()
            }
            R.id.tv_voice -> if (::mData.isInitialized) {
                // reset lets the one player be reused on repeated taps. The source is the API base
                // URL joined with content. The countdown starts at once, not when playback
                // actually begins.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(Api.BASE_URL + mData.content)
                mMediaPlayer.prepareAsync()
                downTime(mData.sound_time, tv_voice)
            }
            R.id.tv_edit -> {
                if (!::mData.isInitialized) {
                    return
                }
                // A "clock" post opens SignInActivity and any other type opens
                // MinuteReadAloudActivity; both receive the whole DynamicBean.
                if (mData.type == "clock") {
                    startActivity(Intent(this, SignInActivity::class.java).putExtra(Constant.DATA, mData))
                } else {
                    startActivity(Intent(this, MinuteReadAloudActivity::class.java).putExtra(Constant.DATA, mData))
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // Tapping a commenter's head opens that user's center; it needs neither login nor
            // loaded detail.
            R.id.iv_head -> pushUserCenter(mAdapter.data[position].uid)
            R.id.iv_replay -> if (isLogin() && ::mData.isInitialized) {
                commentIndex = position
                commentType = 1
                val item = mAdapter.data[position]
                // The popup is labelled with the commenter's nickname, and commentType 1 makes
                // onComment attach the comment's id and author.
                mCommentPopup.setReplayInfo(item.nickname)
                mCommentPopup.showPopupWindow()
            }
        }
    }

    override fun onReplayClick(view: View, commentPosition: Int, replayPosition: Int) {
        if (isLogin() && ::mData.isInitialized) {
            var item = mAdapter.getItem(commentPosition) as DynamicCommentBean
            var subItem = item.forums[replayPosition]
            // If the tapped reply belongs to the signed-in user, an options popup anchored to the
            // reply view is shown instead of the comment box, and onReplayOptionClick later reads
            // the stored indices.
            if (subItem.uid == spGetUserInt(Constant.USER_ID)) {
                commentIndex = commentPosition
                replayIndex = replayPosition
                mReplayOptionPopup.showPopupWindow(view)
            } else {
                commentIndex = commentPosition
                replayIndex = replayPosition
                commentType = 2
                mCommentPopup.setReplayInfo(subItem.nickname)
                mCommentPopup.showPopupWindow()
            }
        }
    }

    /**
     * tv_replay leads to replying to the chosen reply; every other option is treated as delete,
     * using the indices stored in onReplayClick.
     */
    override fun onReplayOptionClick(v: View) {
        if (v.id == R.id.tv_replay) {
            if (isLogin() && ::mData.isInitialized) {
                var item = mAdapter.getItem(commentIndex) as DynamicCommentBean
                var subItem = item.forums[replayIndex]
                commentType = 2
                mCommentPopup.setReplayInfo(subItem.nickname)
                mCommentPopup.showPopupWindow()
            }
        } else {
            // Delete sends the dynamic id and the reply's id. Type 15 makes onOptionSuccess reload
            // the first comment page.
            var params = HttpParams()
            params.put("dynamic_id", dynamicId)
            var item = mAdapter.getItem(commentIndex) as DynamicCommentBean
            var subItem = item.forums[replayIndex]
            params.put("id", subItem.id)
            mCommonPresenter.option(Api.DYNAMIC_COMMENT_REPLAY_DELETE, params, 15)
        }
    }

    override fun onComment(comment: String, position: Int) {
        loading()
        val params = HttpParams()
        params.put("content", comment)
        params.put("dynamic_id", dynamicId)
        if (commentType == 0) {
            mCommonPresenter.option(Api.DYNAMIC_COMMENT, params, commentType)
        } else {
            var item = mAdapter.getItem(commentIndex) as DynamicCommentBean
            // For types 1 and 2, wid and the fixed type 1 identify the parent comment. touid first
            // names the comment's author; for type 2 it is overwritten with the reply author's
            // uid, and pid carries the reply's id.
            params.put("wid", item.id)
            params.put("type", 1)
            params.put("touid", item.uid)
            if (commentType == 2) {
                var subItem = item.forums[replayIndex]
                params.put("pid", subItem.id)
                params.put("touid", subItem.uid)
            }
            mCommonPresenter.option(Api.DYNAMIC_COMMENT_REPLAY, params, commentType)
        }
    }

    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        data.toast()
        when (type) {
            15, 1, 2 -> {
                // Replies and deletions reset paging to the first page before reloading, so the
                // list starts over from the top.
                page = 1
                mDynamicDetailPresenter.getComment(dynamicId, page)
            }
            // A new top-level comment updates the count and the commented state locally, restyles
            // the comment icon, reloads page 1 and clears the popup input so the next comment
            // starts empty.
            0 -> {
                mData.comment_number += 1
                mData.is_comment = 1
                page = 1

                tv_comment.text = mData.comment_number.toString()
                iv_comment.setImageResource(R.mipmap.ic_dynamic_comment)
                tv_comment.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                mDynamicDetailPresenter.getComment(dynamicId, page)
                mCommentPopup.clearInput()
            }
            else -> {
                // Toggles the like locally; for example, is_like 0 with liked_number 5 becomes
                // is_like 1 with 6, and the icon and text color follow the new state.
                if (mData.is_like == 1) {
                    mData.is_like = 0
                    mData.liked_number -= 1
                } else {
                    mData.is_like = 1
                    mData.liked_number += 1
                }
                tv_like.text = mData.liked_number.toString()
                iv_like.setImageResource(
                        if (mData.is_like == 0) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                tv_like.setTextColor(ContextCompat.getColor(this,
                        if (mData.is_like == 0) R.color.font_sub_gray else R.color.app_color))
            }
        }

        // The INDEX and TYPE extras this screen was started with, defaulting to 0 and "", are sent
        // back with the current counts and flags so a subscriber can update the matching item.
        val change = DynamicChangeEntity(intent.getIntExtra(Constant.INDEX, 0), intent.getStringExtra(Constant.TYPE) ?: "",
                mData.comment_number, mData.is_comment, mData.liked_number, mData.is_like)
        EventBus.getDefault().post(change)
    }

    override fun showApiError(e: ApiException) {
        // Ending load-more on any error stops the adapter from asking for further pages.
        mAdapter.loadMoreEnd()
        hideLoading()
        e.toString().logE("DynamicDetailActivity")
        // The error is always logged, but one specific message is not shown as a toast.
        if (e.msg != "暂无数据") e.msg.toast()
    }

    private lateinit var mData: DynamicBean
    override fun onDynamicDetailData(data: DynamicBean) {
        mData = data
        hideLoading()
        tv_name.text = data.nickname
        // Province and city are joined with no separator.
        tv_address.text = data.province + data.city
        tv_date.text = data.time
        tv_dynamic_title.text = data.goods_name
        tv_tag.text = if (data.type == "clock") "心得感想" else "有声朗读"
        tv_content.text = data.content
        tv_voice.text = data.sound_time.toString() + "s"
        tv_like.text = data.liked_number.toString()
        tv_comment.text = data.comment_number.toString()
        iv_like.setImageResource(if (data.is_like == 0) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
        iv_comment.setImageResource(if (data.is_comment == 0) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
        tv_like.setTextColor(ContextCompat.getColor(this,
                if (data.is_like == 0) R.color.font_sub_gray else R.color.app_color))
        tv_comment.setTextColor(ContextCompat.getColor(this,
                if (data.is_comment == 0) R.color.font_sub_gray else R.color.app_color))
        // is_amr picks exactly one body: 0 shows the text content and 1 shows the voice button.
        tv_content.visibility = if (data.is_amr == 0) View.VISIBLE else View.GONE
        tv_voice.visibility = if (data.is_amr == 1) View.VISIBLE else View.GONE
        // Visibility of the edit button depends on whether the post's uid matches the stored user
        // id.
        tv_edit.setGone(data.uid == spGetUserInt(Constant.USER_ID))

        // A voice post of type "clock" never offers editing, whatever the ownership check decided.
        if (data.type == "clock" && data.is_amr == 1) {
            tv_edit.gone()
        }

        iv_user_img.loadCircle(this, data.face, R.mipmap.ic_def_user_img)
        iv.loadRadius(this, data.cover_img, 2)
    }

    override fun onCommentList(data: ListDataBean<DynamicCommentBean>) {
        // The first page replaces the whole list. With page 1 and pagesize 1, loading more is
        // ended at once.
        mAdapter.setNewData(data.data)
        if (data.pagesize <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreCommentList(data: ListDataBean<DynamicCommentBean>) {
        mAdapter.loadMoreComplete()
        // Later pages are appended to the adapter's list, and the adapter is then told the whole
        // data set changed.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.pagesize <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the detail presenter is detached here; the media player and timer are released
        // below so they stop touching this screen.
        mDynamicDetailPresenter.detachView()
        if (mMediaPlayer != null && ::mMediaPlayer.isInitialized) {
            mMediaPlayer.stop()
            mMediaPlayer.release()
        }
        if (::mCountDownTimer.isInitialized) {
            // The timer is created only when voice is played, so it may never have been
            // initialized.
            mCountDownTimer.cancel()
        }
    }

    private lateinit var mCountDownTimer: CountDownTimer
    private fun downTime(time: Int, tv: TextView) {
        var mTime = time
        tv.text = "0s"
        // Counts down the clip length, ticking every 500 ms, and shows the elapsed whole seconds.
        // For a 10-second clip with 7400 ms left, 7400 / 1000 is 7, so the text shows "3s". A new
        // tap replaces mCountDownTimer without cancelling the previous one.
        mCountDownTimer = object : CountDownTimer((mTime * 1000).toLong(), 500.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                millisUntilFinished.toString().logD("-----------------------")
                tv.text = "${mTime - (millisUntilFinished / 1000)}s"
            }

            // The final tick may stop short of the full length, so onFinish sets the text to the
            // full duration.
            override fun onFinish() {
                //倒计时完成
                tv.text = "${mTime}s"
            }

        }
        mCountDownTimer.start()
    }
}
