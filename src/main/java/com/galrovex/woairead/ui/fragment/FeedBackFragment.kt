/*
 * Shows a paged, pull-to-refresh list of feedback entries whose query is fixed by the type and
 * status arguments and narrowed by an optional province, city and area filter. A refresh, an
 * event-bus message or a new filter resets to page 1 and asks the presenter, which answers through
 * onFeedbackList; scrolling to the end asks for the next page, which arrives through
 * onMoreFeedbackList. Both callbacks update a header label with a count and decide from the
 * response when paging ends. configData must run before the first request, because it creates the
 * presenter and reads the arguments, and it registers with EventBus, which onDestroyView undoes.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.FeedBackAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.FeedbackListContract
import com.galrovex.woairead.entity.FeedbackBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.FeedBackListPresenter
import com.galrovex.woairead.ui.activity.other.FeedBackDetailActivity
import com.galrovex.woairead.utils.Constant.DATA
import com.galrovex.woairead.utils.Constant.EVENT_BUS_REFRESH_FEEDBACK_LIST
import com.galrovex.woairead.utils.Constant.STATUS
import com.galrovex.woairead.utils.Constant.TYPE

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedBackFragment : BaseFragment(), FeedbackListContract.View, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    private lateinit var mAdapter: FeedBackAdapter
    private lateinit var mFeedBackListPresenter: FeedBackListPresenter
    /**
     * Query type; 1 selects the unresolved wording in the header label, any other value the
     * resolved wording.
     */
    private var type = 1
    private var status = ""
    /**
     * Last page requested; the end-of-list checks compare the server's page total against it.
     */
    private var page = 1
    private var province = ""
    private var city = ""
    private var area = ""

    private lateinit var tvResolved: TextView

    companion object {
        /**
         * Arguments are read back in configData; without them type falls back to 1 and status to
         * "0".
         */
        fun getInstance(type: Int, status: String): FeedBackFragment {
            val fragment = FeedBackFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            bundle.putString(STATUS, status)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.refresh_recycler

    override fun initView(convertView: View?) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setColorSchemeResources(R.color.app_color)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { initData() }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            mAdapter = FeedBackAdapter(R.layout.item_feedback).apply {
                onItemClickListener = this@FeedBackFragment
                setLoadMoreView(CommLoadMoreView())
                // The load-more listener is bound to the same RecyclerView that the adapter is
                // later set on.
                setOnLoadMoreListener(this@FeedBackFragment, this@FeedBackFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView))
                setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))
                val headView = LayoutInflater.from(activity).inflate(R.layout.item_feedback_head, null)
                tvResolved = headView
                        .findViewById<TextView>(R.id.tv_resolved).apply { text = if (type == 1) "未解决：0条" else "已解决：0条" }
                addHeaderView(headView)
            }
            adapter = mAdapter
        }
    }

    override fun configData() {
        EventBus.getDefault().register(this)
        type = arguments?.getInt(TYPE) ?: 1
        status = arguments?.getString(STATUS) ?: "0"
        // The adapter gets status "0" instead of "1" when type is 2; requests still use the
        // unchanged status.
        mAdapter.status = if (status == "1" && type == 2) "0" else status
        mFeedBackListPresenter = FeedBackListPresenter(this).apply { setTag(this@FeedBackFragment) }
    }

    override fun initData() {
        page = 1
        mFeedBackListPresenter.getFeedbackData(type, page, status, province, city, area)
    }

    /**
     * Filter values stay in effect for every later refresh and page until replaced.
     */
    fun setFilterData(province: String, city: String, area: String) {
        this.province = province
        this.city = city
        this.area = area
        initData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Opens the detail screen with the list's status and the clicked entry's id.
        startActivity(Intent(activity, FeedBackDetailActivity::class.java).putExtra(TYPE, status).putExtra(DATA, (mAdapter.data[position] as FeedbackBean.Data).id))
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request, so a response for page 3 is checked against 3.
        page += 1
        mFeedBackListPresenter.getFeedbackData(type, page, status, province, city, area)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        mFeedBackListPresenter.detachView()
    }

    /**
     * Only the refresh message triggers a reload; other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(msg: String) {
        when (msg) {
            EVENT_BUS_REFRESH_FEEDBACK_LIST -> initData()
        }
    }

    override fun onFeedbackList(data: FeedbackBean) {
        tvResolved.text = getNumber(data)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        mAdapter.setNewData(data.data)
        // With status "0" the page total comes from count, otherwise from page; for example, with
        // page 2 and a total of 2, no further load is offered.
        if (status == "0") {
            if (data.count <= page) {
                mAdapter.loadMoreEnd()
            }
        } else {
            if (data.page <= page) {
                mAdapter.loadMoreEnd()
            }
        }
    }

    override fun onMoreFeedbackList(data: FeedbackBean) {
        tvResolved.text = getNumber(data)
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (status == "0") {
            if (data.count <= page) {
                mAdapter.loadMoreEnd()
            }
        } else {
            if (data.page <= page) {
                mAdapter.loadMoreEnd()
            }
        }
    }

    override fun showApiError(e: ApiException) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // After an error, load-more is switched off until the next refresh.
        mAdapter.loadMoreEnd()
        logE(e.toString(), "FeedBackFragment")
    }

    private fun getNumber(data: FeedbackBean): String {
        // With status "0" the label shows data.number, otherwise data.count.
        return if (type == 1)
            "未解决：" + (if (status == "0") data.number else data.count) + "条"
        else
            "已解决：" + (if (status == "0") data.number else data.count) + "条"
    }
}
