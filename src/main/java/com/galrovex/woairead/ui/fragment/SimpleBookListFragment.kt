/*
 * Shows a paged three-column grid of books and opens a detail screen when one is tapped.
 * getInstance stores a type and a status in the arguments, and configData reads them back to
 * choose the endpoint and create the presenter, so configData must run before initData, search or
 * load-more can use the lateinit presenter. The page and keyword fields are shared by every
 * request: refresh and search reset page to 1, and load-more advances it. Results come back
 * through onBookList, which replaces the list, or onMoreBookList, which appends to it. Failures
 * come back through showApiError.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.SimpleBookListAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.SimpleBookListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.SimpleBookListPresenter
import com.galrovex.woairead.ui.activity.home.MinuteReadAloudActivity
import com.galrovex.woairead.ui.activity.home.SignInActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.refresh_recycler.*

import java.io.Serializable

class SimpleBookListFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener,
    BaseQuickAdapter.OnItemClickListener, SimpleBookListContract.View {

    companion object {
        /**
         * Type and status travel in the arguments bundle, so configData can read them again when
         * the system recreates the fragment.
         */
        fun getInstance(type: Int, status: Int): SimpleBookListFragment {
            val fragment = SimpleBookListFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.TYPE, type)
            bundle.putInt(Constant.STATUS, status)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These defaults only hold until configData overwrites them from the arguments.
     */
    private var type = 1
    private var status = 1
    private var page = 1
    private var api = ""
    /**
     * The keyword is kept after a search, so later refreshes and load-more pages are filtered by
     * the same text.
     */
    private var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.refresh_recycler
    }

    override fun initView(convertView: View?) {
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        swipeRefreshLayout.setOnRefreshListener { initData() }
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        // The adapter receives only whether status equals 1, not the status value itself.
        mAdapter = SimpleBookListAdapter(R.layout.item_book_grid, status == 1)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        setBackTopImageVisible(iv_back_top, recyclerView)
    }

    override fun configData() {
        // The `?: 1` covers a fragment created without arguments, so that case behaves like type
        // 1.
        type = arguments?.getInt(Constant.TYPE, 1) ?: 1
        status = arguments?.getInt(Constant.STATUS, 1) ?: 1
        // Type 1 selects the minute read-aloud list, and every other type value selects the
        // sign-in list.
        api = if (type == 1) Api.MINUTE_READ_ALOUD_BOOK_LIST else Api.SIGNIN_BOOK_LIST
        mSimpleBookListPresenter = SimpleBookListPresenter(this)
        mSimpleBookListPresenter.setTag(this)
    }

    private lateinit var mAdapter: SimpleBookListAdapter
    private lateinit var mSimpleBookListPresenter: SimpleBookListPresenter

    /**
     * The indicator shown by loading() is hidden again in onBookList or showApiError.
     */
    fun search(str: String) {
        page = 1
        keyword = str
        mSimpleBookListPresenter.getData(api, status, page, keyword)
        loading()
    }

    override fun initData() {
        page = 1
        mSimpleBookListPresenter.getData(api, status, page, keyword)
    }

    /**
     * The page is advanced before the request and is not rolled back if it fails, but showApiError
     * ends load-more, so no further page is requested until a refresh resets the counter.
     */
    override fun onLoadMoreRequested() {
        page++
        mSimpleBookListPresenter.getData(api, status, page, keyword)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (type == 2) {
            // The tapped list entry is cast to Serializable so it can be passed as an extra. Type
            // 2 opens the sign-in screen, and every other type opens the read-aloud screen.
            startActivity(Intent(activity, SignInActivity::class.java).putExtra(Constant.DATA, mAdapter.data[position] as Serializable))
        } else {
            startActivity(Intent(activity, MinuteReadAloudActivity::class.java).putExtra(Constant.DATA, mAdapter.data[position] as Serializable))
        }
    }

    override fun onBookList(data: ListDataBean<SimpleBookBean>) {
        hideLoading()
        swipeRefreshLayout?.isRefreshing = false
        mAdapter.setNewData(data.data)
        // The count is compared with the current page number, so it acts as a page total. With a
        // count of 3, pages 1 and 2 leave load-more open and page 3 ends it.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreBookList(data: ListDataBean<SimpleBookBean>) {
        mAdapter.loadMoreComplete()
        // Appending to the backing list and then refreshing the whole adapter keeps earlier pages
        // in place.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // Any error closes load-more, including an error on the first page.
        mAdapter.loadMoreEnd()
        swipeRefreshLayout?.isRefreshing = false
        // An empty first page comes back as an error; clear the list so the empty view shows
        if (e.msg == "\u6682\u65e0\u6570\u636e" && page == 1) {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter here stops further callbacks to this fragment once it is
        // destroyed.
        mSimpleBookListPresenter.detachView()
    }

}
