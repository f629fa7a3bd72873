/*
 * Shows a paged points ranking list with a header card for one ranked user, driven by
 * IntegralPresenter. configData reads the type from the arguments, and getData resets page to 1
 * and requests both the header ranking and the first list page. Scrolling to the end raises page
 * and requests the next one. Results return through onRankingData, onIntegralList (replaces the
 * rows) and onMoreIntegralList (appends them), and failures return through showApiError. The
 * filter fields province, city, area, school and times are shared state sent with every request,
 * so changing them and calling getData reissues both queries.
 */
package com.galrovex.woairead.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IntegralListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.IntegralContract
import com.galrovex.woairead.entity.IntegralBean
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.IntegralPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_integral_list.*

class IntegralListFragment : BaseFragment(), IntegralContract.View, View.OnClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {

    // Error path for any request: it stops the loading indicator, the pull-to-refresh spinner and
    // further paging, so a failed page request also ends load-more.
    override fun showApiError(e: ApiException) {
        hideLoading()
        mAdapter.loadMoreEnd()
        swipeRefreshLayout?.isRefreshing = false
        e.toString().logE("IntegralListFragment")

        // The server reports an empty result through this error message
        if (e.msg == "暂无数据" && page == 1) {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }

        // For the "activity" type, an empty first page swaps the list, header and sort panels for
        // ll_load_finish; onIntegralList swaps them back on a later successful load.
        if (e.msg == "暂无数据" && page == 1 && type == "activity") {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
            try {
                swipeRefreshLayout?.gone()
                ll_ranking_top?.gone()
                ll_sort?.gone()
                ll_load_finish?.visible()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    companion object {
        /**
         * Factory that stores the type under Constant.TYPE, which configData reads back.
         */
        fun getInstance(
            type: String
        ): IntegralListFragment {
            val fragment = IntegralListFragment()
            val bundle = Bundle()
            bundle.putString(Constant.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Values checked in this class are "activity" and "screen"; any other value shows the date
    // tabs.
    var type = ""
    // Empty for the today tab, "month" for the month tab; set in onClick before reloading.
    var times = ""
    // One-based page number; getData resets it and onLoadMoreRequested increments it, and it is
    // compared with the response count to stop paging.
    var page = 1
    var province = ""
    var city = ""
    var area = ""
    var school = ""

    // Zero until onRankingData stores a uid; taps on the header image are ignored while it is
    // zero.
    var topUserId = 0

    private lateinit var mAdapter: IntegralListAdapter

    private lateinit var mIntegralPresenter: IntegralPresenter

    override fun getLayoutId(): Int {
        return R.layout.fragment_integral_list
    }

    override fun initView(convertView: View?) {
        tv_date_today.setOnClickListener(this)
        tv_date_month.setOnClickListener(this)
        iv_user_img.setOnClickListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener {
            getData()
        }
        mAdapter = IntegralListAdapter(R.layout.item_integral_list, 0)
        mAdapter.onItemChildClickListener = this
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        val emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
        mAdapter.emptyView = emptyView
        // Links the scrollable header layout to the recycler view so both scroll together.
        scrollable.helper.setCurrentScrollableContainer(recyclerView)
        iv_back_top.setBackTopImageVisible(scrollable)
    }

    override fun initData() {

    }

    override fun configData() {
        // If there are no arguments, toString on the null result yields "null", which matches none
        // of the checked types.
        type = arguments?.getString(Constant.TYPE, "").toString()
        mIntegralPresenter = IntegralPresenter(this)
        mIntegralPresenter.setTag(this)

        // The "screen" type loads nothing here and waits for the four-argument getData call.
        if (type != "screen") {
            getData()
        }

        if (type == "activity" || type == "screen") {
            ll_rules.visible()
            ll_date.gone()
        } else {
            ll_rules.gone()
            ll_date.visible()
        }

        // The header container stays hidden or shown by type until onRankingData or onIntegralList
        // makes it visible.
        scrollable.setGone(type != "screen")
        ll_rules.gone()
        if (type == "activity") {
            ll_ranking_top.gone()
            ll_sort.gone()
        }
    }

    // Page must be reset before the list request so the count check in onIntegralList compares
    // against 1.
    fun getData() {
        page = 1
        mIntegralPresenter.getRanking(type, province, city, area, school, times)
        mIntegralPresenter.getIntegralList(type, page, province, city, area, school, times)
    }

    override fun onLoadMoreRequested() {
        // Page is raised before the request and is not lowered if the request fails.
        page++
        mIntegralPresenter.getIntegralList(type, page, province, city, area, school, times)
    }

    // Stores the region and school filters, then reloads from the first page.
    fun getData(province: String, city: String, area: String, school: String) {
        this.province = province
        this.city = city
        this.area = area
        this.school = school
        getData()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // The cast assumes every adapter row is an IntegralListBean.
            R.id.iv_user_head -> pushUserCenter((mAdapter.data[position] as IntegralListBean).uid)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_date_today -> {
                times = ""
                // The indicator shown here is hidden by hideLoading in the result and error
                // callbacks.
                loading()
                getData()
                tv_date_today.setTextColor(ContextCompat.getColor(activity!!, R.color.app_color))
                tv_date_month.setTextColor(ContextCompat.getColor(activity!!, R.color.font_gray))
                tv_date_today.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tv_date_month.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            R.id.tv_date_month -> {
                times = "month"
                loading()
                getData()
                tv_date_today.setTextColor(ContextCompat.getColor(activity!!, R.color.font_gray))
                tv_date_month.setTextColor(ContextCompat.getColor(activity!!, R.color.app_color))
                tv_date_today.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv_date_month.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            R.id.iv_user_img -> {
                if (topUserId != 0) {
                    pushUserCenter(topUserId)
                }
            }
        }

    }

    override fun onRankingData(data: IntegralBean) {
        hideLoading()

        scrollable?.visible()

        // Kept so a tap on iv_user_img opens this user's center.
        topUserId = data.uid
        tv_name?.text = data.nickname ?: ""

        // The three region parts are joined with no separator.
        tv_address?.text = data.province + data.city + data.area
        tv_ranking?.text = data.ranking.toString()
        tv_integral?.text = "我的积分：" + data.points

        iv_user_img?.loadCircle(activity!!, data.face, R.mipmap.ic_def_user_img)
    }

    override fun onIntegralList(data: ListDataBean<IntegralListBean>) {
        hideLoading()

        try {
            swipeRefreshLayout?.isRefreshing = false

            scrollable?.visible()
            ll_ranking_top?.visible()
            ll_sort?.visible()

            ll_load_finish?.gone()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Replaces all rows, so a refresh or date switch drops earlier pages.
        mAdapter.setNewData(data.data)
        // The count is treated as a page total: with count 1 the first load ends paging at once.
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

    override fun onMoreIntegralList(data: ListDataBean<IntegralListBean>) {
        // loadMoreComplete is called before the rows are appended; loadMoreEnd then follows only
        // when this is the last page, e.g. with count 3, the second load-more sets page to 3 and
        // ends paging.
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) mAdapter.loadMoreEnd()
    }

}
