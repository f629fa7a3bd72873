/*
 * Shows store categories in one list and the products of the chosen category in another, filtered
 * by the text in the search box. After configView wires both adapters, configData creates the two
 * presenters and initData requests the categories. onSortData then selects the category id passed
 * in the intent and fetches page 1. Category clicks, the search button and scrolling to the end
 * all fetch with the selected category's cateid and the current search text. First-page results
 * replace the product list, and later pages are appended.
 */
package com.galrovex.woairead.ui.activity.home.store

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.GoldStoreCommodityAdapter
import com.galrovex.woairead.adapter.GoldStoreSortAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.CommoditySearchListContract
import com.galrovex.woairead.contract.GoldStoreSortContract
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.entity.GoldStoreIndexBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommoditySearchListPresenter
import com.galrovex.woairead.presenter.GoldStoreSortPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_integral_store_sort.*

class GoldStoreSortActivity : BaseActivity(), GoldStoreSortContract.View, CommoditySearchListContract.View,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    // Its selectIndex is the position whose cateid every product fetch uses.
    private lateinit var mGoldStoreSortAdapter: GoldStoreSortAdapter
    private lateinit var mCommodityAdapter: GoldStoreCommodityAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_integral_store_sort
    }

    private lateinit var mGoldStoreSortPresenter: GoldStoreSortPresenter
    private lateinit var mCommoditySearchListPresenter: CommoditySearchListPresenter
    // Last page requested: reset to 1 for a new query and raised by load-more. The result
    // callbacks compare it with count to decide when paging ends.
    private var page = 1

    override fun configView() {

        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        mGoldStoreSortAdapter = GoldStoreSortAdapter(R.layout.item_gold_store_sort)
        mGoldStoreSortAdapter.setOnItemClickListener(this)
        rv_sort.adapter = mGoldStoreSortAdapter
        rv_sort.layoutManager = LinearLayoutManager(this)

        rv_commodity.layoutManager = LinearLayoutManager(this)
        mCommodityAdapter = GoldStoreCommodityAdapter(R.layout.item_sort_commodity)
        mCommodityAdapter.setOnItemClickListener(this)
        mCommodityAdapter.setLoadMoreView(CommLoadMoreView())
        // Reaching the end of rv_commodity calls onLoadMoreRequested.
        mCommodityAdapter.setOnLoadMoreListener(this, rv_commodity)
        // Shown whenever the product list is empty, for example after showApiError clears it.
        mCommodityAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty, null))
        rv_commodity.adapter = mCommodityAdapter
    }

    override fun configData() {
        // initData calls this presenter, so it must exist before initData runs.
        mGoldStoreSortPresenter = GoldStoreSortPresenter(this)
        mGoldStoreSortPresenter.setTag(this)
        mCommoditySearchListPresenter = CommoditySearchListPresenter(this)
        mCommoditySearchListPresenter.setTag(this)
    }

    override fun initData() {
        mGoldStoreSortPresenter.getSortData()
    }

    override fun onLoadMoreRequested() {
        // Keeps the selected category but reads the search box again.
        page++
        mCommoditySearchListPresenter.getData(page, mGoldStoreSortAdapter.data[mGoldStoreSortAdapter.selectIndex].cateid, et_search.text.toString())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_search -> {
                // Before the categories arrive, data is empty and indexing it by selectIndex would
                // throw.
                if (mGoldStoreSortAdapter.data.isEmpty()) return
                page = 1
                mCommoditySearchListPresenter.getData(page, mGoldStoreSortAdapter.data[mGoldStoreSortAdapter.selectIndex].cateid, et_search.text.toString())
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter is GoldStoreSortAdapter) {
            mGoldStoreSortAdapter.selectIndex = position
            mGoldStoreSortAdapter.notifyDataSetChanged()
            page = 1
            // A category click fetches with the text in the search box, like the search button
            // and load-more.
            mCommoditySearchListPresenter.getData(page, mGoldStoreSortAdapter.data[position].cateid, et_search.text.toString())
        } else {
            // Passes goods_id under Constant.DATA, the same key this screen reads its starting
            // category id from.
            startActivity(
                Intent(
                    this,
                    CommodityDetailActivity::class.java
                ).putExtra(Constant.DATA, (mCommodityAdapter.data[position] as CommodityBean).goods_id)
            )
        }
    }

    override fun onCommodityList(data: ListDataBean<CommodityBean>) {
        mCommodityAdapter.setNewData(data.data)
        // For example, with count 2 and page 1, load-more stays on. Once page 2 arrives, 2 <= 2
        // and loadMoreEnd stops further requests.
        if (data.count <= page) {
            mCommodityAdapter.loadMoreEnd()
        }
    }

    override fun onMoreCommodityList(data: ListDataBean<CommodityBean>) {
        mCommodityAdapter.loadMoreComplete()
        // Appends to the adapter's own list and redraws the whole list.
        mCommodityAdapter.data.addAll(data.data)
        mCommodityAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mCommodityAdapter.loadMoreEnd()
        }
    }

    override fun onSortData(data: List<GoldStoreIndexBean.Cate>) {
        (data as MutableList).add(0, GoldStoreIndexBean.Cate(0, "全部分类",""))
        // The default 0 matches the inserted entry, so with no extra the leading entry is selected
        // and fetched. If no cateid matches, nothing is fetched and selectIndex is left unchanged.
        val extra = intent.getIntExtra(Constant.DATA, 0)
        for (index in 0 until data.size) {
            if (data[index].cateid == extra) {
                mGoldStoreSortAdapter.selectIndex = index
                mCommoditySearchListPresenter.getData(page, data[index].cateid, et_search.text.toString())
                break
            }
        }
        // Set after the loop, so the adapter draws with selectIndex already chosen.
        mGoldStoreSortAdapter.setNewData(data)
    }

    override fun showApiError(e: ApiException) {
        // Stops load-more on every error, whether the first page or a later one failed.
        mCommodityAdapter.loadMoreEnd()
        e.toString().logE("GoldStoreSortActivity")
        // This message is treated as an empty result: the list is cleared so the empty view shows.
        // Any other message is shown as a toast.
        if (e.msg == "暂无数据") {
            mCommodityAdapter.data.clear()
            mCommodityAdapter.notifyDataSetChanged()
        } else {
            e.msg.toast()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        mGoldStoreSortPresenter.detachView()
        mCommoditySearchListPresenter.detachView()
    }
}
