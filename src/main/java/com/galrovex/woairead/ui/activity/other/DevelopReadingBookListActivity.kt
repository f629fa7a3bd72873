/*
 * Shows a three-column, paged grid of recommended books for the answer id passed in the intent,
 * and lets the user tick books and go on to buy them. Setup runs in three steps: configView builds
 * the list and header, configData reads the answer id and creates the presenter, and initData
 * requests page 1. The presenter reports back through onDevelopReadingBookList for a fresh list,
 * onMoreDevelopReadingBookList for an appended page, and showApiError. The page counter is shared
 * by the refresh, load-more and result callbacks, and decides when paging stops.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DevelopReadingBookListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DevelopReadingBookListContract
import com.galrovex.woairead.entity.DevelopReadingBookBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.spGetUserStr
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DevelopReadingBookListPresenter
import com.galrovex.woairead.ui.activity.home.store.CommodityDetailActivity
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_develop_reading_book_list.*

class DevelopReadingBookListActivity : BaseActivity(), DevelopReadingBookListContract.View, View.OnClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mAdapter: DevelopReadingBookListAdapter
    private lateinit var mDevelopReadingBookListPresenter: DevelopReadingBookListPresenter
    private lateinit var mTvResult: TextView
    // Current page. initData resets it to 1, and each load-more request raises it by one before
    // asking for data.
    private var page = 1
    // Picks which entry of the result's info list is shown in the header. It falls back to 0 when
    // it is at or past the list's end.
    private var index = 0
    private var answerId: String = ""

    override fun configView() {
        tv_title.text = "定制阅读计划"
        iv_back.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        val context = this
        mAdapter = DevelopReadingBookListAdapter(R.layout.item_develop_reading_book_list)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Load more is triggered by scrolling this recyclerView near its end, which calls
        // onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        val headerView = LayoutInflater.from(context).inflate(R.layout.item_develop_reading_book_list_head, null)
        mTvResult = headerView.findViewById(R.id.tv_result)
        headerView.findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)
        headerView.findViewById<TextView>(R.id.tv_name).text = spGetUserStr(Constant.NICK_NAME)
        headerView.findViewById<ImageView>(R.id.iv_user_img).loadCircle(context, spGetUserStr(Constant.HEAD_IMG))
        // The header takes adapter position 0, so every data row sits one position lower in the
        // adapter.
        mAdapter.addHeaderView(headerView)
        setBackTopImageVisible(iv_back_top, recyclerView)
    }

    override fun configData() {
        // The answer id is sent with every book-list request.
        answerId = intent.getStringExtra(Constant.DATA)
        mDevelopReadingBookListPresenter = DevelopReadingBookListPresenter(this)
        mDevelopReadingBookListPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        // Used for the first load and for the header's refresh button. Both restart from page 1.
        mDevelopReadingBookListPresenter.getBookList(answerId, page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        startActivity(
            Intent(this, CommodityDetailActivity::class.java)
                .putExtra(
                    Constant.DATA, (mAdapter.data[position] as DevelopReadingBookBean.Data)
                        .goods_id
                )
                .putExtra(Constant.TYPE, 1)
        )
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        (mAdapter.data[position] as DevelopReadingBookBean.Data).select = !(mAdapter.data[position] as DevelopReadingBookBean.Data).select
        // +1 skips the header view
        mAdapter.notifyItemChanged(position + 1)
        // Shows the adapter's current count of selected books.
        tv_select_num.text = mAdapter.getSelectSize().toString()
    }

    override fun onLoadMoreRequested() {
        // After page 1 has loaded, the first load-more asks for page 2.
        page++
        mDevelopReadingBookListPresenter.getBookList(answerId, page)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_buy -> {
                val select = mAdapter.getSelect()
                // A blank selection means no book is ticked, so the user gets a prompt instead of
                // navigation.
                if (select.isBlank())
                    toast("请选择书籍")
                else {
                    // Reuses this activity's own intent with a new target class, so its existing
                    // extras, including the answer id under Constant.DATA, go along with the
                    // selection.
                    startActivity(
                        intent
                            .setClass(this, DevelopReadingBuyBookActivity::class.java)
                            .putExtra(Constant.ID, select)
                    )
                }
            }
            R.id.tv_refresh -> {
                initData()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_develop_reading_book_list

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so the presenter stops delivering results to this finished activity.
        mDevelopReadingBookListPresenter.detachView()
    }

    /**
     * 展示定制阅
     */
    override fun onDevelopReadingBookList(data: DevelopReadingBookBean) {
        // Replaces the whole list. count is compared with page as a page total: with count 3 and
        // page 3, count <= page holds and load-more ends.
        mAdapter.setNewData(data.data)
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
        if (!data.info.isNullOrEmpty()) {
            // For example, with 2 info entries and index 2, index wraps to 0.
            if (index >= data.info.size)
                index = 0
            mTvResult.text = data.info[index]
        }
    }

    /**
     * 展示定制阅更多
     */
    override fun onMoreDevelopReadingBookList(data: DevelopReadingBookBean) {
        // Ends the current load-more state before the new page is added.
        mAdapter.loadMoreComplete()
        // Appends to the adapter's list in place, then refreshes everything, so earlier selections
        // are kept.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    /**
     * 展示错误
     */
    override fun showApiError(e: ApiException) {
        // After any error, load-more stops, so scrolling makes no further automatic requests.
        mAdapter.loadMoreEnd()
        logE(e.toString(), "DevelopReadingBookListActivity")
        toast(e.msg)
    }
}
