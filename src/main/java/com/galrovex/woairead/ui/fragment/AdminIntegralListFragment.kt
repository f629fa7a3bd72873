/*
 * Shows a paged, pull-to-refresh list of integral entries for one type, optionally narrowed by
 * province, city and area. Each request passes the type, the current page and the three region
 * strings to the presenter. Results come back through onIntegralList, which replaces the list, or
 * onMoreIntegralList, which appends to it. The page counter is shared state: initData resets it to
 * 1 and each load-more request advances it. configData must run before initData, since the
 * presenter is lateinit.
 */
package com.galrovex.woairead.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IntegralListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.AdminIntegralListContract
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AdminIntegralListPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_admin_integral_list.*

class AdminIntegralListFragment : BaseFragment(), AdminIntegralListContract.View, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {

    private var type = 0
    // One-based page index; it is also compared with the response's count to decide when load-more
    // stops.
    private var page = 1
    // The region strings stay empty until setProvinceData sets them, and they are sent as they are
    // on every request.
    private var province = ""
    private var city = ""
    private var area = ""

    private lateinit var mAdminIntegralListPresenter: AdminIntegralListPresenter

    private lateinit var mAdapter: IntegralListAdapter
    override fun initView(convertView: View?) {
        // The type comes from the arguments bundle built by getInstance, and falls back to 0 when
        // none is set.
        type = arguments?.getInt(Constant.TYPE) ?: 0

        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // A pull to refresh reloads from page 1 through initData.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        mAdapter = IntegralListAdapter(R.layout.item_integral_list, type)
        mAdapter.onItemChildClickListener = this
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))

        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun getLayoutId(): Int = R.layout.fragment_admin_integral_list

    override fun configData() {
        // Without this, initData or onLoadMoreRequested would throw on the uninitialised lateinit
        // field.
        mAdminIntegralListPresenter = AdminIntegralListPresenter(this)
        mAdminIntegralListPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mAdminIntegralListPresenter.getIntegralList(type, page, province, city, area)
    }


    companion object {
        fun getInstance(type: Int): AdminIntegralListFragment {
            val fragment = AdminIntegralListFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request, so a list on page 1 asks for page 2.
        page++
        mAdminIntegralListPresenter.getIntegralList(type, page, province, city, area)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_head -> {
                // The position indexes the adapter's current data, so the uid belongs to the row
                // whose avatar was tapped.
                pushUserCenter(mAdapter.data[position].uid)
            }
        }
    }

    fun setProvinceData(province: String, city: String, area: String) {
        this.province = province
        this.city = city
        this.area = area
        // Changing the region always restarts from page 1 and replaces the list.
        initData()
    }


    override fun onIntegralList(data: ListDataBean<IntegralListBean>) {
        hideLoading()
        mAdapter.setNewData(data.data)
        swipeRefreshLayout.isRefreshing = false
        // For example, a count of 1 on page 1 ends load-more at once, and a count of 3 ends it
        // after page 3 arrives.
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun onMoreIntegralList(data: ListDataBean<IntegralListBean>) {
        mAdapter.loadMoreComplete()
        // Appends in place and redraws the whole list instead of replacing the data.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun showApiError(e: ApiException) {
        // Any error ends load-more and stops the refresh spinner, whichever request failed.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        hideLoading()
        e.toString().logE("AdminIntegralListFragment")
        e.msg.toast()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mAdminIntegralListPresenter.detachView()
    }
}
