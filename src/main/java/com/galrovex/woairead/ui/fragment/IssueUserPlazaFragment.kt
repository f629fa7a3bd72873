/*
 * Shows a paged, pull-to-refresh list of users for one category and lets the signed-in user follow
 * or unfollow them from each row. initView wires the adapter, paging footer and refresh gesture.
 * configData reads the category, builds the list and follow presenters and the confirmation popup,
 * and must run before initData sends the first request. List results come back through onUserList,
 * which replaces the rows, or onMoreUserList, which appends them. Follow results come back through
 * onFollowSuccess, and the shared page counter decides when paging stops.
 */
package com.galrovex.woairead.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueUserPlazaListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.IssueFollowContract
import com.galrovex.woairead.contract.IssueUserPlazaListContract
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.FollowPresenter
import com.galrovex.woairead.presenter.IssueUserPlazaListPresenter
import com.galrovex.woairead.ui.popup.UnFollowHintPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_issue_user_plaza.*

class IssueUserPlazaFragment : BaseFragment(), IssueUserPlazaListContract.View,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, IssueFollowContract.View {

    override fun initView(convertView: View?) {
        mAdapter = IssueUserPlazaListAdapter(R.layout.item_issue_user_plaza)
        mAdapter.onItemChildClickListener = this
        mAdapter.onItemClickListener = this
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Binds scrolling near the footer to onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Refreshing goes through initData, so page drops back to 1 and the next result replaces
        // the list.
        swipeRefreshLayout.setOnRefreshListener { initData() }
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun configData() {
        // Without arguments, or without the key, the category falls back to 0.
        type = arguments?.getInt(Constant.TYPE) ?: 0
        mUserPlazaListPresenter = IssueUserPlazaListPresenter(this)
        mUserPlazaListPresenter.setTag(this)
        mFollowPresenter = FollowPresenter(this)
        mFollowPresenter.setTag(this)

        // Throws if the fragment is not attached to an activity at this point.
        mUnFollowHintPopup = UnFollowHintPopup(activity!!)
        // The position passed in is the one given earlier to setContent, so the request targets
        // the row whose popup was confirmed.
        mUnFollowHintPopup.listener = { position: Int ->
            loading()
            mFollowPresenter.follow(
                (mAdapter.data[position] as IssueUserPlazaBean).uid,
                (mAdapter.data[position] as IssueUserPlazaBean).is_follow,
                position
            )
        }
    }

    override fun initData() {
        page = 1
        mUserPlazaListPresenter.getData(type, page)
    }

    // The counter is raised before the request, so the following onMoreUserList compares the new
    // page number.
    override fun onLoadMoreRequested() {
        page++
        mUserPlazaListPresenter.getData(type, page)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        activity?.let {
            // When not logged in, the tap does nothing.
            if (it.isLogin()) {
                // A row with is_follow 1 sends the request at once; any other value first asks for
                // confirmation through the popup, naming the user.
                if ((mAdapter.data[position] as IssueUserPlazaBean).is_follow == 1) {
                    loading()
                    mFollowPresenter.follow(
                        (mAdapter.data[position] as IssueUserPlazaBean).uid,
                        (mAdapter.data[position] as IssueUserPlazaBean).is_follow, position
                    )
                } else {
                    mUnFollowHintPopup.setContent(
                        (mAdapter.data[position] as IssueUserPlazaBean).nickname,
                        position
                    )
                    mUnFollowHintPopup.showPopupWindow()
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A tap anywhere else on the row opens that user's centre by uid.
        pushUserCenter(this, (mAdapter.data[position] as IssueUserPlazaBean).uid)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUserPlazaListPresenter.detachView()
    }

    // type is the follow state reported back; it is written into the row and only that row is
    // redrawn, without a change animation since initView turns those off.
    override fun onFollowSuccess(msg: String, type: Int, position: Int) {
        hideLoading()
        msg.toast()
        (mAdapter.data[position] as IssueUserPlazaBean).is_follow = type
        mAdapter.notifyItemChanged(position)
    }

    override fun onUserList(data: ListDataBean<IssueUserPlazaBean>) {
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data as MutableList<IssueUserPlazaBean>)
        // count is compared with the page just loaded: with count 3 and page 3 the footer shows
        // the end, while with page 2 further loading stays enabled.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreUserList(data: ListDataBean<IssueUserPlazaBean>) {
        mAdapter.loadMoreComplete()
        // Rows are appended to the adapter's own list, so the whole list is redrawn afterwards
        // rather than only the inserted range.
        mAdapter.data.addAll(data.data as MutableList<IssueUserPlazaBean>)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    // Serves errors from both presenters, so a failed follow request also ends paging and stops
    // the refresh spinner.
    override fun showApiError(e: ApiException) {
        hideLoading()
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("IssueUserPlazaFragment")
        e.msg.toast()
    }

    override fun getLayoutId(): Int = R.layout.fragment_issue_user_plaza

    companion object {
        /**
         * The category travels in the arguments bundle, so it survives recreation and is read back
         * in configData.
         */
        fun getInstance(type: Int): IssueUserPlazaFragment {
            val fragment = IssueUserPlazaFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: IssueUserPlazaListAdapter
    private lateinit var mUserPlazaListPresenter: IssueUserPlazaListPresenter
    private lateinit var mFollowPresenter: FollowPresenter
    private lateinit var mUnFollowHintPopup: UnFollowHintPopup
    // Current page of the list, starting at 1; shared by the request methods and the end-of-list
    // checks.
    var page = 1
    var type = 0
}
