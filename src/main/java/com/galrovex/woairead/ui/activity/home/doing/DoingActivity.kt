/*
 * Shows a searchable, paged list of DoingBean items, with a header row that holds publish,
 * initiated and participated shortcuts and the user's avatar. configView builds the adapter and
 * header and must run before configData, which creates the presenter and loads the avatar into the
 * header's ImageView. initData runs from pull-to-refresh and search, resets page to 1 and asks the
 * presenter for results. Replies arrive in onDoingList for a first page, in onMoreDoingList for
 * later pages, or in showApiError. The shared page counter ties requests to replies and decides
 * when loading more stops.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MyDoingListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DoingListContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.spGetUserStr
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingListPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_doing.*

class DoingActivity : BaseActivity(), View.OnClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, DoingListContract.View,
        BaseQuickAdapter.OnItemChildClickListener {


    // Built with item_doing_list as the row layout and 3 as its second argument; it holds the
    // DoingBean rows that the click handlers index into.
    private lateinit var mAdapter: MyDoingListAdapter
    private lateinit var mDoingListPresenter: DoingListPresenter
    private lateinit var mTvPublish: TextView
    private lateinit var mTvInitiate: TextView
    private lateinit var mTvParticipate: TextView
    private lateinit var mIvUserImg: ImageView
    // Page number of the latest request, starting at 1; it is compared with each reply's count to
    // end paging.
    var page = 1


    override fun configView() {
        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Pull-to-refresh reloads from the first page using the current search text.
        swipeRefreshLayout.setOnRefreshListener { initData() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyDoingListAdapter(R.layout.item_doing_list, 3)
        mAdapter.onItemChildClickListener = this
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Scrolling near the end of recyclerView triggers onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        // The header's views are looked up on the inflated header, since they are not part of
        // activity_doing.
        val headView = LayoutInflater.from(this).inflate(R.layout.item_head_doing, null)
        mTvPublish = headView.findViewById(R.id.tv_publish)
        mTvInitiate = headView.findViewById(R.id.tv_initiate)
        mTvParticipate = headView.findViewById(R.id.tv_participate)
        mIvUserImg = headView.findViewById(R.id.iv_user_img)
        mTvPublish.setOnClickListener(this)
        mTvInitiate.setOnClickListener(this)
        mTvParticipate.setOnClickListener(this)
        mIvUserImg.setOnClickListener(this)
        mAdapter.addHeaderView(headView)
        recyclerView.adapter = mAdapter
        iv_back_top.setBackTopImageVisible(recyclerView)
    }

    override fun getLayoutId(): Int = R.layout.activity_doing

    override fun configData() {
        // The presenter must exist before initData or onLoadMoreRequested call getData, and
        // onDestroy detaches it.
        mDoingListPresenter = DoingListPresenter(this);
        mDoingListPresenter.setTag(this)
        loading()
        // A stored user id of at least 0 is the test used here and in onClick for having a user
        // whose avatar and page can be shown.
        if (spGetUserInt(Constant.USER_ID) >= 0) {
            mIvUserImg.loadCircle(this, spGetUserStr(Constant.HEAD_IMG), R.mipmap.ic_def_user_img)
        }
    }


    override fun initData() {
        page = 1
        // The current text of et_search is the query, so a refresh keeps the active filter.
        mDoingListPresenter.getData(et_search.text.toString(), page)
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request; a failed load-more steps it back in
        // showApiError, so the next attempt asks for the same page.
        page++
        mDoingListPresenter.getData(et_search.text.toString(), page)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_publish -> if (isLogin()) startActivity(Intent(this, PublishDoingActivity::class.java))
            R.id.tv_initiate -> if (isLogin()) startActivity(Intent(this, MyDoingActivity::class.java).putExtra(Constant.TYPE, 0))
            R.id.tv_participate -> if (isLogin()) startActivity(Intent(this, MyDoingActivity::class.java).putExtra(Constant.TYPE, 1))
            R.id.tv_search -> {
                // The old rows are cleared at once, so stale results are not shown while the new
                // search runs.
                mAdapter.data.clear()
                mAdapter.notifyDataSetChanged()
                initData()
            }
            R.id.iv_user_img -> if (spGetUserInt(Constant.USER_ID) >= 0) pushUserCenter(spGetUserInt(Constant.USER_ID))
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        startActivity(Intent(this, DoingDetailActivity::class.java)
                .putExtra(Constant.DATA, (mAdapter.data[position] as DoingBean).activity_id))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_img -> pushUserCenter((mAdapter.data[position] as DoingBean).uid)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops a late reply from reaching this destroyed Activity.
        mDoingListPresenter.detachView()
    }

    override fun onDoingList(data: ListDataBean<DoingBean>) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        // The first page replaces all rows.
        mAdapter.setNewData(data.data)
        // count is compared with page as a page total: with count 2, page 1 leaves more to load,
        // and page 2 ends paging.
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun onMoreDoingList(data: ListDataBean<DoingBean>) {
        // Clears the loading footer before the new rows are appended.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        mAdapter.loadMoreComplete()
        swipeRefreshLayout.isRefreshing = false
        // Page 1 is never stepped below, so a failed refresh keeps page at 1.
        if (page > 1) page--
        e.toString().logE("DoingActivity")
        // The "no data" message is not shown to the user
        if (e.msg != "暂无数据") e.msg.toast()
    }
}
