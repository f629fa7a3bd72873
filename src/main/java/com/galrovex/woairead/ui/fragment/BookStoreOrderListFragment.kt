/*
 * Lists book store orders one page at a time, with pull-to-refresh and load-more at the bottom.
 * page is the shared cursor: initData and onRefresh reset it to 1 and fetch, and
 * onLoadMoreRequested advances it and fetches the next page. The presenter replies through
 * onStoreOrder, which replaces the list, or onMoreStoreOrder, which appends to it. Both replies
 * call loadMoreEnd once data.count is no greater than page, which stops further load-more
 * requests.
 */
package com.galrovex.woairead.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookStoreOrderListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.BookStoreOrderContract
import com.galrovex.woairead.entity.BookStoreOrderBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookStoreOrderPresenter

/**
 * 书城订单列表
 */
class BookStoreOrderListFragment : BaseFragment(), BookStoreOrderContract.View,
    SwipeRefreshLayout.OnRefreshListener , BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * 分页控制
     */
    private var page = 1

    /**
     * Created in configData with this fragment as its view; initData and onLoadMoreRequested both
     * call it.
     */
    private lateinit var mStoreOrderPresenter: BookStoreOrderPresenter

    private lateinit var mAdapter: BookStoreOrderListAdapter

    override fun getLayoutId(): Int = R.layout.refresh_recycler

    override fun initView(convertView: View?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.app_color)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter = BookStoreOrderListAdapter(R.layout.item_order_book_store_list,1)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Tied to this RecyclerView so reaching the end of the list calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, requireView().findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty,null)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        //响应页面向上滚动
        requireView().findViewById<ImageView>(R.id.iv_back_top).setBackTopImageVisible(requireView().findViewById<RecyclerView>(R.id.recyclerView))

    }

    override fun configData() {
        mStoreOrderPresenter = BookStoreOrderPresenter(this)
        mStoreOrderPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mStoreOrderPresenter.getStoreOrder(page)
    }

    companion object {

        /**
         * Builds the fragment with an empty arguments Bundle.
         */
        fun getInstance(): BookStoreOrderListFragment {

            val fragment = BookStoreOrderListFragment()

            fragment.arguments = Bundle()

            return fragment
        }
    }

    /**
     * A pull-down restarts from page 1, and the reply replaces the whole list.
     */
    override fun onRefresh() {
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached with the view, because the callbacks call requireView(), which throws once the
        // view is gone.
        mStoreOrderPresenter.detachView()
    }

    /**
     * Example: with count 1 and page 1, loadMoreEnd runs at once; with count 3, load-more stays
     * open for pages 2 and 3.
     */
    override fun onStoreOrder(data: ListDataBean<BookStoreOrderBean>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        //加载完毕
        mAdapter.setNewData(data.data)
        if (data.count<=page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreStoreOrder(data: ListDataBean<BookStoreOrderBean>) {
        // Marks the pending load-more as finished before the new rows are appended.
        mAdapter.loadMoreComplete() //完成加载更多
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        // page already holds the page just fetched. Example: with count 3, this reply for page 3
        // ends load-more.
        if (data.count<=page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Any failure, whether on the first page or a later one, ends load-more so the footer
        // stops requesting more.
        mAdapter.loadMoreEnd()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        logE(e.toString(), "StoreOrderListFragment")
    }

    override fun onLoadMoreRequested() {
        // The cursor is advanced before the fetch, so onMoreStoreOrder compares count against the
        // page just requested.
        page++
        mStoreOrderPresenter.getStoreOrder(page)
    }

}
