/*
 * Shows the user's medals in a three-column grid. configView builds the adapter, configData
 * creates the presenter, initData asks for the medal data, and onMedalData hands the points and
 * list to the adapter. initData needs the presenter created in configData, so that order is
 * required.
 */
package com.galrovex.woairead.ui.activity.user

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager

import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MyMedalAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.MyMedalContract
import com.galrovex.woairead.entity.MedalBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MyMedalPresenter

import kotlinx.android.synthetic.main.activity_my_medal.*

class MyMedalActivity : BaseActivity(), MyMedalContract.View {

    private lateinit var mMyMedalPresenter: MyMedalPresenter
    private lateinit var mAdapter: MyMedalAdapter

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ECA344"))
        iv_back.setOnClickListener({ finish() })

        mAdapter = MyMedalAdapter(R.layout.item_my_medal)
        // Three medals per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = mAdapter
    }

    override fun configData() {
        // Must exist before initData calls getMedalData.
        mMyMedalPresenter = MyMedalPresenter(this)
        mMyMedalPresenter.setTag(this)
    }

    override fun initData() {
        mMyMedalPresenter.getMedalData()
    }

    override fun getLayoutId(): Int = R.layout.activity_my_medal

    override fun onDestroy() {
        super.onDestroy()
        mMyMedalPresenter.detachView()
    }

    override fun showApiError(e: ApiException) {
        // Shows the error message to the user and logs the full exception.
        e.msg.toast()
        e.toString().logE("MyMedalActivity")
    }

    override fun onMedalData(data: MedalBean) {
        // Set before setNewData so rows bound from the new list see the current points.
        mAdapter.points = data.points
        mAdapter.setNewData(data.list)
    }
}
