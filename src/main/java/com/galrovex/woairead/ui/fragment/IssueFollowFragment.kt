/*
 * Shows a paged list of followed issues under a header row of user faces, with pull-to-refresh,
 * search and load-more. Refresh, search and the login event all go through initData, which resets
 * page to 1 and asks the presenter for the first page; load-more bumps page and asks again with
 * the same keyword. The presenter answers through onIssueFollowList, which replaces the list and
 * header faces, or onMoreIssueFollowList, which appends. configData must create the presenter
 * before either request runs, and the EventBus registration made in initView is undone in
 * onDestroyView.
 */
package com.galrovex.woairead.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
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
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.IssueListPresenter
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.ui.activity.issue.UserPlazaActivity
import com.galrovex.woairead.ui.view.ApproveListLayout
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.fragment_issue_follow.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IssueFollowFragment : BaseFragment(), IssueListContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mAdapter: IssueFollowAdapter
    private lateinit var mIssueListPresenter: IssueListPresenter
    /**
     * One-based page number, sent with every request and compared with the returned count to
     * decide when paging stops.
     */
    private var page = 1
    /**
     * Kept between requests so load-more pages use the same search filter as the first page.
     */
    private var keyword = ""
    private lateinit var approveListLayout:ApproveListLayout

    @SuppressLint("InflateParams")
    override fun initView(convertView: View?) {
        // Paired with the unregister in onDestroyView, so login events stop reaching this fragment
        // once its view is gone.
        EventBus.getDefault().register(this)
        //下拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }

        mAdapter = IssueFollowAdapter(R.layout.item_issue_list, 0)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled near its end.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setLoadMoreView(CommLoadMoreView())

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter

        //头部大V
        val userHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_issue_follow_recommend_user, null)
        userHeaderView.setOnClickListener {
            // Tapping the header opens the user plaza only when isLogin() is true; otherwise the
            // tap does nothing here.
            if (this@IssueFollowFragment.isLogin()) startActivity(Intent(activity, UserPlazaActivity::class.java))
        }
        approveListLayout = userHeaderView.findViewById(R.id.approveListLayout)
        mAdapter.addHeaderView(userHeaderView)

        //返回顶部按钮
        iv_back_top.setBackTopImageVisible(recyclerView)
    }

    override fun configData() {
        mIssueListPresenter = IssueListPresenter(this)
        mIssueListPresenter.setTag(this)
    }

    override fun initData() {
        // Resetting page here means every refresh or search starts again from the first page.
        page = 1
        mIssueListPresenter.getData(Api.ISSUE_FOLLOW_LIST, keyword, page)
    }

    override fun onLoadMoreRequested() {
        ++page
        mIssueListPresenter.getData(Api.ISSUE_FOLLOW_LIST, keyword, page)
    }

    fun search(str: String) {
        keyword = str
        initData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Opens the detail screen and passes the tapped item's question_id under Constant.DATA.
        startActivity(Intent(activity, IssueDetailActivity::class.java).putExtra(Constant.DATA, mAdapter.data[position].question_id))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_head -> pushUserCenter(mAdapter.data[position].uid)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the presenter so late responses are not delivered to views that no longer
        // exist.
        mIssueListPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The header faces are rebuilt from usersTopic on every first-page result.
     */
    override fun onIssueFollowList(data: IssueFollowBean) {
        swipeRefreshLayout.isRefreshing = false
        val faceList = ArrayList<String>()
        data.usersTopic.forEach {
            faceList.add(it.face)
        }
        approveListLayout.updateApproveList(faceList)
        // setNewData replaces the whole list, so rows from earlier pages or from an earlier
        // keyword are dropped.
        mAdapter.setNewData(data.data)
        // count is compared with page. For example, with count 3 paging continues at page 1 or 2
        // and ends once page reaches 3.
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun onMoreIssueFollowList(data: IssueFollowBean) {
        mAdapter.loadMoreComplete()
        // New rows are added to the adapter's existing list, and then the whole list is redrawn.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun showApiError(e: ApiException) {
        // Any API error ends load-more and stops the refresh spinner.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        "$e".logE()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        when (event) {
            // Only the login-success string triggers a reload. Other event strings are ignored.
            Constant.EVENT_BUS_LOGIN_SUCCESS -> initData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_issue_follow
    }
}
