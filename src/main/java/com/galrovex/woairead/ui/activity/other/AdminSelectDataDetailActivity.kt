/*
 * Shows a paged list of per-school records for an admin query, taking the query type, school id
 * and date range from the launching intent. A presenter fetches each page and calls back
 * onDataList for page 1 or onMoreDataList for later pages. initData and onLoadMoreRequested both
 * need the presenter that configData builds. The shared page counter is moved forward before each
 * load-more request and moved back when that request fails.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.AdminSelectDataDetailAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.AdminSelectDataDetailContract
import com.galrovex.woairead.entity.AdminSelectDataDetailBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AdminSelectDataDetailPresenter
import com.galrovex.woairead.ui.activity.user.UserCentreActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_admin_select_data_detail.*

/**管理员搜索详情
 */
class AdminSelectDataDetailActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, AdminSelectDataDetailContract.View {
    // A type of 0 makes the hint show a user count; any other value shows a points total. The same
    // value is passed to both the adapter and the presenter.
    var type: Int = 0
    lateinit var mAdminSelectDataDetailPresenter: AdminSelectDataDetailPresenter
    var schoolId = 0
    // Number of the last page requested; the callbacks compare it with data.page to decide when
    // load-more ends.
    var page = 1
    lateinit var mAdapter: AdminSelectDataDetailAdapter
    var startDate = ""
    var endDate = ""
    override fun configView() {
        type = intent.getIntExtra(Constant.TYPE, 0)
        iv_back.setOnClickListener { finish() }
        tv_title.text = intent.getStringExtra(Constant.TITLE)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Pull-to-refresh goes through initData, so it restarts at page 1 and replaces the list.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        // The adapter sends child clicks and load-more requests back to this activity, and shows
        // the empty view when no rows are set.
        mAdapter = AdminSelectDataDetailAdapter(R.layout.item_admin_select_data_detail, type).apply {
            onItemChildClickListener = this@AdminSelectDataDetailActivity
            setLoadMoreView(CommLoadMoreView())
            setOnLoadMoreListener(this@AdminSelectDataDetailActivity, recyclerView)
            emptyView = LayoutInflater.from(this@AdminSelectDataDetailActivity).inflate(R.layout.item_empty, null)
        }
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun configData() {
        schoolId = intent.getIntExtra(Constant.DATA, 0)
        startDate = intent.getStringExtra(Constant.FIRST_EXTRA_DATA)
        endDate = intent.getStringExtra(Constant.SECOND_EXTRA_DATA)
        mAdminSelectDataDetailPresenter = AdminSelectDataDetailPresenter(this).apply { setTag(this@AdminSelectDataDetailActivity) }
    }

    // Casts the tapped row to School and opens the user centre with that row's uid.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        startActivity(Intent(this, UserCentreActivity::class.java)
                .putExtra(Constant.DATA, (mAdapter.data[position] as AdminSelectDataDetailBean.School).uid))
    }

    override fun initData() {
        page = 1
        mAdminSelectDataDetailPresenter.getData(type, page, schoolId, startDate, endDate)
    }

    override fun onLoadMoreRequested() {
        // Incremented before the request so the presenter asks for the next page; showApiError
        // undoes it if the request fails.
        ++page
        mAdminSelectDataDetailPresenter.getData(type, page, schoolId, startDate, endDate)
    }

    override fun getLayoutId(): Int = R.layout.activity_admin_select_data_detail


    override fun onDestroy() {
        super.onDestroy()
        mAdminSelectDataDetailPresenter.detachView()
    }

    override fun onDataList(data: AdminSelectDataDetailBean) {
        tv_hint.text = if (type == 0) {
            "用户人数：${data.count}人"
        } else {
            "积分总数：${data.count}分"
        }
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.school)
        // When data.page is not above the current page, for example 2 against page 2, load-more is
        // ended so no further pages are requested.
        if (data.page <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreDataList(data: AdminSelectDataDetailBean) {
        mAdapter.loadMoreComplete()
        // Appends rather than replacing, so earlier pages stay in the list.
        mAdapter.data.addAll(data.school)
        mAdapter.notifyDataSetChanged()
        if (data.page <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        swipeRefreshLayout.isRefreshing = false
        // Only a failed load-more (page above 1) rolls back the counter, so page 3 failing returns
        // to 2 and a retry asks for 3 again.
        if (page > 1) {
            --page
            mAdapter.loadMoreFail()
        }
        e.toString().logE("AdminSelectDataDetailActivity")
        e.msg.toast()
    }
}
