/*
 * Shows a paged, load-on-scroll list of one user's reading entries fetched through
 * UserCenterReadPresenter. initData requests page 1 and onLoadMoreRequested requests each
 * following page. The presenter answers through onUserCenterReadList, which replaces the list, or
 * onMoreUserCenterReadList, which appends to it, and showApiError on failure. The presenter is
 * built in configData and detached in onDestroyView. Tapping a row opens UserReadListActivity for
 * that row's goods_id and uid.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.UserCenterReadAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserCenterReadContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterReadBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserCenterReadPresenter
import com.galrovex.woairead.ui.activity.user.UserReadListActivity
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_user_center_read.*

class UserCenterReadFragment : BaseFragment(), ScrollableHelper.ScrollableContainer,
        UserCenterReadContract.View,
        BaseQuickAdapter.OnItemClickListener,BaseQuickAdapter.RequestLoadMoreListener {


    companion object {
        fun getInstance(userId: Int): UserCenterReadFragment {
            val fragment = UserCenterReadFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Its data list is the source for row clicks and for appended pages.
    private lateinit var mAdapter: UserCenterReadAdapter

    private lateinit var mUserCenterReadPresenter: UserCenterReadPresenter

    var userId = 0
    // Page number of the most recent request; the end-of-list check compares it with the response
    // count.
    var page = 1


    override fun getLayoutId() = R.layout.fragment_user_center_read

    override fun getScrollableView() = recyclerView

    override fun initView(convertView: View?) {
        mAdapter = UserCenterReadAdapter(R.layout.item_user_center_read_list)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Load-more requests fire as recyclerView scrolls near the end.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        // Shown in place of rows when the data list is empty.
        mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun configData() {
        // With no arguments, or no ID key in them, userId falls back to 0.
        userId = arguments?.getInt(Constant.ID) ?: 0
        mUserCenterReadPresenter = UserCenterReadPresenter(this)
        mUserCenterReadPresenter.setTag(this)
    }

    override fun initData() {
        // Resetting page means calling initData again restarts the list from page 1.
        page = 1
        mUserCenterReadPresenter.getUserCenterReadList(page, userId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUserCenterReadPresenter.detachView()
    }

    override fun onLoadMoreRequested() {
        // page is raised before the request. After a failed request it stays raised, and
        // showApiError ends loading.
        page ++
        mUserCenterReadPresenter.getUserCenterReadList(page, userId)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // position indexes mAdapter.data, which holds both the first page and any appended pages.
        startActivity(Intent(activity, UserReadListActivity::class.java)
                .putExtra(Constant.DATA, mAdapter.data[position].goods_id)
                .putExtra(Constant.ID, mAdapter.data[position].uid)
        )
    }

    override fun onUserCenterReadList(data: ListDataBean<UserCenterReadBean>) {
        mAdapter.setNewData(data.data)
        // count is compared with the page number as a page total. For example, with count 3 the
        // list stops after page 3 because 3 <= 3.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreUserCenterReadList(data: ListDataBean<UserCenterReadBean>) {
        mAdapter.loadMoreComplete()
        // Appends directly to the adapter's list, then refreshes the whole view.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Any API error, including one on the first page, stops further load-more requests.
        mAdapter.loadMoreEnd()
        e.toString().logE("UserCenterReadFragment")
    }

}
