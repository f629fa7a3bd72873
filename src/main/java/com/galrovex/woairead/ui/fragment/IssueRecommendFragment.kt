/*
 * Shows a searchable, paged list of recommended issues in a pull-to-refresh RecyclerView. initView
 * sets up the refresh, adapter, load-more and click handling, and configData creates the presenter
 * that initData and onLoadMoreRequested call. Each request sends the current keyword and page.
 * Results return through onIssueFollowList, which replaces the rows, or onMoreIssueFollowList,
 * which appends them, while showApiError stops loading. The fragment registers with EventBus in
 * initView and unregisters in onDestroyView.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueFollowAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.IssueListContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.IssueListPresenter
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.fragment_issue_follow.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IssueRecommendFragment : BaseFragment(), IssueListContract.View,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mIssueListPresenter: IssueListPresenter
    private lateinit var mIssueFollowAdapter: IssueFollowAdapter
    /**
     * Page index starting at 1. initData resets it to 1 and load-more increments it before
     * requesting, so it names the page last asked for.
     */
    private var page = 1
    /**
     * Empty until search sets it, so refresh, load-more and login reloads all reuse the same
     * filter.
     */
    private var keyword = ""

    override fun getLayoutId() = R.layout.fragment_issue_follow

    override fun initView(convertView: View?) {
        EventBus.getDefault().register(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Pulling to refresh reloads from page 1 and also broadcasts the message-count refresh
        // event.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
            EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)
        }
        mIssueFollowAdapter = IssueFollowAdapter(R.layout.item_issue_list, 1)
        mIssueFollowAdapter.onItemClickListener = this
        mIssueFollowAdapter.setOnLoadMoreListener(this, recyclerView)
        mIssueFollowAdapter.setLoadMoreView(CommLoadMoreView())
        mIssueFollowAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mIssueFollowAdapter
        iv_back_top.setBackTopImageVisible(recyclerView) //设置返回顶部的显示隐藏
    }

    override fun configData() {
        mIssueListPresenter = IssueListPresenter(this)
        mIssueListPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mIssueListPresenter.getData(Api.ISSUE_RECOMMEND_LIST, keyword, page)
    }

    fun search(str: String) {  //搜索
        this.keyword = str
        initData()
    }

    override fun onLoadMoreRequested() {
        // Incremented before the call, so callbacks compare the total count against the page just
        // requested.
        page++
        mIssueListPresenter.getData(Api.ISSUE_RECOMMEND_LIST, keyword, page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val intent = Intent(activity, IssueDetailActivity::class.java)
        startActivity(intent.putExtra(Constant.DATA, mIssueFollowAdapter.data[position].question_id))
        // Only rows with is_read equal to 2 are changed. They are set to 1 and redrawn locally,
        // and a message-count refresh is posted after 650 ms.
        if (mIssueFollowAdapter.data[position].is_read == 2) {
            Handler().postDelayed({ EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)}, 650)
            mIssueFollowAdapter.data[position].is_read = 1
            mIssueFollowAdapter.notifyItemChanged(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tears down what configData and initView set up: the presenter link and the EventBus
        // registration.
        mIssueListPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun onIssueFollowList(data: IssueFollowBean) {
        swipeRefreshLayout.isRefreshing = false
        mIssueFollowAdapter.setNewData(data.data)
        // For example, with count 3, page 3 ends load-more, while page 2 still allows another
        // request.
        if (data.count <= page) {
            mIssueFollowAdapter.loadMoreEnd()
        }
    }

    override fun onMoreIssueFollowList(data: IssueFollowBean) {
        mIssueFollowAdapter.loadMoreComplete()
        mIssueFollowAdapter.addData(data.data)
        if (data.count <= page) {
            mIssueFollowAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Every error ends load-more and stops the refresh spinner, whichever request failed.
        mIssueFollowAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE()
        // The list is cleared, leaving the empty view, only when a first-page request returns this
        // exact message. Later pages keep their rows.
        if (e.msg == "暂无数据" && page == 1) {
            mIssueFollowAdapter.data.clear()
            mIssueFollowAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Delivered on the main thread because it reloads the list. Only the login-success string
     * reloads and refreshes the message count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        if (event == Constant.EVENT_BUS_LOGIN_SUCCESS) {
            initData()
            EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)
        }
    }
}
