/*
 * Shows a paged list of reading-plan answer records and lets the user open one or take the quiz
 * again. The presenter is created in configData and fetches pages by number: the first page comes
 * back through onDevelopReadingAnswerLog, which replaces the list, and later pages through
 * onMoreDevelopReadingAnswerLog, which appends. The page field tracks the last requested page, and
 * the result's count stops paging. Coming back from either child screen reloads from page 1.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DevelopReadingAnswerLogAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DevelopReadingAnswerLogContract
import com.galrovex.woairead.entity.DevelopReadingAnswerLogBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DevelopReadingAnswerLogPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_develop_reading_answer_log.*

class DevelopReadingAnswerLogActivity : BaseActivity(), View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, DevelopReadingAnswerLogContract.View, BaseQuickAdapter.OnItemClickListener {

    private lateinit var mAdapter: DevelopReadingAnswerLogAdapter
    private lateinit var mDevelopReadingAnswerLogPresenter: DevelopReadingAnswerLogPresenter
    // Last page number requested, starting at 1. initData resets it and onLoadMoreRequested raises
    // it before each request.
    private var page = 1

    override fun configView() {
        tv_title.text = "定制阅读计划"
        tv_more.text = "重新答题"

        tv_more.setOnClickListener(this)
        iv_back.setOnClickListener(this)

        tv_more.setTextColor(ContextCompat.getColor(this, R.color.app_color))
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = DevelopReadingAnswerLogAdapter(R.layout.item_develop_reading_answer_log)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty, null))
        recyclerView.adapter = mAdapter
    }

    override fun configData() {
        // initData, onLoadMoreRequested and onDestroy all use this lateinit presenter, so it must
        // exist before any of them run.
        mDevelopReadingAnswerLogPresenter = DevelopReadingAnswerLogPresenter(this)
        mDevelopReadingAnswerLogPresenter.setTag(this)
    }

    override fun initData() {
        page = 1
        mDevelopReadingAnswerLogPresenter.getBookList(page)
    }

    override fun onLoadMoreRequested() {
        //加载更多页面
        page += 1
        mDevelopReadingAnswerLogPresenter.getBookList(page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Passes the tapped record's id as a string under Constant.DATA. Request code 0 makes
        // onActivityResult reload the list when that screen returns.
        startActivityForResult(Intent(this, DevelopReadingBookListActivity::class.java).putExtra(Constant.DATA, (mAdapter.data[position] as DevelopReadingAnswerLogBean).id.toString()), 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more -> startActivityForResult(Intent(this, DevelopReadingPlanActivity::class.java), 0)
            R.id.iv_back -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mDevelopReadingAnswerLogPresenter.detachView()
    }

    override fun onDevelopReadingAnswerLog(data: ListDataBean<DevelopReadingAnswerLogBean>) {
        mAdapter.setNewData(data.data)
        // count is compared as a total page count. With count 2 and page 1, more can load. After
        // one load-more, page is 2, 2 <= 2 holds, and paging ends.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreDevelopReadingAnswerLog(data: ListDataBean<DevelopReadingAnswerLogBean>) {
        mAdapter.loadMoreComplete()
        // Appends into the adapter's own list, then redraws the whole list.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        // Ending load-more on any error stops the footer from spinning and stops further page
        // requests.
        mAdapter.loadMoreEnd()
        e.msg.toast()
        e.toString().logE("DevelopReadingAnswerLogActivity")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return reloads page 1, whatever requestCode or resultCode it brings.
        initData()
    }

    override fun getLayoutId(): Int = R.layout.activity_develop_reading_answer_log
}
