/*
 * Shows a paged list of the users this account follows, or of its fans, picked by the TYPE extra
 * (1 means following, anything else means fans), and lets the user open a profile or change follow
 * state per row. configView builds the list with refresh, load-more and empty views. initData
 * needs configData to have run first, since it uses the presenter created there. Page 1 results
 * arrive in onFollowList and replace the rows, later pages arrive in onMoreFollowList and are
 * appended, and follow changes return through onFollowSuccess with the row position.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.FollowListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.FollowOrFansListContract
import com.galrovex.woairead.contract.IssueFollowContract
import com.galrovex.woairead.entity.FollowOrFansBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.FollowOrFansListPresenter
import com.galrovex.woairead.presenter.FollowPresenter
import com.galrovex.woairead.ui.popup.UnFollowHintPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_follow_or_fans_list.*

class FollowOrFansListActivity : BaseActivity(), FollowOrFansListContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, IssueFollowContract.View {

    private lateinit var mFollowOrFansListPresenter: FollowOrFansListPresenter

    private lateinit var mFollowPresenter: FollowPresenter

    private lateinit var mAdapter: FollowListAdapter

    // Current page: reset to 1 by initData, raised by one per load-more request, and compared with
    // count to stop paging.
    private var page = 1

    // Decides the title, the endpoint, and whether a row's id is read from guid (following) or uid
    // (fans).
    private var type = 1

    private lateinit var mUnFollowHintPopup: UnFollowHintPopup

    override fun getLayoutId(): Int = R.layout.activity_follow_or_fans_list

    override fun configView() {
        type = intent.getIntExtra(Constant.TYPE, 1)

        iv_back.setOnClickListener { finish() }

        tv_title.text = if (type == 1) "我的关注" else "我的粉丝"

        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets type too, so rows can be drawn for the following or fans case.
        mAdapter = FollowListAdapter(R.layout.item_follow, type)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        setBackTopImageVisible(iv_back_top, recyclerView)
    }

    override fun configData() {
        loading()
        // Each presenter is tagged with this activity and detached in onDestroy.
        mFollowOrFansListPresenter = FollowOrFansListPresenter(this).apply { setTag(this@FollowOrFansListActivity) }
        mFollowPresenter = FollowPresenter(this).apply { setTag(this@FollowOrFansListActivity) }

        mUnFollowHintPopup = UnFollowHintPopup(this)
        // The popup hands back the row index; confirming sends the row's current isfollow value so
        // the presenter can toggle it.
        mUnFollowHintPopup.listener = {
            loading()
            val uid = if (type == 1) mAdapter.data[it].guid else mAdapter.data[it].uid
            mFollowPresenter.follow(uid, mAdapter.data[it].isfollow, it)
        }
    }

    // Also run by pull-to-refresh, so a refresh always restarts from page 1.
    override fun initData() {
        page = 1
        val url = if (type == 1) Api.MY_FOLLOW else Api.MY_FANS
        mFollowOrFansListPresenter.getFollowList(url, page)
    }

    override fun onLoadMoreRequested() {
        // Raised before the request, so the presenter asks for the next page, e.g. 1 becomes 2.
        page += 1
        val url = if (type == 1) Api.MY_FOLLOW else Api.MY_FANS
        mFollowOrFansListPresenter.getFollowList(url, page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The other user's id sits in guid on the following list and in uid on the fans list.
        val uid = if (type == 1) mAdapter.data[position].guid else mAdapter.data[position].uid
        startActivity(Intent(this, UserCentreActivity::class.java).putExtra(Constant.DATA, uid))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A row with isfollow 1 goes straight to the follow call; any other value first asks for
        // confirmation in a popup showing the nickname.
        if (mAdapter.data[position].isfollow == 1) {
            loading()
            val uid = if (type == 1) mAdapter.data[position].guid else mAdapter.data[position].uid
            mFollowPresenter.follow(uid, mAdapter.data[position].isfollow, position)
        } else {
            mUnFollowHintPopup.setContent(mAdapter.data[position].nickname, position)
            mUnFollowHintPopup.showPopupWindow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mFollowOrFansListPresenter.detachView()
        mFollowPresenter.detachView()
    }

    // Here type is the new follow state from the presenter and hides the field; only this row is
    // redrawn, with change animations turned off in configView.
    override fun onFollowSuccess(msg: String, type: Int, position: Int) {
        hideLoading()
        msg.toast()
        mAdapter.data[position].isfollow = type
        mAdapter.notifyItemChanged(position)
    }

    override fun onFollowList(data: ListDataBean<FollowOrFansBean>) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // count is treated as the page total: with count 3 and page 3, no more loads are offered.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreFollowList(data: ListDataBean<FollowOrFansBean>) {
        mAdapter.loadMoreComplete()
        // Appends to the adapter's own list, then redraws the whole list.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        // Ends the load-more state after any failure, whether it came from a refresh or a page
        // load.
        mAdapter.loadMoreEnd()
        e.toString().logE("FollowOrFansListActivity")
        e.msg.toast()
    }
}
