/*
 * Runs the gold store home screen, with a four-column category grid, an image banner and a paged
 * two-column commodity grid. configData builds the two presenters, and initData then asks one for
 * the index data and the other for the first commodity page. The presenters answer through the
 * View callbacks: onIndexData fills the categories and the banner, and onCommodityList or
 * onMoreCommodityList fills the grid. The shared page counter links load-more requests to their
 * replies. Clicks on categories, commodities, banners, search and cart open other activities with
 * a single Constant.DATA extra.
 */
package com.galrovex.woairead.ui.activity.home.store

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BannerAdapter
import com.galrovex.woairead.adapter.GoldStoreCommodityAdapter
import com.galrovex.woairead.adapter.GoldStoreIndexSortAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.CommoditySearchListContract
import com.galrovex.woairead.contract.GoldStoreIndexContract
import com.galrovex.woairead.entity.BannerBean
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.entity.GoldStoreIndexBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommoditySearchListPresenter
import com.galrovex.woairead.presenter.GoldStoreIndexPresenter
import com.galrovex.woairead.ui.activity.other.WebActivity
import com.galrovex.woairead.ui.view.ScrollableLayout
import com.galrovex.woairead.utils.Constant
import com.stx.xhb.xbanner.XBanner

/**黄金商城主页面*/
class GoldStoreActivity : BaseActivity(), GoldStoreIndexContract.View,
        CommoditySearchListContract.View, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener, XBanner.OnItemClickListener {

    private lateinit var mGoldStoreIndexPresenter: GoldStoreIndexPresenter
    private lateinit var mCommoditySearchListPresenter: CommoditySearchListPresenter
    private lateinit var mSortAdapter: GoldStoreIndexSortAdapter
    private lateinit var mCommodityAdapter: GoldStoreCommodityAdapter
    /**
     * Current commodity page, starting at 1. onLoadMoreRequested raises it, initData resets it,
     * and the end-of-list checks compare against it.
     */
    private var page = 1
    /**
     * Set only in onIndexData, and read by position in the banner click handler.
     */
    lateinit var mBannerData: List<BannerBean>

    @SuppressLint("InflateParams")
    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_color))
        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_shop_cart).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_sort).layoutManager = GridLayoutManager(this, 4)
        mSortAdapter = GoldStoreIndexSortAdapter(R.layout.item_gold_store_index_sort)
        mSortAdapter.onItemClickListener = this
        findViewById<RecyclerView>(R.id.rv_sort).adapter = mSortAdapter

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        mCommodityAdapter = GoldStoreCommodityAdapter(R.layout.item_gold_store_grid)
        mCommodityAdapter.onItemClickListener = this
        mCommodityAdapter.setLoadMoreView(CommLoadMoreView())
        mCommodityAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.recyclerView))
        // BaseQuickAdapter shows this layout in place of the grid when the commodity list is
        // empty.
        mCommodityAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mCommodityAdapter
        // Makes the commodity list the inner scroll target of the ScrollableLayout, so the header
        // and the grid scroll together.
        findViewById<ScrollableLayout>(R.id.scrollable).helper.setCurrentScrollableContainer(findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<XBanner>(R.id.banner).loadImage(BannerAdapter(this))
        findViewById<XBanner>(R.id.banner).setOnItemClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gold_store
    }

    override fun configData() {
        mGoldStoreIndexPresenter = GoldStoreIndexPresenter(this)
        mGoldStoreIndexPresenter.setTag(this)
        mCommoditySearchListPresenter = CommoditySearchListPresenter(this)
        mCommoditySearchListPresenter.setTag(this)
    }

    /**
     * Both presenters must already exist from configData. Resetting page first makes a reload
     * start again at page 1.
     */
    override fun initData() {
        page = 1
        mGoldStoreIndexPresenter.getIndexData()
        mCommoditySearchListPresenter.getData(page, 0, "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the cart only when isLogin() is true, and does nothing otherwise.
            R.id.iv_shop_cart -> if (isLogin()) startActivity(Intent(this, ShopCartActivity::class.java).putExtra(Constant.DATA, 0))
            R.id.ll_search -> startActivity(Intent(this, GoldStoreSortActivity::class.java).putExtra(Constant.DATA, 0))
        }
    }

    /**
     * The counter goes up before the request, so the reply's check compares count with the page
     * just asked for.
     */
    override fun onLoadMoreRequested() {
        page++
        mCommoditySearchListPresenter.getData(page, 0, "")
    }

    /**
     * One handler serves both grids. Any adapter other than the sort adapter is treated as the
     * commodity grid and passes goods_id.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter is GoldStoreIndexSortAdapter) {
            startActivity(Intent(this, GoldStoreSortActivity::class.java).putExtra(Constant.DATA, mSortAdapter.data[position].cateid))
        } else {
            startActivity(Intent(this, CommodityDetailActivity::class.java).putExtra(Constant.DATA, mCommodityAdapter.data[position].goods_id))
        }
    }

    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
        // The position matches mBannerData because the same slide list is given to setBannerData.
        val url = mBannerData[position].url
        if (!url.isNullOrEmpty()) {
            // Web links open in the browser page, anything else is a commodity id
            if (url!!.contains("http")) {
                startActivity(Intent(this, WebActivity::class.java).putExtra(Constant.DATA, mBannerData[position].url))
            } else {
                // Non-http strings are parsed as an Int commodity id, so "123" opens the detail
                // page for 123.
                startActivity(Intent(this, CommodityDetailActivity::class.java).putExtra(Constant.DATA, url.toInt()))
            }
        }
    }

    override fun onIndexData(data: GoldStoreIndexBean) {
        mBannerData = data.slide
        (data.cate as MutableList).add(GoldStoreIndexBean.Cate(0, "全部分类", ""))
        mSortAdapter.setNewData(data.cate)
        findViewById<XBanner>(R.id.banner).setBannerData(data.slide)
    }

    /**
     * Handles errors from both presenters. Each error logs, shows a toast and ends load-more, so
     * no more pages are requested after a failure.
     */
    override fun showApiError(e: ApiException) {
        e.toString().logE("GoldStoreActivity")
        e.msg.toast()
        mCommodityAdapter.loadMoreEnd()
    }

    override fun onCommodityList(data: ListDataBean<CommodityBean>) {
        mCommodityAdapter.setNewData(data.data)
        // Treats count as the number of pages. With count 3, the footer stays active on pages 1
        // and 2 and ends when page reaches 3. With count 0 it ends at once.
        if (data.count <= page) {
            mCommodityAdapter.loadMoreEnd()
        }
    }

    override fun onMoreCommodityList(data: ListDataBean<CommodityBean>) {
        // Clears the loading footer before new rows are added.
        mCommodityAdapter.loadMoreComplete()
        // Adds the rows to the adapter's own list, and notifyDataSetChanged then redraws the whole
        // grid.
        mCommodityAdapter.data.addAll(data.data)
        mCommodityAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mCommodityAdapter.loadMoreEnd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached after super.onDestroy.
        mGoldStoreIndexPresenter.detachView()
        mCommoditySearchListPresenter.detachView()
    }
}
