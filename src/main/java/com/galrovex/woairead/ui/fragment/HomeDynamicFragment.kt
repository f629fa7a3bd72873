/*
 * Shows a paged list of posts of one kind, given by the type argument, and lets the user open,
 * comment on, like, report or play the audio of each post. configData builds two presenters and
 * the comment popup before initData asks the post presenter for page 1. Pages come back through
 * onDynamicList and onMoreDynamicList, while comment and like requests go through the common
 * presenter and return to onOptionSuccess with code 1 or 2. optionIndex carries the tapped row
 * from onItemChildClick to onOptionSuccess, and oldOptionIndex marks the row whose audio countdown
 * is running. EventBus events with a matching type update a row's counts in place.
 */
package com.galrovex.woairead.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.HomeDynamicAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.HomeDynamicContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.DynamicChangeEntity
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.HomeDynamicPresenter
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.ui.activity.home.MinuteReadAloudActivity
import com.galrovex.woairead.ui.activity.home.SignInActivity
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant.DATA
import com.galrovex.woairead.utils.Constant.ID
import com.galrovex.woairead.utils.Constant.INDEX
import com.galrovex.woairead.utils.Constant.TYPE

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_home_dynamic.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页动态
 */
class HomeDynamicFragment : BaseFragment(),
    ScrollableHelper.ScrollableContainer,
    HomeDynamicContract.View,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    CommentPopup.CommentListener,
    BaseQuickAdapter.OnItemChildClickListener, CommonContract.View {

    companion object {
        /**
         * Builds the fragment with its type stored in the arguments under TYPE. configData reads
         * it back, falling back to an empty string.
         */
        fun getInstance(type: String): HomeDynamicFragment {
            val fragment = HomeDynamicFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set once a repeat fetch of the last page has been sent, so onMoreDynamicList repeats that
     * fetch at most once. initData clears it.
     */
    var  isRetryLoadMore = false
    private lateinit var mHomeDynamicPresenter: HomeDynamicPresenter
    private lateinit var mCountDownTimer: CountDownTimer
    private lateinit var mAdapter: HomeDynamicAdapter
    /**
     * Row of the last child tap, read back by onOptionSuccess when the server answers a comment or
     * like.
     */
    var optionIndex = 0
    /**
     * Row whose audio countdown was last started. The value -1 means none, so no row is redrawn on
     * pause or on the next play.
     */
    var oldOptionIndex = -1
    private lateinit var mCommentPopup: CommentPopup
    private lateinit var mCommonPresenter: CommonPresenter
    /**
     * Created on the first audio tap and released on pause or when the page is hidden. It is null
     * until the next tap after either of those.
     */
    private var mMediaPlayer: MediaPlayer? = null
    var type: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_home_dynamic

    /**
     * Hands the list to ScrollableHelper as the view whose scrolling it follows.
     */
    override fun getScrollableView():View? {
        return recyclerView
    }

    /**
     * Registers for EventBus here, and onDestroyView unregisters, so the two calls must stay
     * paired.
     */
    override fun initView(convertView: View?) {
        EventBus.getDefault().register(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = HomeDynamicAdapter(R.layout.item_home_dynamic)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this,recyclerView)
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty,null)
        // After the adapter is attached, change animations are turned off so that
        // notifyItemChanged, called after every like, comment and countdown reset, redraws a row
        // without the change cross-fade.
        recyclerView.adapter = mAdapter
        ( recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * Must run before initData and the click handlers, since they use the lateinit presenters and
     * popup. activity!! throws if the fragment is not attached.
     */
    override fun configData() {
        type = arguments?.getString(TYPE,"") ?: ""
        mHomeDynamicPresenter = HomeDynamicPresenter(this).apply {
            tag = this@HomeDynamicFragment
        }
        mCommonPresenter = CommonPresenter(this).apply {
            tag = this@HomeDynamicFragment
        }
        mCommentPopup = CommentPopup(activity!!).apply {
            listener = this@HomeDynamicFragment
        }
    }

    /**
     * Restarts from page 1. The isInitialized check skips the fetch if configData has not run yet.
     */
    override fun initData() {
        isRetryLoadMore = false
        page = 1
        if (::mHomeDynamicPresenter.isInitialized) {
            mHomeDynamicPresenter.getDynamic(type,page)
        }
    }

    /**
     * Page last requested, starting at 1. onLoadMoreRequested raises it before each fetch and
     * initData resets it.
     */
    var page = 1

    override fun onLoadMoreRequested() {
        page++
        if (::mHomeDynamicPresenter.isInitialized) {
            mHomeDynamicPresenter.getDynamic(type,page)
        }
    }

    /**
     * Sends the popup's text as a comment on the post id the popup was given. Code 1 tells
     * onOptionSuccess that it was a comment.
     */
    override fun onComment(str: String, id: Int) {
        loading()
        mCommonPresenter.option(Api.DYNAMIC_COMMENT, HttpParams().apply {
            put("content", str)
            put("dynamic_id", id)
        }, 1)
    }

    /**
     * Opens the detail screen with the row position, list type and post id. onEventBusMessage
     * matches events by that same position and type.
     */
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        startActivity(
            Intent(activity, DynamicDetailActivity::class.java)
                .putExtra(
                    INDEX,
                    position
                )
                .putExtra(
                    TYPE,
                    type
                ).putExtra(
                    DATA,
                    mAdapter.data[position].dynamic_id
                )
        )
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Stored for onOptionSuccess, which gets no row from the server answer.
        optionIndex = position
        when (view?.id) {
            R.id.iv_user_head -> {
                pushUserCenter(this,mAdapter.data[position].uid)
            }
            R.id.ll_comment -> {
                // Goes ahead unless isLogin returns false, and a null activity also passes. The
                // same test guards the like button below.
                if (activity?.isLogin() != false) {
                    mCommentPopup.id = mAdapter.data[position].dynamic_id
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.ll_like -> {
                if (activity?.isLogin() != false) {
                    loading()
                    // Code 2 marks a like toggle for onOptionSuccess.
                    mCommonPresenter.option(Api.DYNAMIC_LIKE,
                        HttpParams("dynamic_id", mAdapter.data[position].dynamic_id.toString()), 2)
                }
            }
            R.id.ll_reading_info -> {
                // Posts of type clock open the sign-in screen, and any other type opens the
                // read-aloud screen. Both get the whole bean as Serializable.
                if (mAdapter.data[position].type == "clock") {
                    startActivity(Intent(activity, SignInActivity::class.java).putExtra(
                        DATA, mAdapter.data[position] as Serializable))
                }else {
                    startActivity(Intent(activity, MinuteReadAloudActivity::class.java).putExtra(
                        DATA, mAdapter.data[position] as Serializable))
                }
            }
            R.id.tv_sound_time -> {
                // One player is reused. reset clears the previous clip so a new source can be set,
                // and the prepared listener starts playback once prepareAsync finishes. The source
                // is BASE_URL joined with the post content.
                if (mMediaPlayer == null) {
                    mMediaPlayer = MediaPlayer()
                    mMediaPlayer?.setOnPreparedListener {
                        it.start()
                    }
                }
                mMediaPlayer?.reset()
                mMediaPlayer?.setDataSource(Api.BASE_URL + mAdapter.data[position].content)
                mMediaPlayer?.prepareAsync()
                // The countdown on the tapped label starts at once, without waiting for the audio
                // to be prepared.
                downTime(position,view as TextView)
            }
            // The report screen gets kind 6 and the post id.
            R.id.tvReport->{
                startActivity(Intent(activity,ReportActivity::class.java)
                    .putExtra(TYPE,6).putExtra(ID,mAdapter.data[position].dynamic_id))
            }
        }
    }

    /**
     * Code 1 adds one to the comment count and marks the post commented. Any other code flips
     * is_like and moves liked_number with it, e.g. is_like 1 with 10 likes becomes 0 with 9. The
     * row at optionIndex is then redrawn with payload 0.
     */
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        data.toast()
        if (type == 1) {
            mCommentPopup.clearInput()
            mAdapter.data[optionIndex].run {
                comment_number += 1
            }
            mAdapter.data[optionIndex].run {
                is_comment = 1
            }
        } else {
            if (mAdapter.data[optionIndex].is_like == 1) {
                mAdapter.data[optionIndex].run {
                    is_like = 0
                }
                mAdapter.data[optionIndex].run {
                    liked_number -= 1
                }
            } else {
                mAdapter.data[optionIndex].run {
                    is_like = 1
                }
                mAdapter.data[optionIndex].run {
                    liked_number += 1
                }
            }
        }
        mAdapter.notifyItemChanged(optionIndex, 0)
    }


    /**
     * The first page replaces the list. Loading more ends when data.count is no larger than page,
     * e.g. count 1 on page 1.
     */
    override fun onDynamicList(data: ListDataBean<DynamicBean>) {
        mAdapter.setNewData(data.data)
        if (data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreDynamicList(data: ListDataBean<DynamicBean>) {
        mAdapter.loadMoreComplete()
        // Posts already listed are skipped, as the repeat below answers with the same page.
        mAdapter.data.addAll(data.data.filter { new -> mAdapter.data.none { it.dynamic_id == new.dynamic_id } })
        mAdapter.notifyDataSetChanged()
        // On the last page, loading more stops and the same page is fetched once more while
        // isRetryLoadMore is false. That answer lands here again, finds the flag set and makes no
        // further request.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
            if (::mHomeDynamicPresenter.isInitialized && ! isRetryLoadMore) {
                isRetryLoadMore = true
                mHomeDynamicPresenter.getDynamic(type,page)
            }
        }
    }

    /**
     * Any failure, on the first page or a later one, closes the loading dialog and ends the
     * load-more footer.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        mAdapter.loadMoreEnd()
        e.toString().logE("HomeDynamicFragment")
    }

    /**
     * Undoes the registration made in initView and detaches both presenters.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        mCommonPresenter.detachView()
        mHomeDynamicPresenter.detachView()
    }

    /**
     * Pausing releases and clears the player, cancels the countdown and redraws the counting row
     * with payload 0.
     */
    override fun onPause() {
        super.onPause()
        if (mMediaPlayer != null) {
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
        if (::mCountDownTimer.isInitialized) {
            mCountDownTimer.cancel()
        }
        if (oldOptionIndex >= 0){
            mAdapter.notifyItemChanged(oldOptionIndex,0)
        }
    }

    /**
     * Runs the same teardown as onPause when the page becomes hidden. Becoming visible does
     * nothing here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            if (mMediaPlayer != null) {
                mMediaPlayer?.stop()
                mMediaPlayer?.release()
                mMediaPlayer = null
            }
            if (::mCountDownTimer.isInitialized) {
                mCountDownTimer.cancel()
            }
            if (oldOptionIndex >= 0){
                mAdapter.notifyItemChanged(oldOptionIndex,0)
            }
        }
    }

    /**
     * Redraws the row of the previous countdown and cancels that countdown before starting one on
     * this row. The timer runs for sound_time seconds, ticks every 500 ms and shows elapsed time.
     * With sound_time 12 and 7400 ms left, the label reads 12 - 7 = 5s, and onFinish shows 12s.
     */
    private fun downTime(position:Int,tv: TextView) {
        if (oldOptionIndex >= 0){
            mAdapter.notifyItemChanged(oldOptionIndex,0)
        }
        if (::mCountDownTimer.isInitialized) {
            mCountDownTimer.cancel()
        }
        oldOptionIndex = position
        val time = mAdapter.data[oldOptionIndex].sound_time
        tv.text = "0s"
        mCountDownTimer =  object : CountDownTimer((time * 1000).toLong(), 500) {
                override fun onFinish() {
                    tv.text = "${time}s"
                }
                override fun onTick(millisUntilFinished: Long) {
                    millisUntilFinished.toString().logD("-----------------------")
                    tv.text = "${time - millisUntilFinished/1000}s"
                }
        }.start()
    }

    /**
     * Delivered on the main thread. Only events for this list's type, with a position inside the
     * list, are applied, copying their counts and flags into that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event:DynamicChangeEntity){
        if (event.type == type){
            if (event.position < mAdapter.data.size){
                mAdapter.data[event.position].comment_number=event.commentNum
                mAdapter.data[event.position].liked_number=event.likeNum
                mAdapter.data[event.position].is_like = event.isLike
                mAdapter.data[event.position].is_comment = event.isComment
                mAdapter.notifyItemChanged(event.position)
            }
        }
    }
}
