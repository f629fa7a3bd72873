/*
 * Shows a paged, searchable list of hot issues in a swipe-to-refresh RecyclerView. A refresh or a
 * search sets the page back to 1 and asks the presenter for the hot-list endpoint, and scrolling
 * to the end moves to the next page. The presenter answers through onIssueFollowList for a first
 * page, onMoreIssueFollowList for added pages, or showApiError. The shared page counter decides
 * when loading more stops. configData must run before initData, because the presenter is created
 * there.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueHotAdapter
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

/*
 * 热议
 */
class IssueHotFragment : BaseFragment(),IssueListContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mIssueHotAdapter: IssueHotAdapter
    // Page numbers start at 1. The same value is sent with each request and checked against the
    // count in every response.
    private var page = 1
    private lateinit var mIssueListPresenter :IssueListPresenter
    // Starts empty until search sets it, then stays in use for later refreshes and load-more
    // requests.
    private var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_issue_follow
    }

    override fun initView(convertView: View?) {
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener { initData() }

        mIssueHotAdapter = IssueHotAdapter(R.layout.item_issue_hot_list)
        mIssueHotAdapter.onItemClickListener = this
        mIssueHotAdapter.setOnLoadMoreListener(this,recyclerView)
        mIssueHotAdapter.setLoadMoreView(CommLoadMoreView())
        mIssueHotAdapter.emptyView=LayoutInflater.from(activity)
            .inflate(R.layout.item_empty, null)

        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = mIssueHotAdapter

        setBackTopImageVisible(iv_back_top, recyclerView)
    }

    override fun configData() {
        mIssueListPresenter= IssueListPresenter(this)
        mIssueListPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mIssueListPresenter.getData(Api.ISSUE_HOT_LIST,keyword,page)
    }

    // Keeps the keyword so refreshes and later pages use it too, then reloads from page 1.
    fun search(str: String){
        keyword = str
        initData()
    }

    /**
     * 加载更多
     */
    override fun onLoadMoreRequested() {
        // The counter goes up before the request, so after the first page the next call asks for
        // page 2.
        page++
        mIssueListPresenter.getData(Api.ISSUE_HOT_LIST,keyword,page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The position indexes the adapter's data list, and that item's question_id is passed
        // under Constant.DATA.
        startActivity(
            Intent(activity, IssueDetailActivity::class.java).putExtra(
                Constant.DATA,
                mIssueHotAdapter.data[position].question_id
        ))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mIssueListPresenter.detachView()
    }

    override fun onIssueFollowList(data: IssueFollowBean) {
        swipeRefreshLayout.isRefreshing = false
        mIssueHotAdapter.setNewData(data.data)
        // count is treated as the total number of pages. With a count of 3, loading more ends once
        // page reaches 3.
        if (data.count <= page) {
            mIssueHotAdapter.loadMoreEnd()
        }
    }

    override fun onMoreIssueFollowList(data: IssueFollowBean) {
        mIssueHotAdapter.loadMoreComplete()
        mIssueHotAdapter.addData(data.data)
        if (data.count <= page) {
            mIssueHotAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Any error ends load-more until new data is set.
        mIssueHotAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        logE(e.toString(),"IssueHotFragment")
        // The list is cleared only when the first page reports no data. A no-data message on a
        // later page keeps the items already loaded.
        if(e.msg=="暂无数据"&&page==1){
            mIssueHotAdapter.data.clear()
            mIssueHotAdapter.notifyDataSetChanged()
        }
    }
}
