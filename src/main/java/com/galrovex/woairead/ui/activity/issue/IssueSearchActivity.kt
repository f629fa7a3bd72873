/*
 * Runs a search over issues using the text in et_search and shows the paged results in a
 * pull-to-refresh list that loads more pages as it scrolls. A pull-to-refresh or the keyboard's
 * search action calls initData, which resets page to 1. Scrolling near the end calls
 * onLoadMoreRequested, which asks for the next page. onIssueFollowList replaces the list and
 * onMoreIssueFollowList appends to it, and both end load-more once count is no more than page.
 * mIssueListPresenter is lateinit, so configData must run before any search, refresh or load-more.
 */
package com.galrovex.woairead.ui.activity.issue

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueFollowAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.IssueListContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.extension.hideSoftKeyboard
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.IssueListPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_issue_search.*

class IssueSearchActivity : BaseActivity(), TextView.OnEditorActionListener,BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,IssueListContract.View, View.OnClickListener {

    override fun onClick(v: View?) {
        when(v?.id){

        }
    }

    override fun configView() {

        tv_add_issue.setOnClickListener(this)
        et_search.setOnEditorActionListener(this)

        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                initData()
            }
        })
        mIssueFollowAdapter = IssueFollowAdapter(R.layout.item_issue_list,1)
        mIssueFollowAdapter.onItemClickListener = this
        mIssueFollowAdapter.setOnLoadMoreListener(this,recyclerView)
        mIssueFollowAdapter.loadMoreView = CommLoadMoreView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mIssueFollowAdapter

        // Focusing the field at start lets the user type a query straight away.
        et_search.requestFocus()
    }

    private lateinit var mIssueFollowAdapter: IssueFollowAdapter

    override fun configData() {
        mIssueListPresenter = IssueListPresenter(this)
        mIssueListPresenter.tag = this
    }

    // This is the page last requested: initData sets it back to 1, and each load-more adds one.
    private var page = 1
    private lateinit var mIssueListPresenter: IssueListPresenter
    override fun initData() {
        page = 1
        // The current field text is sent as the query each time, so refreshing repeats the latest
        // search.
        mIssueListPresenter.getData(Api.ISSUE_RECOMMEND_LIST,et_search.text.toString(),page)
    }

    override fun getLayoutId(): Int  = R.layout.activity_issue_search

    override fun onLoadMoreRequested() {
        page = page + 1
        mIssueListPresenter.getData(Api.ISSUE_RECOMMEND_LIST,et_search.text.toString(),page)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action is handled here; returning false leaves every other action to
        // default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            hideSoftKeyboard()
            initData()
            return true
        }
        return false
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The position is used to index the adapter's data, and each item is cast to
        // IssueFollowBean.Data to read its question_id.
        startActivity(Intent(this,IssueDetailActivity::class.java)
                .putExtra(Constant.DATA,(mIssueFollowAdapter.data[position] as IssueFollowBean.Data).question_id))
    }

    override fun onDestroy() {
        super.onDestroy()
        mIssueListPresenter.detachView()
    }

    override fun onIssueFollowList(data: IssueFollowBean) {
        swipeRefreshLayout.isRefreshing = false
        mIssueFollowAdapter.setNewData(data.data)
        // count is compared with the page number, so with a count of 3 the list stops loading more
        // at page 3.
        if(data.count <= page){
            mIssueFollowAdapter.loadMoreEnd()
        }
    }

    override fun onMoreIssueFollowList(data: IssueFollowBean) {

        // The loading state is cleared before the new items are added.
        mIssueFollowAdapter.loadMoreComplete()
        mIssueFollowAdapter.addData(data.data)
        if(data.count <= page){
            mIssueFollowAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Any error stops further load-more.
        mIssueFollowAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE()
        e.msg.toast()
        // When the first page reports this exact message, old results are cleared so an earlier
        // search's items don't stay visible.
        if (e.msg == "暂无数据" && page == 1) {
            mIssueFollowAdapter.data.clear()
            mIssueFollowAdapter.notifyDataSetChanged()
        }
    }
}
