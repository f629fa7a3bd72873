/*
 * Shows the user's collected issues in a refreshable, paged list. configView wires up the views
 * and adapter, and configData creates the presenter. initData, which pull-to-refresh also runs,
 * requests page 1, and scrolling to the end raises page and requests the next one. The presenter
 * reports back through onCollectList, which replaces the list, through onMoreCollectList, which
 * appends to it, or through showApiError. Both success callbacks compare the returned count with
 * page to decide when to stop offering more, and taps open an issue's detail or, on the avatar,
 * the author's user center.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueFollowAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.MyCollectContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MyCollectPresenter
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : BaseActivity(), MyCollectContract.View,
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mAdapter: IssueFollowAdapter
    private lateinit var mMyCollectPresenter: MyCollectPresenter

    // Current page number, starting at 1, which initData resets and onLoadMoreRequested advances
    // before each request.
    private var page = 1

    /**
     * 获取 layout
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_my_collect
    }

    override fun configView() {

        //返回
        iv_back.setOnClickListener { finish() }
        //标题
        tv_title.text = "我的收藏"

        swipeRefreshLayout.isRefreshing = false
        // Pulling down restarts paging from page 1 through initData.
        swipeRefreshLayout.setOnRefreshListener { initData() }//刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)

        /**skip the change animation*/
        val itemAnimator = recyclerView.itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = LinearLayoutManager(this)

        mAdapter = IssueFollowAdapter(R.layout.item_issue_list, 0)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        //自定义的加载更多View
        mAdapter.setLoadMoreView(CommLoadMoreView())
        //设置加载监听
        mAdapter.setOnLoadMoreListener(this, recyclerView)

        //设置空数据布局
        val emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        mAdapter.setEmptyView(emptyView)
        recyclerView.adapter = mAdapter
        /**
         * 设置返回顶部
         */
        iv_back_top.setBackTopImageVisible(recyclerView)
    }

    override fun configData() {
        mMyCollectPresenter = MyCollectPresenter(this)
        mMyCollectPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mMyCollectPresenter.getCollectData(page)
    }

    /**
     * 加载更多 Listener
     */
    override fun onLoadMoreRequested() {
        // page is raised before the request is sent, so the success callbacks compare count
        // against the page just requested.
        page++
        mMyCollectPresenter.getCollectData(page)
    }

    /**
     * 跳转到问题详情
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // position indexes mAdapter.data directly, and the issue's question_id is passed under
        // Constant.DATA.
        startActivity(Intent(this, IssueDetailActivity::class.java)
                .putExtra(Constant.DATA, mAdapter.data[position].question_id))
    }

    /**
     * 跳转到用户信息
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_head -> {
                //用户个人信息
                pushUserCenter(mAdapter.data[position].uid)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mMyCollectPresenter.detachView()
    }

    /**
     * 请求成功
     */
    override fun onCollectList(data: ListDataBean<IssueFollowBean.Data>) {
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // Ends paging once count does not exceed page; with count 3, page 1 leaves load-more
        // active, while page 3 shows the end view.
        if (data.count <= page)
            mAdapter.loadMoreEnd()
    }

    /**
     * 请求成功
     */
    override fun onMoreCollectList(data: ListDataBean<IssueFollowBean.Data>) {
        mAdapter.loadMoreComplete()
        // Appends to the adapter's own list and then redraws the whole list, rather than replacing
        // the data as onCollectList does.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()

        if (data.count <= page)
            mAdapter.loadMoreEnd()
    }

    /**
     * 请求失败
     */
    override fun showApiError(e: ApiException) {
        swipeRefreshLayout.isRefreshing = false
        // Any error, whether from a refresh or a load-more, stops the refresh spinner and also
        // switches load-more to its end state.
        mAdapter.loadMoreEnd()
        //异常
        e.toString().logE("MyCollectActivity")
        e.msg.toast()
    }

}
