/*
 * Shows one user's issues as a paged list, with swipe-to-refresh and load-more.
 * UserIssueListPresenter fetches the data, and IssueFollowAdapter shows it in a RecyclerView.
 * initData asks for page 1 and onLoadMoreRequested asks for later pages. The presenter answers
 * through onIssueList for the first page, onMoreIssueList for later pages, or showApiError. The
 * page field is shared between these requests and callbacks, which compare it with the returned
 * count to decide when to stop loading more.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueFollowAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserIssueListContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserIssueListPresenter
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueReplyDetailActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_user_issue.*

class UserIssueActivity : BaseActivity(), UserIssueListContract.View, BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mAdapter: IssueFollowAdapter
    private lateinit var mUserIssueListPresenter: UserIssueListPresenter
    private var userId: Int = 0
    private var page = 1
    // Defaults to 1 when the intent has no TYPE extra. It is sent with every request and also
    // picks the adapter mode and the detail screen.
    private var type = 1

    override fun configView() {
        type = intent.getIntExtra(Constant.TYPE, 1)

        iv_back.setOnClickListener { finish() }
        tv_title.text = intent.getStringExtra(Constant.TITLE)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        // type % 2 folds the type into two modes, so type 2 gives 0 and type 3 gives 1. Types 0
        // and 2 share a mode, just as onItemClick treats them alike.
        mAdapter = IssueFollowAdapter(R.layout.item_issue_list, type % 2)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter

    }

    override fun getLayoutId() = R.layout.activity_user_issue

    // Creates the presenter, which initData and onLoadMoreRequested use, so this must run before
    // either of them.
    override fun configData() {
        userId = intent.getIntExtra(Constant.ID, 0)
        mUserIssueListPresenter = UserIssueListPresenter(this)
        mUserIssueListPresenter.setTag(this)
    }

    // Swipe-to-refresh also runs this, and resetting page makes the next load-more ask for page 2.
    override fun initData() {
        page = 1
        mUserIssueListPresenter.getData(type, page, userId)
    }

    override fun onDestroy() {
        super.onDestroy()
        mUserIssueListPresenter.detachView()
    }

    override fun onLoadMoreRequested() {
        // Page is raised before the request and is not rolled back if the request fails.
        page ++
        mUserIssueListPresenter.getData(type, page, userId)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Types 0 and 2 list answers, the others list questions
        if (type == 0 || type == 2) {
            startActivity(Intent(this, IssueReplyDetailActivity::class.java)
                    .putExtra(Constant.DATA, (mAdapter.data[position] as IssueFollowBean.Data).question_id)
                    .putExtra(Constant.ID, (mAdapter.data[position] as IssueFollowBean.Data).answer_id))
        } else {
            startActivity(Intent(this, IssueDetailActivity::class.java)
                    .putExtra(Constant.DATA, (mAdapter.data[position] as IssueFollowBean.Data).question_id))
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view?.id == R.id.iv_user_head) {
            // Opens the user center for the author of the row whose avatar was tapped.
            pushUserCenter((mAdapter.data[position] as IssueFollowBean.Data).uid)
        }
    }

    override fun onIssueList(data: ListDataBean<IssueFollowBean.Data>) {
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // Count is treated as the total number of pages. For example, count 3 with page 3 ends
        // load-more, so no fourth request is made.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreIssueList(data: ListDataBean<IssueFollowBean.Data>) {
        mAdapter.loadMoreComplete()
        // Appends to the adapter's own list and then redraws every row.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        swipeRefreshLayout.isRefreshing = false
        e.msg.toast()
        e.toString().logE("UserIssueActivity")
        // Any error also stops load-more, so no more pages are requested automatically.
        mAdapter.loadMoreEnd()
    }
}
