/*
 * Shows the user's store orders as a paged vertical list with pull-to-refresh and load-more.
 * configData creates the presenter, initData and onRefresh request page 1, and onLoadMoreRequested
 * requests the next page. First-page results replace the list and also hand the response's tips
 * text to the host screen, while later pages are appended. The host must be an OrderListActivity,
 * because onStoreOrder casts the activity to that type.
 */
package com.galrovex.woairead.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.StoreOrderListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.StoreOrderContract
import com.galrovex.woairead.entity.StoreOrderBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.StoreOrderPresenter
import com.galrovex.woairead.ui.activity.user.OrderListActivity
import kotlinx.android.synthetic.main.refresh_recycler.*

class StoreOrderListFragment : BaseFragment(), StoreOrderContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        fun getInstance(): StoreOrderListFragment {
            val fragment = StoreOrderListFragment()
            // The fragment gets an empty arguments bundle, so nothing is configured per instance.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.refresh_recycler
    }

    override fun initView(convertView: View?) {
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = StoreOrderListAdapter(R.layout.item_order_store_list)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        setBackTopImageVisible(iv_back_top, recyclerView)
    }

    override fun configData() {
        mStoreOrderPresenter = StoreOrderPresenter(this)
        mStoreOrderPresenter.setTag(this)
    }


    private var page = 1
    private lateinit var mAdapter: StoreOrderListAdapter
    private lateinit var mStoreOrderPresenter: StoreOrderPresenter

    // Both refresh and the initial load restart from page 1.
    override fun initData() {
        page = 1
        mStoreOrderPresenter.getStoreOrder(page)
    }

    override fun onRefresh() {
        initData()
    }

    // The page is incremented before the request, and a failed request leaves it incremented.
    override fun onLoadMoreRequested() {
        page++
        mStoreOrderPresenter.getStoreOrder(page)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is detached when the view is torn down rather than in onDestroy, so
        // callbacks stop while the view is gone.
        mStoreOrderPresenter.detachView()
    }

    override fun onStoreOrder(data: StoreOrderBean) {
        (activity as OrderListActivity).setHint(data.tips)
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // The count works as a page total. For example, a count of 2 on page 2 ends load-more,
        // while a count of 2 on page 1 leaves it open.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreStoreOrder(data: StoreOrderBean) {
        mAdapter.loadMoreComplete()
        // Appending to the existing data and refreshing the adapter keeps earlier pages in the
        // list.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // An error closes load-more and stops the refresh spinner. The list keeps whatever it
        // already shows, and the error is only logged.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("StoreOrderListFragment")
    }


}
