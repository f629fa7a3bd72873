/*
 * Shows a user's reading reflections for one book in a paged list with pull-to-refresh, and plays
 * each entry's audio. configData reads the book and user ids from the launching intent. Refresh
 * and load-more then both ask the presenter for the current page, and the replies arrive in
 * onUserCenterReadList or onMoreUserCenterReadList. Tapping a row opens its dynamic detail, and
 * tapping the author opens their user center. Tapping the content streams its audio through one
 * shared MediaPlayer while a timer writes elapsed seconds into that row, and pausing tears both
 * down.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.UserCenterReadListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserCenterReadListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterReadListBean
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserCenterReadListPresenter
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.utils.Constant

class UserReadListActivity : BaseActivity(), UserCenterReadListContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Book and user ids come from the intent extras, and both default to 0 when an extra is
     * absent.
     */
    var bookId = 0
    /**
     * Java sees this property's getter as getReadUserId rather than getUserId.
     */
    @get:JvmName("getReadUserId")
    var userId = 0
    /**
     * Created on the first audio tap. onPause releases it and sets it back to null, so it is
     * rebuilt after the screen resumes.
     */
    private var mMediaPlayer: MediaPlayer? = null

    private lateinit var mAdapter: UserCenterReadListAdapter
    private lateinit var mUserCenterReadListPresenter: UserCenterReadListPresenter
    private lateinit var mCountDownTimer: CountDownTimer
    /**
     * Page numbers start at 1. Refresh resets this to 1, and load-more raises it by one before
     * sending its request.
     */
    var page = 1
    var optionIndex = 0
    /**
     * Holds the row whose text the timer last updated, or -1 when no row has played yet.
     */
    var oldOptionIndex = -1
    override fun configView() {
        findViewById<TextView>(R.id.tv_title).text = "心得感想"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.app_color)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            initData()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = UserCenterReadListAdapter(R.layout.item_user_center_comment)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty, null))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter;
    }

    override fun configData() {
        bookId = intent.getIntExtra(Constant.DATA, 0)
        userId = intent.getIntExtra(Constant.ID, 0)
        mUserCenterReadListPresenter = UserCenterReadListPresenter(this)
        mUserCenterReadListPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mUserCenterReadListPresenter.getUserCenterReadList(page, bookId, userId)
    }

    override fun onLoadMoreRequested() {
        page++
        mUserCenterReadListPresenter.getUserCenterReadList(page, bookId, userId)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Sends the row position, type 0 and the entry's dynamic_id to the detail screen.
        startActivity(Intent(this, DynamicDetailActivity::class.java)
                .putExtra(Constant.INDEX, position)
                .putExtra(Constant.TYPE, 0)
                .putExtra(Constant.DATA, mAdapter.data[position].dynamic_id))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        optionIndex = position
        when (view?.id) {
            R.id.tvAuthor -> pushUserCenter(mAdapter.data[position].uid)
            R.id.tvContent -> {
                if (mMediaPlayer == null) {
                    mMediaPlayer = MediaPlayer()
                    mMediaPlayer?.setOnPreparedListener {
                        it.start()
                    }
                }
                // A reused player must be reset to the idle state before setDataSource will accept
                // a new source. The entry's content path is appended to the API base URL and
                // prepared asynchronously, and the prepared listener above starts playback.
                mMediaPlayer?.reset()
                mMediaPlayer?.setDataSource(Api.BASE_URL + mAdapter.data[position].content)
                mMediaPlayer?.prepareAsync()
                downTime(position, view as TextView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mUserCenterReadListPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        mMediaPlayer?.let {
            it.stop()
            it.release()
            mMediaPlayer = null
        }
        // The lateinit timer exists only after the first audio tap, so this check stops an access
        // before initialization.
        if (this::mCountDownTimer.isInitialized) mCountDownTimer.cancel()
        if (oldOptionIndex >= 0) {
            mAdapter.notifyItemChanged(oldOptionIndex, 0);
        }
    }

    override fun onUserCenterReadList(data: ListDataBean<UserCenterReadListBean>) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        mAdapter.notifyDataSetChanged()
        mAdapter.setNewData(data.data)
        // count is compared with the page number. With count 3, loading page 3 switches the footer
        // to its no-more-data state.
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun onMoreUserCenterReadList(data: ListDataBean<UserCenterReadListBean>) {
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data.data);
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun showApiError(e: ApiException) {
        e.toString().logE("UserReadListActivity")
        // A failure on either refresh or load-more ends load-more and stops the refresh spinner.
        mAdapter.loadMoreEnd()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_read_list
    }

    // Shows the elapsed playback seconds of the clicked item in its text view
    private fun downTime(position: Int, tv: TextView) {
        // Rebinds the previously playing row and cancels its timer so that only one row shows a
        // running count.
        if (oldOptionIndex >= 0) {
            mAdapter.notifyItemChanged(oldOptionIndex, 0);
        }
        if (this::mCountDownTimer.isInitialized)
            mCountDownTimer.cancel();
        oldOptionIndex = position
        val time = mAdapter.data[position].sound_time;
        tv.text = "0s"
        // Runs for sound_time seconds and ticks every 500 ms. With sound_time 10 and 7400 ms left,
        // integer division gives 10 - 7, so the row shows 3s, and onFinish then shows 10s.
        mCountDownTimer = object : CountDownTimer((time * 1000).toLong(), 500) {

            override fun onTick(l: Long) {
                l.toString().logD("-----------------------")
                tv.text = "${time - l / 1000}s"
            }

            override fun onFinish() {
                tv.text = "${time}s"
            }
        }.start()
    }
}
