/*
 * Shows the book store home page: a banner carousel above a three-column grid of books grouped
 * under section headers, refreshed by pull-to-refresh. configData builds the presenter and
 * initData asks it for the home data, so the presenter must exist before initData or the swipe
 * refresh runs. The presenter answers through onBookStoreData, which fills the banner and the grid
 * in one step, or through showApiError. Taps route to other screens: the bookshelf (only when
 * isLogin() is true), the sort screen, a section's full list keyed by its typeId, or a book's
 * detail page keyed by goods_id.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BannerAdapter
import com.galrovex.woairead.adapter.BookStoreAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.contract.BookStoreHomeContract
import com.galrovex.woairead.entity.BannerBean
import com.galrovex.woairead.entity.BookStoreHomeSectionBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.push
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookStoreHomePresenter
import com.galrovex.woairead.ui.activity.book.BookDetailActivity
import com.galrovex.woairead.ui.activity.book.BookListActivity
import com.galrovex.woairead.ui.activity.book.BookSortActivity
import com.galrovex.woairead.ui.activity.book.MyBookshelfActivity
import com.galrovex.woairead.utils.Constant
import com.stx.xhb.xbanner.XBanner

/**
 * 书城
 */
class BookStoreFragment : BaseFragment(), View.OnClickListener, BookStoreHomeContract.View , XBanner.OnItemClickListener ,
    BaseQuickAdapter.OnItemClickListener , BaseQuickAdapter.OnItemChildClickListener{

    /**
     * Holds header rows and book rows in one list, and the click handlers below cast every entry
     * to BookStoreHomeSectionBean.
     */
    private lateinit var mAdapter:BookStoreAdapter

    private lateinit var mBookStoreHomePresenter:BookStoreHomePresenter

    override fun getLayoutId(): Int = R.layout.fragment_book_store

    override fun initView(convertView: View?) {
        requireView().findViewById<TextView>(R.id.tv_bookshelf).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_full_sort).setOnClickListener(this)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.app_color)
        // Pulling down reruns initData, which requests the whole home page again; the spinner is
        // cleared only by onBookStoreData or showApiError.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            initData()
        }
        //初始化Banner
        requireView().findViewById<XBanner>(R.id.banner).loadImage(BannerAdapter(activity!!))
        requireView().findViewById<XBanner>(R.id.banner).setOnItemClickListener(this)
        //初始化书籍（带标题）
        mAdapter = BookStoreAdapter(R.layout.item_book_grid,R.layout.item_book_store_head,arrayListOf())
        mAdapter.setOnItemClickListener(this)
        mAdapter.setOnItemChildClickListener(this)
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty,null)
        // Three items per row.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity,3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Turned off so the list scrolls with the enclosing NestedScrollView, which is the view
        // the back-to-top button watches below.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        //响应页面向上滚动
        requireView().findViewById<ImageView>(R.id.iv_back_top).setBackTopImageVisible(requireView().findViewById<NestedScrollView>(R.id.scroll_view))
    }

    override fun configData() {
        // This fragment is passed as the presenter's view, and initData uses this lateinit field,
        // so calling initData before configData throws UninitializedPropertyAccessException.
        mBookStoreHomePresenter = BookStoreHomePresenter(this)
        mBookStoreHomePresenter.setTag(this)
    }

    override fun initData() {
        //加载数据
        mBookStoreHomePresenter.getData()
    }

    override fun onClick(v: View) {
        when(v.id){
            //我的书架
            R.id.tv_bookshelf -> { if(isLogin()) push(MyBookshelfActivity::class.java)}
            //完本分类
            R.id.tv_full_sort -> push(BookSortActivity::class.java)
        }
    }

    /**
     * Banner监听位置
     */
    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {

    }

    /**
     * 书籍列表更多
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Any registered child click in a row opens the full list for that row's section, with its
        // header as the title extra and its typeId as the data extra.
        startActivity(
            Intent(activity,BookListActivity::class.java)
                .putExtra(Constant.TITLE,(mAdapter.data[position] as BookStoreHomeSectionBean).header)
                .putExtra(Constant.DATA,(mAdapter.data[position] as BookStoreHomeSectionBean).typeId)
        )
    }

    /**
     * 书籍列表点项
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Header rows are ignored; a book row opens the detail screen with the goods_id of the
        // row's item t.
        if(!(mAdapter.data[position] as BookStoreHomeSectionBean).isHeader) startActivity(Intent(activity, BookDetailActivity::class.java).putExtra(Constant.DATA,(mAdapter.data[position] as BookStoreHomeSectionBean).t.goods_id))
    }

    /**
     * Replaces the banner and the grid together and makes ll_book visible.
     */
    override fun onBookStoreData(data: List<BookStoreHomeSectionBean>,bannerData: List<BannerBean>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<LinearLayout>(R.id.ll_book).visible()
        requireView().findViewById<XBanner>(R.id.banner).setBannerData(bannerData)
        mAdapter.setNewData(data)
    }

    /**
     * Only stops the spinner and logs the error; the banner and grid keep whatever they last
     * showed.
     */
    override fun showApiError(e: ApiException) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        logE(e.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached with the view, because every callback here calls requireView(), which throws
        // once the view is gone.
        mBookStoreHomePresenter.detachView()
    }

}
