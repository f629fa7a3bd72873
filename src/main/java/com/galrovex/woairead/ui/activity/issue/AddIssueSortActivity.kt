/*
 * Lets the user pick a topic for a question whose other fields arrive as JSON in the launching
 * intent, then submits them together. configData decodes that JSON into params and builds both
 * presenters; initData depends on them, shows a loader and requests the topic list, which
 * onIssueSortList puts into a three-column grid. Tapping the done text reads the adapter's checked
 * id, stores it under "topic" and sends params through AddIssuePresenter. On success it opens
 * AddIssueResultActivity with the returned data, and both presenters are detached in onDestroy.
 */
package com.galrovex.woairead.ui.activity.issue

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.AddIssueSortAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.AddIssueContract
import com.galrovex.woairead.contract.IssueSortListContract
import com.galrovex.woairead.entity.IssueSortBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AddIssuePresenter
import com.galrovex.woairead.presenter.IssueSortListPresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert

class AddIssueSortActivity : BaseActivity(), IssueSortListContract.View, View.OnClickListener, AddIssueContract.View {
    private lateinit var mIssueSortListPresenter: IssueSortListPresenter
    private lateinit var mAddIssueSortAdapter: AddIssueSortAdapter
    private lateinit var mAddIssuePresenter: AddIssuePresenter
    /**
     * Form fields from the previous screen, sent as they are except for the "topic" entry that
     * onClick adds before each submit.
     */
    private lateinit var params: MutableMap<String, String>
    override fun getLayoutId(): Int {
        return R.layout.activity_add_issue_sort
    }

    override fun configView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "提问"
        findViewById<TextView>(R.id.tv_more).text = "完成"
        mAddIssueSortAdapter = AddIssueSortAdapter(R.layout.item_add_issue_sort)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAddIssueSortAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
    }

    override fun configData() {
        // Must run before any tap on the done text, because onClick writes into this map.
        params = Convert.fromJson(intent.getStringExtra(Constant.DATA), MutableMap::class.java) as MutableMap<String, String>
        mIssueSortListPresenter = IssueSortListPresenter(this)
        mIssueSortListPresenter.setTag(this)
        mAddIssuePresenter = AddIssuePresenter(this)
        mAddIssuePresenter.setTag(this)
    }

    override fun initData() {
        loading()
        mIssueSortListPresenter.getData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_more -> {
                val id = mAddIssueSortAdapter.getCheckId()
                // isNullOrEmpty covers both no selection (null) and an empty id, and in either
                // case only a toast is shown and no request is made.
                if (!id.isNullOrEmpty()) {
                    loading()
                    params["topic"] = id
                    mAddIssuePresenter.add(params)
                } else {
                    "请选择话题".toast()
                }
            }
        }
    }

    /**
     * The server's data string is handed on unchanged as the result screen's extra; this activity
     * is not finished, so back returns here.
     */
    override fun onAddIssueSuccess(data: String, msg: String) {
        hideLoading()
        msg.toast()
        startActivity(Intent(this, AddIssueResultActivity::class.java).putExtra(Constant.DATA, data))
    }

    override fun onIssueSortList(data: MutableList<IssueSortBean>) {
        hideLoading()
        mAddIssueSortAdapter.setNewData(data)
    }

    /**
     * Failures from both presenters land here, so this one hideLoading closes the loader whether
     * it was opened by initData or by the submit.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("AddIssueSortActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mIssueSortListPresenter.detachView()
        mAddIssuePresenter.detachView()
    }
}
