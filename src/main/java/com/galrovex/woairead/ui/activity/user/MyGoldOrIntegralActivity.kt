/*
 * Shows the user's gold-coin balance or points balance with a paged history list, choosing the
 * mode from the Constant.TYPE intent extra, where 1 means gold and anything else means points.
 * configView sets the labels and the list, configData picks the API and creates the presenter, and
 * initData asks the presenter for type data. configData reads type from configView and initData
 * needs the presenter, so these must run in that order. onGoldType stores the type map in the
 * adapter and loads page 1, while onLoadMoreRequested raises page and asks for the next one.
 * Results either replace or append to the adapter data, and paging stops once the returned count
 * is no greater than page.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MyGoldListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.MyGoldOrIntegralContract
import com.galrovex.woairead.entity.MyGoldBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.spGetUserStr
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.MyGoldOrIntegralPresenter
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.DataUtils
import com.galrovex.woairead.utils.UiUtils

import kotlinx.android.synthetic.main.activity_my_gold_or_integral.*

class MyGoldOrIntegralActivity : BaseActivity(), View.OnClickListener, MyGoldOrIntegralContract.View,
        BaseQuickAdapter.RequestLoadMoreListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_gold_or_integral
    }

    override fun initData() {
        //获取类型数据
        mMyGoldOrIntegralPresenter.getType()
    }

    // Created in configData; initData, load-more and onDestroy all use it, so touching it before
    // configData has run throws.
    private lateinit var mMyGoldOrIntegralPresenter: MyGoldOrIntegralPresenter

    // Built in configView and later filled by both the first-page callback and the load-more
    // callback.
    private lateinit var mAdapter: MyGoldListAdapter

    override fun configView() {
        // A missing extra defaults to 1, the gold mode; every check below tests type==1, so any
        // other value gets the points texts.
        type = intent.getIntExtra(Constant.TYPE, 1)

        //状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.setStatusBarColor(this, 0xff000000.toInt())
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UiUtils.getStatusHeight(this))
        }


        iv_back.setOnClickListener(this)
        tv_integral_hint.setOnClickListener(this)

        tv_title.text = if (type==1){"我的金币"}else{"我的积分"}
        tv_balance.text = if (type==1){"金币余额"}else{"积分余额"}
        tv_type.text = if (type==1){"金币"}else{"积分"}
        // The link to the points-earning page only shows in points mode.
        tv_integral_hint.visibility = if (type==1){View.GONE}else{View.VISIBLE}

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyGoldListAdapter(R.layout.item_my_gold_list)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Reaching the end of recyclerView calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        // Inflated with no parent; the adapter shows it while the list has no rows.
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        // Tells scrollable which inner view scrolls, so its scrolling follows recyclerView.
        scrollable.helper.setCurrentScrollableContainer(recyclerView)

        iv_back_top.setBackTopImageVisible(scrollable)
    }

    private var type: Int = 1
    // Set in configData from type.
    private var api: String = ""
    // Page number sent to the presenter, starting at 1.
    private var page = 1

    override fun configData() {
        loading()
        // Depends on type, so configView must already have read the intent extra.
        api = if (type==1){Api.MY_GOLD}else{Api.MY_INTEGRAL}
        mMyGoldOrIntegralPresenter = MyGoldOrIntegralPresenter(this)
        mMyGoldOrIntegralPresenter.setTag(this)
        //显示头像
        ic_user_img.setBorderColorResource(R.color.white)
        // Loads the avatar from the stored HEAD_IMG user value, with the default image as
        // fallback.
        ic_user_img.loadCircle(this,spGetUserStr(Constant.HEAD_IMG), R.mipmap.ic_def_user_img)
    }

    override fun onLoadMoreRequested() {
        // Raised before the request so the presenter gets the next page, e.g. 2 right after the
        // first page loaded.
        page ++
        mMyGoldOrIntegralPresenter.getGoldOrIntegral(api,page)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_back ->{
                finish()
            }
            R.id.tv_integral_hint ->{
                // Opens TextActivity with the GET_INTEGRAL_WAY API value as its data and a fixed
                // title.
                startActivity(Intent(this, TextActivity::class.java)
                        .putExtra(Constant.DATA, Api.GET_INTEGRAL_WAY)
                        .putExtra(Constant.TITLE, "积分获取方式"))
            }
            else->{
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mMyGoldOrIntegralPresenter.detachView()
    }

    override fun onGoldType(data: Map<String, String>) {
        mAdapter.mTypeData = data
        // Reset to 1 so the request after type data always starts from the first page.
        page = 1
        mMyGoldOrIntegralPresenter.getGoldOrIntegral(api,page)
    }

    override fun onGoldOrIntegralData(data: MyGoldBean) {
        hideLoading()
        tv_total_gold.text = DataUtils.insertComma(if (type==1){data.gold.toDouble()}else{data.points})
        // Replaces any rows already shown.
        mAdapter.setNewData(data.data)

        // With count 3, page 3 ends paging and page 2 leaves it open.
        if (data.count <= page){ mAdapter.loadMoreEnd()}
    }

    override fun onMoreGoldOrIntegralData(data: MyGoldBean) {
        tv_total_gold.text = DataUtils.insertComma(if (type==1){data.gold.toDouble()}else{data.points})
        // Closes the loading footer before the new rows are added.
        mAdapter.loadMoreComplete()
        // Appends to the existing rows instead of replacing them, then redraws the whole list.
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page){ mAdapter.loadMoreEnd()}
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // Ends load-more so the footer stops asking for pages after a failure.
        mAdapter.loadMoreEnd()
        e.toString().logE("MyGoldOrIntegralActivity")
    }


}
