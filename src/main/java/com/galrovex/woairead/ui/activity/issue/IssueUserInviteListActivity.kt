/*
 * Shows a searchable, paginated list of users who can be invited to a question, and sends an
 * invite when a row's invite control is tapped. The list presenter's results come back through
 * onUserList, which replaces the rows, and onMoreUserList, which appends them. The invite
 * presenter's result comes back through onInviteSuccess. Refresh, search and load-more all share
 * questionId, the page counter and the adapter's data list. The presenters are lateinit, so
 * configData must run before any request is made.
 */
package com.galrovex.woairead.ui.activity.issue

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueUserInviteListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.IssueUserInviteContract
import com.galrovex.woairead.contract.IssueUserInviteListContract
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.IssueUserInviteListPresenter
import com.galrovex.woairead.presenter.IssueUserInvitePresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.TextChangeListener
import kotlinx.android.synthetic.main.activity_issue_user_invite_list.*

/***
 * 用户邀请列表
 */
class IssueUserInviteListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener,
        IssueUserInviteListContract.View,
        IssueUserInviteContract.View,
        BaseQuickAdapter.RequestLoadMoreListener,
        TextChangeListener.TextChange{


    // Holds the rows, and its data list is indexed by position in every click and invite callback,
    // so it must stay in step with what is displayed.
    private lateinit var mAdapter : IssueUserInviteListAdapter

    private lateinit var mIssueUserInviteListPresenter : IssueUserInviteListPresenter

    private lateinit var mIssueUserInvitePresenter : IssueUserInvitePresenter

    //  问题id
    var questionId = ""
    //  当前第几页数据
    var page = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_issue_user_invite_list
    }

    override fun configView() {
        // 返回键
        iv_back.setOnClickListener {
            finish()
        }
        /***
         *  搜索框
         */
        et_name.addTextChangedListener(
                TextChangeListener(
                        et_name,
                        this
                ))
        /***
         *  设置下拉框
         */
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Pull-to-refresh goes through initData, so it restarts from page 1 with the current
        // search text.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        /***
         *  设置适配器
         */
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        mAdapter = IssueUserInviteListAdapter( R.layout.item_issue_user_invite)
        mAdapter.onItemChildClickListener = this
        mAdapter.setOnLoadMoreListener(this,recyclerView)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty,null)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = mAdapter
    }

    override fun configData() {

        // The question id read here is sent with every list and invite request.
        questionId = intent.getStringExtra(Constant.DATA)

        mIssueUserInviteListPresenter = IssueUserInviteListPresenter(this)
        mIssueUserInviteListPresenter.setTag(this)
        mIssueUserInvitePresenter = IssueUserInvitePresenter(this)
        mIssueUserInvitePresenter.setTag(this)

        // This loading indicator is dismissed by onUserList or showApiError.
        loading()
    }

    /***
     *  初始化数据
     */
    override fun initData() {

        // Resetting the page counter first means a refresh or a new search always asks for the
        // first page.
        page = 1
        mIssueUserInviteListPresenter.getData(questionId,et_name.text.toString(),page)

    }
    /***
     *  加载更多回调
     */
    override fun onLoadMoreRequested() {

        // The counter is advanced before the request, so after page 1 the next call asks for page
        // 2.
        page++
        mIssueUserInviteListPresenter.getData(questionId,et_name.text.toString(),page)

    }



    /***
     *  输入框文本监听变化
     */
    override fun onTextChange(view: View, s: String) {

        // Each text change starts a new first-page search with the full current text.
        initData()
    }

    /***
     *  item里面控件点击事件
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when(view?.id){
            //  头像
            R.id.iv_head -> {
                // The avatar opens the profile of that row's user.
                pushUserCenter(mAdapter.data[position].uid)
            }
            //  邀请
            R.id.tv_invite -> {
                //  判断是否已经邀请过了
                if(mAdapter.data[position].is_invite == 1) {
                    // Only rows whose is_invite is 1 send a request. The position is passed along
                    // so onInviteSuccess can update that exact row.
                    loading()
                    mIssueUserInvitePresenter.invite(questionId, mAdapter.data[position].uid ,position)
                }
            }
        }
    }

    /***
     *   获取用户列表成功
     */
    override fun onUserList(data: ListDataBean<IssueUserPlazaBean>) {
        hideLoading()
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // Here count is compared with the page number, so it acts as a page total. With count 3,
        // reaching page 3 stops further load-more requests.
        if(data.count <= page){
            mAdapter.loadMoreEnd()
        }

    }

    /***
     *  加载更多列表成功
     */
    override fun onMoreUserList(data: ListDataBean<IssueUserPlazaBean>) {

        mAdapter.loadMoreComplete()
        // New rows are added to the existing list, and the whole list is redrawn.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if(data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    /***
     *   邀请成功回调
     */
    override fun onInviteSuccess(data: String, position: Int) {
        data.toast()
        hideLoading()
        // Setting the value to 2 means later taps on this row's invite control fail the is_invite
        // == 1 check and send nothing.
        mAdapter.data[position].is_invite = 2
        mAdapter.notifyItemChanged(position)
    }

    /***
     *  请求失败
     */
    override fun showApiError(e: ApiException) {

        hideLoading()
        // Every API error ends load-more, including a failed invite, so paging stops until a
        // refresh.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout.isRefreshing = false
        e.toString().logE("IssueUserInviteListActivity")
        e.msg.toast()
    }

    /***
     *  界面退出调用
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached here, after the view is destroyed.
        mIssueUserInvitePresenter.detachView()
        mIssueUserInviteListPresenter.detachView()
    }
}
