/*
 * Lists one user's comments for a day picked on a calendar, loading them a page at a time through
 * a presenter, and plays voice comments with a running seconds counter. initView builds the
 * adapter with the calendar as its header, configData reads the user id and the calendar's start
 * date and creates the presenter, and initData asks for page 1; scrolling to the end requests the
 * next page. The presenter answers through onUserCenterCommentList, onMoreUserCenterCommentList or
 * showApiError. The media player, the countdown timer and oldOptionIndex are shared between the
 * click handler and the pause and hide teardown.
 */
package com.galrovex.woairead.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.UserCenterCommentAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserCenterCommentContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterCommentBean
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserCenterCommentPresenter
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.TimeUtils
import kotlinx.android.synthetic.main.fragment_user_center_read.*

class UserCenterCommentFragment : BaseFragment(), ScrollableHelper.ScrollableContainer,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener,
    UserCenterCommentContract.View,
    CalendarView.OnDateChangeListener,
    BaseQuickAdapter.OnItemChildClickListener {


    companion object {
        /**
         * Stores the id under Constant.ID in the arguments; configData reads it back and falls
         * back to 0 when arguments are absent.
         */
        fun getInstance(id: Int): UserCenterCommentFragment {
            val fragment = UserCenterCommentFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID, id)
            fragment.arguments = bundle
            return fragment
        }

    }


    private lateinit var mUserCenterCommentPresenter: UserCenterCommentPresenter

    var optionIndex: Int = 0

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        optionIndex = position
        when (view?.id) {
            R.id.tv_second -> {
                // The player is built once and reused, and its prepared listener starts playback
                // as soon as the async prepare finishes.
                if (mMediaPlayer == null) {
                    mMediaPlayer = MediaPlayer()
                    mMediaPlayer?.setOnPreparedListener {
                        it.start()
                    }
                }
                // reset returns the player to idle, because MediaPlayer rejects setDataSource
                // while a previous clip is prepared or playing.
                mMediaPlayer?.reset()
                mMediaPlayer?.setDataSource(Api.BASE_URL + mAdapter.data[position].content)
                mMediaPlayer?.prepareAsync()
                // The counter starts at once, not when preparing ends, so it can run ahead of the
                // audio.
                downTime(position, view as TextView)

            }
            R.id.iv_user_image -> {
                // Tapping the avatar opens the user center of that row's commenter by uid.
                pushUserCenter(this, mAdapter.data[position].uid)
            }
        }
    }

    private lateinit var mAdapter: UserCenterCommentAdapter
    private lateinit var calendarView: CalendarView


    var userId: Int = 0
    // Pages start at 1 and are compared with the response's count to decide when loading stops.
    var page: Int = 1
    // configData fills this zero-padded as yyyy-MM-dd, but onSelectedDayChange builds it unpadded,
    // so month index 2 and day 7 give "-3-7" rather than "-03-07".
    var date: String = ""
    override fun getScrollableView(): View = recyclerView

    override fun getLayoutId(): Int = R.layout.fragment_user_center_read

    override fun initView(convertView: View?) {
        mAdapter = UserCenterCommentAdapter(R.layout.item_user_center_comment)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_user_center_comment_head, null)
        calendarView = view.findViewById(R.id.calendarView)
        calendarView.setOnDateChangeListener(this)
        mAdapter.addHeaderView(view)
    }

    override fun configData() {
        userId = arguments?.getInt(Constant.ID) ?: 0
        // This reads calendarView, so initView must already have run, and initData needs the
        // presenter created here.
        date = TimeUtils.milliseconds2String(calendarView.date, "yyyy-MM-dd")
        mUserCenterCommentPresenter = UserCenterCommentPresenter(this)
        mUserCenterCommentPresenter.tag = this@UserCenterCommentFragment
    }

    override fun initData() {
        page = 1
        mUserCenterCommentPresenter.getUserCenterComment(page, date, userId)
    }

    override fun onLoadMoreRequested() {
        page++
        mUserCenterCommentPresenter.getUserCenterComment(page, date, userId)
    }

    override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        // CalendarView months are 0-based, hence the +1.
        date = "$year-${month + 1}-$dayOfMonth"
        // Rows of the previous day are dropped before page 1 of the new day is requested.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUserCenterCommentPresenter.detachView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    private var mMediaPlayer: MediaPlayer? = null


    override fun onPause() {
        super.onPause()

        // Releasing and nulling the player makes the next voice click build a fresh one.
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
        // The timer is lateinit and exists only after the first voice click, so it is checked
        // before being cancelled.
        if (this::mCountDownTimer.isInitialized) {
            mCountDownTimer.cancel()
        }
        // Rebinds the row whose counter was running so it no longer shows a stale count.
        if (oldOptionIndex >= 0) {
            mAdapter.notifyItemChanged(oldOptionIndex, 0)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs the same teardown as onPause when the fragment is hidden, for example when another
        // page of a pager is selected.
        if (!isVisibleToUser) {
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = null

            if (this::mCountDownTimer.isInitialized) {
                mCountDownTimer.cancel()
            }
            if (oldOptionIndex >= 0) {
                mAdapter.notifyItemChanged(oldOptionIndex, 0)
            }
        }
    }

    override fun onUserCenterCommentList(data: ListDataBean<UserCenterCommentBean>) {
        // Removes the empty-list footer that showApiError may have added, then replaces all rows
        // with the first page.
        mAdapter.removeAllFooterView()
        mAdapter.notifyDataSetChanged()
        mAdapter.setNewData(data.data)
        // count is treated as the number of pages; with count 3, reaching page 3 ends load-more.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreUserCenterCommentList(data: ListDataBean<UserCenterCommentBean>) {
        mAdapter.removeAllFooterView()
        mAdapter.notifyDataSetChanged()
        mAdapter.loadMoreComplete()
        // Later pages are appended to the existing rows instead of replacing them.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    private lateinit var mCountDownTimer: CountDownTimer
    // -1 means no voice comment has played yet, so there is no row to rebind.
    var oldOptionIndex = -1

    override fun showApiError(e: ApiException) {
        // Every error stops load-more; only the specific no-data message on the first page clears
        // the list and shows a footer view.
        mAdapter.loadMoreEnd()
        logE(e.toString(), "UserCenterCommentFragment")
        if (e.msg == "暂无数据" && page == 1) {
            mAdapter.data.clear()
            mAdapter.removeAllFooterView()
            mAdapter.notifyDataSetChanged()
            mAdapter.addFooterView(
                LayoutInflater.from(activity)
                    .inflate(R.layout.item_footer_load_more, null)
            )
        }
    }

    // Shows the elapsed playing seconds of the voice comment on the clicked view
    private fun downTime(position: Int, tv: TextView) {
        // Rebinds the previously playing row first, so only the newly clicked row shows a counter.
        if (oldOptionIndex >= 0) {
            mAdapter.notifyItemChanged(oldOptionIndex, 0)
        }
        if (this::mCountDownTimer.isInitialized) {
            mCountDownTimer.cancel()
        }
        oldOptionIndex = position
        var time = mAdapter.data[position].sound_time
        tv.text = "${0}s"
        // Runs for sound_time seconds and ticks every 500 ms; with time 10 and 7400 ms left,
        // integer division gives 7, and the label shows "3s".
        mCountDownTimer = object : CountDownTimer((time * 1000).toLong(), 500) {
            override fun onFinish() {
                // At the end, the label shows the full duration.
                tv.text = "${time}s"
            }

            override fun onTick(millisUntilFinished: Long) {
                logD(millisUntilFinished.toString(), "-----------------------")
                tv.text = "${time - millisUntilFinished / 1000}s"
            }
        }.start()
    }
}
