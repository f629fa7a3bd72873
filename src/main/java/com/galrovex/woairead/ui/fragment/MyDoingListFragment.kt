/*
 * Shows a paged, pull-to-refresh list of DoingBean entries for the type and user id passed in
 * through getInstance's arguments. MyDoingListPresenter fetches each page and answers through
 * onMyDoingList for a fresh first page, onMoreMyDoingList for appended pages, or showApiError for
 * failures. The mutable page counter is shared across these paths: initData resets it to 1,
 * load-more increments it, and the error path steps it back. The presenter is created in
 * configData and detached in onDestroyView.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MyDoingListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.MyDoingListContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MyDoingListPresenter
import com.galrovex.woairead.ui.activity.home.doing.DoingDetailActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_my_doing_list.*

class MyDoingListFragment : BaseFragment(), MyDoingListContract.View,
    BaseQuickAdapter.RequestLoadMoreListener,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mAdapter: MyDoingListAdapter
    private lateinit var mMyDoingListPresenter: MyDoingListPresenter
    var type = 0
    var userId = 0
    // Current page number, starting at 1. It is also compared against the response's count to
    // decide when loading more should stop.
    var page = 1

    override fun initView(convertView: View?) {
        // Missing arguments fall back to 0 for both type and userId.
        type = arguments?.getInt(Constant.TYPE) ?: 0
        userId = arguments?.getInt(Constant.ID) ?: 0
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Pulling to refresh reloads from page 1 through initData.
        swipeRefreshLayout.setOnRefreshListener { initData() }
        swipeRefreshLayout.isRefreshing = true

        mAdapter = MyDoingListAdapter(R.layout.item_doing_list, type)
        mAdapter.onItemChildClickListener = this
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Scrolling near the end of recyclerView triggers onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView =
            LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        iv_back_top.setBackTopImageVisible(recyclerView)
    }

    override fun configData() {
        mMyDoingListPresenter = MyDoingListPresenter(this)
        mMyDoingListPresenter.setTag(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_doing_list
    }

    override fun initData() {
        // Resetting here means a refresh always restarts from the first page, even after several
        // load-more calls.
        page = 1
        mMyDoingListPresenter.getData(type, page, userId)
    }

    override fun onLoadMoreRequested() {
        // The counter is incremented before the request, so the presenter receives the new page
        // number.
        page++
        mMyDoingListPresenter.getData(type, page, userId)
    }

    // The position indexes mAdapter.data directly, and that item's activity_id is passed to the
    // detail screen.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        startActivity(
            Intent(
                activity,
                DoingDetailActivity::class.java
            ).putExtra(
                Constant.DATA,
                mAdapter.data[position].activity_id
            )
        )
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Only taps on the user image are handled; it opens that item's user center by uid.
        when (view?.id) {
            R.id.iv_user_img -> {
                pushUserCenter(mAdapter.data[position].uid)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching here ensures late responses do not touch views that have already been
        // destroyed.
        mMyDoingListPresenter.detachView()
    }

    companion object {
        /**
         * Stores type and userId in the arguments Bundle so initView can read them back.
         */
        fun getInstance(type: Int, userId: Int): MyDoingListFragment {
            val f = MyDoingListFragment()
            val args = Bundle()
            args.putInt(Constant.TYPE, type)
            args.putInt(Constant.ID, userId)
            f.arguments = args
            return f
        }
    }

    override fun onMyDoingList(data: ListDataBean<DoingBean>) {
        swipeRefreshLayout.isRefreshing = false
        // Replaces any existing rows with the first page.
        mAdapter.setNewData(data.data)
        // For example, with count 3 on page 3, 3 <= 3 holds and load-more is ended, so no further
        // pages are requested.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreMyDoingList(data: ListDataBean<DoingBean>) {
        // Clears the load-more spinner before the new rows are appended.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }


    override fun showApiError(e: ApiException) {
        // Both loading indicators are reset, because the failed request may have been either a
        // refresh or a load-more.
        mAdapter.loadMoreComplete()
        swipeRefreshLayout.isRefreshing = false
        // A failed load-more steps the page back so the same page is requested again.
        if (page > 1) page--
        e.toString().logE("MyDoingListFragment")
    }
}
