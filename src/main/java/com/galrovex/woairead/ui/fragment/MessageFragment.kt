/*
 * Shows the user's messages, filtered by a horizontal row of category tabs, with pull-to-refresh,
 * paged loading, item navigation and a menu to mark all as read or clear. Tab taps, refreshes,
 * login events and clear results all go through initData, which resets to page one and asks the
 * presenter for data. The presenter answers through the MessageListContract.View callbacks, which
 * fill or extend the adapter. The page counter and the type string are shared by every load path,
 * so a tab change must set type before initData runs. configData must create the presenter before
 * any load or click can reach it, and the EventBus registration made in initView is undone in
 * onDestroyView.
 */
package com.galrovex.woairead.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MessageListAdapter
import com.galrovex.woairead.adapter.MessageSortAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.MessageListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.MessageBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MessageListPresenter
import com.galrovex.woairead.ui.activity.book.BookCommentDetailActivity
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueAllCommentActivity
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueReplyDetailActivity
import com.galrovex.woairead.ui.activity.other.FeedBackDetailActivity
import com.galrovex.woairead.ui.popup.MessageMenuPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils

import kotlinx.android.synthetic.main.fragment_message.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseFragment(), MessageListContract.View,
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        MessageMenuPopup.PopupMenuClickListener {
    /**
     * Current page, counted from 1; initData resets it to 1 and each load-more request increments
     * it first, so it always holds the page last requested.
     */
    private var page = 1
    private lateinit var mMessageListPresenter: MessageListPresenter
    private lateinit var mAdapter: MessageListAdapter
    private lateinit var mSortAdapter: MessageSortAdapter

    private lateinit var mMessageMenuPopup: MessageMenuPopup

    /**
     * Category key sent to the presenter with every page request; it is replaced by the type of
     * the tapped tab.
     */
    var type = "system"

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initView(convertView: View?) {
        EventBus.getDefault().register(this)
        // Stays 0 on releases below KITKAT, where the status bar spacer keeps its layout height.
        var statusBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //获取状态栏高度
            statusBarHeight = UiUtils.getStatusHeight(activity!!)
            view_status_bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        }
        rv_sort.layoutManager = LinearLayoutManager(activity, OrientationHelper.HORIZONTAL, false)
        mSortAdapter = MessageSortAdapter(R.layout.item_message_sort)
        //添加点击事件
        mSortAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // Type is set before initData so the reload uses the new category; for example,
                // tapping tab 2 sets type to that tab's key and requests page 1 of it.
                type = mSortAdapter.data[i].type
                mSortAdapter.selectIndex = i
                // A full rebind, so the previously selected tab loses its highlight as well.
                mSortAdapter.notifyDataSetChanged()

                initData()
            }
        }
        rv_sort.adapter = mSortAdapter

        mAdapter = MessageListAdapter(R.layout.item_message)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Load-more is tied to recyclerView, so onLoadMoreRequested fires when the list scrolls to
        // its end.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))
        recyclerView.adapter = mAdapter

        recyclerView.layoutManager = LinearLayoutManager(activity)
        setBackTopImageVisible(iv_back_top, recyclerView)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                initData()
                // Also tells other subscribers to update the unread count, since a refresh may
                // change it.
                EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)
            }
        })

        // The popup reports its clicks back through onPopupMenuClick.
        mMessageMenuPopup = MessageMenuPopup(activity!! as Activity)
        mMessageMenuPopup.setOnPopupMenuClickListener(this)
        iv_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mMessageMenuPopup.showPopupWindow(v!!)
            }

        })
    }

    override fun configData() {
        mMessageListPresenter = MessageListPresenter(this)
        mMessageListPresenter.setTag(this)
    }

    override fun initData() {
        // Loads only when the stored user id is non-negative; otherwise no request is made.
        if (spGetUserInt(Constant.USER_ID) >= 0) {
            page = 1
            mMessageListPresenter.getMessage(page, type)
        }
    }

    @SuppressLint("WrongConstant")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Marks the item read first, and the result arrives in onReadSuccess with the same
        // position so only that row is redrawn; the navigation below does not wait for it.
        mMessageListPresenter.read(mAdapter.data[position].news_id, position)

        //跳转操作
        when (mAdapter.data[position].type) {
            //关于话题类
            "record_liked", "users_activity" -> {

                startActivity(Intent(activity, DoingDetailActivity::class.java)
                        .putExtra(Constant.DATA, mAdapter.data[position].id))
            }
            "bookreview_comment_forum", "bookreview_liked", "bookreview_comment" -> {

                startActivity(Intent(activity, BookCommentDetailActivity::class.java)
                        .putExtra(Constant.DATA, mAdapter.data[position].id))
            }
            "users_feedbackok", "users_feedback" -> {
                startActivity(Intent(activity, FeedBackDetailActivity::class.java)
                        .putExtra(Constant.TYPE, "0")
                        .putExtra(Constant.DATA, mAdapter.data[position].id))
            }
            //关于提问类
            "answer_liked", "users_answer", "question_answer" -> {
                // The reply detail screen receives both the item id and its wid.
                startActivity(Intent(activity, IssueReplyDetailActivity::class.java)
                        .putExtra(Constant.DATA, mAdapter.data[position].id)
                        .putExtra(Constant.ID, mAdapter.data[position].wid))
            }
            "users_invite", "users_question" -> {
                startActivity(Intent(activity, IssueDetailActivity::class.java)
                        .putExtra(Constant.DATA, mAdapter.data[position].id))
            }
            "answer_comment" -> {
                // This screen gets the id under Constant.ID rather than Constant.DATA.
                startActivity(Intent(activity, IssueAllCommentActivity::class.java)
                        .putExtra(Constant.ID, mAdapter.data[position].id))
            }
            "dynamic_comment", "dynamic_liked", "dynamic_comment_forum" -> {
                startActivity(Intent(activity, DynamicDetailActivity::class.java)
                        .putExtra(Constant.INDEX, 0).putExtra(Constant.TYPE, 0)
                        .putExtra(Constant.DATA, mAdapter.data[position].id))
            }
        }
    }

    override fun onPopupMenuClick(v: View) {
        when (v.id) {
            //标记全部已读
            R.id.tv_read_msg -> mMessageListPresenter.read()
            //清空消息
            R.id.tv_clear_msg -> mMessageListPresenter.clear()
        }
    }

    override fun onLoadMoreRequested() {
        if (spGetUserInt(Constant.USER_ID) >= 0) {
            // The page is advanced before the request, so a result for page 3 is compared against
            // 3 in onMoreMessageList.
            page++
            mMessageListPresenter.getMessage(page, type)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mMessageListPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun onMessageList(data: ListDataBean<MessageBean>) {
        swipeRefreshLayout.isRefreshing = false
        mAdapter.setNewData(data.data)
        // Paging stops once count is not above the current page; for example, a count of 1 on page
        // 1 ends load-more at once.
        if (data.count <= page)
            mAdapter.loadMoreEnd()
    }

    override fun onMoreMessageList(data: ListDataBean<MessageBean>) {
        mAdapter.loadMoreComplete()
        // Appends to the adapter's own list and rebinds every row rather than inserting a range.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page)
            mAdapter.loadMoreEnd()
    }

    override fun onReadSuccess(data: String, position: Int) {
        // A non-negative position means one item was read; 2 is the status this fragment writes
        // for that item.
        if (position >= 0) {
            mAdapter.data[position].status = 2
            mAdapter.notifyItemChanged(position)
            EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)
        } else {
            // Any negative position empties the list shown.
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)
        }

    }

    override fun onClearSuccess(data: String) {
        // Reloads page 1 of the current type after a clear.
        initData()
        EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)

    }

    override fun showApiError(e: ApiException) {
        swipeRefreshLayout.isRefreshing = false
        // Any API error ends load-more, so no further pages are requested until the next reload.
        mAdapter.loadMoreEnd()
        logE(e.toString(), "MessageFragment")
        // Only a first-page error with exactly this message empties the list; errors on later
        // pages keep what was already loaded.
        if (e.msg == "暂无数据" && page == 1) {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * EventBus的订阅方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        // Only the login-success event is handled, and it reloads so a newly signed-in user sees
        // their messages; other strings are ignored.
        when (event) {
            Constant.EVENT_BUS_LOGIN_SUCCESS -> initData()
        }
    }
}
