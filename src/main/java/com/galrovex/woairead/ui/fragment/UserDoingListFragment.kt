/*
 * Shows a paged, pull-to-refresh list of items for one user and type, with each page fetched
 * through UserDoingListPresenter. getInstance packs the type and user id into the arguments, and
 * initView reads them back and builds the adapter. The presenter must be created in configData
 * before initData or onLoadMoreRequested runs, because it is lateinit. The page field tracks the
 * current request. Results come back through onMyDoingList, which replaces the list, or
 * onMoreMyDoingList, which appends to it, and errors come back through showApiError.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MyDoingListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserDoingListContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserDoingListPresenter
import com.galrovex.woairead.ui.activity.home.doing.DoingDetailActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_my_doing_list.*

class UserDoingListFragment : BaseFragment(), UserDoingListContract.View, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

  override fun getLayoutId(): Int {
    return R.layout.fragment_my_doing_list
  }

  companion object {

    /**
     * Passing values through the arguments Bundle rather than constructor parameters lets the
     * system restore them when it recreates the fragment.
     */
    fun getInstance(type: Int, userId: Int): UserDoingListFragment {
      val fragment = UserDoingListFragment()
      val bundle = Bundle()
      bundle.putInt(Constant.TYPE, type)
      bundle.putInt(Constant.ID, userId)
      fragment.arguments = bundle
      return fragment
    }
  }

  private lateinit var mMyDoingListPresenter: UserDoingListPresenter
  private lateinit var mAdapter: MyDoingListAdapter
  var type: Int = 0
  var userId: Int = 0
  // Holds the last page requested: initData resets it to 1, each load-more request adds one, and a
  // failed later page steps it back.
  var page = 1
  override fun initView(convertView: View?) {
    // When arguments are missing, type and userId fall back to 0.
    type = arguments?.getInt(Constant.TYPE) ?: 0
    userId = arguments?.getInt(Constant.ID) ?: 0
    swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
    swipeRefreshLayout.setOnRefreshListener { initData() }
    // The spinner shows before the first request and is cleared by onMyDoingList or showApiError.
    swipeRefreshLayout.isRefreshing = true
    mAdapter = MyDoingListAdapter(R.layout.item_doing_list, type)
    mAdapter.isShowStatus = false
    mAdapter.setOnItemChildClickListener(this)
    mAdapter.onItemClickListener = this
    mAdapter.setLoadMoreView(CommLoadMoreView())
    mAdapter.setOnLoadMoreListener(this, recyclerView)
    mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
    recyclerView.adapter = mAdapter
    recyclerView.layoutManager = LinearLayoutManager(activity)
  }

  override fun configData() {
    mMyDoingListPresenter = UserDoingListPresenter(this);
    mMyDoingListPresenter.setTag(this)
  }


  override fun initData() {
    page = 1
    mMyDoingListPresenter.getData(type, page, userId)
  }

  override fun onLoadMoreRequested() {
    page++
    mMyDoingListPresenter.getData(type, page, userId)
  }

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    // Position indexes mAdapter.data directly, and the item's activity_id is sent under
    // Constant.DATA.
    startActivity(Intent(activity, DoingDetailActivity::class.java).putExtra(Constant.DATA, mAdapter.data[position].activity_id))
  }

  override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    when (view?.id) {
      R.id.iv_user_img -> {
        pushUserCenter(mAdapter.data[position].uid)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    mMyDoingListPresenter.detachView()
  }

  override fun onMyDoingList(data: ListDataBean<DoingBean>) {
    swipeRefreshLayout.isRefreshing = false;
    mAdapter.setNewData(data.data);
    // Count is compared with the page number as a page total: with count 3 and page 3, loadMoreEnd
    // stops further requests, while count 5 and page 1 keeps load-more active.
    if (data.count <= page)
      mAdapter.loadMoreEnd();
  }

  override fun onMoreMyDoingList(data: ListDataBean<DoingBean>) {
    // Ends the load-more loading state before the new page's rows are appended.
    mAdapter.loadMoreComplete()
    mAdapter.addData(data.data)
    if (data.count <= page)
      mAdapter.loadMoreEnd();
  }

  override fun showApiError(e: ApiException) {
    // Both loading indicators are cleared, since the failure may come from either a refresh or a
    // load-more request.
    mAdapter.loadMoreComplete()
    swipeRefreshLayout.isRefreshing = false;
    // A failed load-more steps the page back so the same page is requested again.
    if (page > 1) page--
    "${e.toString()}".logE("MyDoingListFragment")
  }
}
