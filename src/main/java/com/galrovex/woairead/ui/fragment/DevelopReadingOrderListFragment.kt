/*
 * Shows a paged list of reading orders in a pull-to-refresh list, requesting pages from the
 * presenter and getting the results back through the contract's View callbacks. The page counter
 * is the shared state here. It goes back to 1 on the first load and on every pull-to-refresh, and
 * goes up by one before each load-more request. A replaced list arrives in onOrderList and
 * appended rows arrive in onMoreOrderList. Both stop load-more once the reported count is no
 * greater than the current page.
 */
package com.galrovex.woairead.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DevelopReadingOrderAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DevelopReadingAnswerOrderContract
import com.galrovex.woairead.entity.DevelopReadingOrderBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DevelopReadingOrderPresenter
import kotlinx.android.synthetic.main.refresh_recycler.*

class DevelopReadingOrderListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, DevelopReadingAnswerOrderContract.View {

    // Lateinit, so configData must create it before initData or a load-more runs, or Kotlin throws
    // UninitializedPropertyAccessException.
    private lateinit var mDevelopReadingOrderPresenter:DevelopReadingOrderPresenter

    private lateinit var mAdapter:DevelopReadingOrderAdapter

    // Page number sent with each list request, starting at 1.
    private var page = 1

    override fun getLayoutId() = R.layout.refresh_recycler

    override fun initView(convertView: View?) {
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = DevelopReadingOrderAdapter(R.layout.item_order_develop_reading_list)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this,recyclerView)
        // The adapter shows this view in place of rows when its data list is empty.
        mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))
        recyclerView.adapter = mAdapter;

        setBackTopImageVisible(iv_back_top,recyclerView)
    }


    override fun configData() {
        mDevelopReadingOrderPresenter = DevelopReadingOrderPresenter(this)
        mDevelopReadingOrderPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mDevelopReadingOrderPresenter.getOrderList(page)
    }

    override fun onRefresh() {
        // Pull-to-refresh reuses the first-load path, so the list restarts from page 1.
        initData()
    }

    override fun onLoadMoreRequested() {
        page++
        mDevelopReadingOrderPresenter.getOrderList(page)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached with the view, so late results are not delivered to a fragment whose views are
        // gone.
        mDevelopReadingOrderPresenter.detachView()
    }


    override fun onOrderList(data: ListDataBean<DevelopReadingOrderBean>) {
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // Count is compared as a number of pages: with count 3, reaching page 3 ends load-more,
        // while page 2 still allows another request.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreOrderList(data: ListDataBean<DevelopReadingOrderBean>) {
        mAdapter.loadMoreComplete()
        // Rows are added straight into the adapter's list, so the full notify below is what makes
        // them appear.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Any failed request, first page or later, marks load-more as finished and stops the
        // refresh spinner before the error is logged and toasted.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("DevelopReadingOrderListFragment")
        e.msg.toast()
    }

}
