/*
 * Shows an activity's rules: a read-only rich-text view for the description with injected CSS,
 * plus a four-column grid of label/value rows. initView must run before setData, because setData
 * writes to the adapter that initView creates. The scroll view is exposed for the scroll helper.
 */
package com.galrovex.woairead.ui.fragment

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DoingDetailRuleAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.DoingDetailRuleEntity
import com.galrovex.woairead.ui.view.ScrollableHelper

import kotlinx.android.synthetic.main.fragment_doing_detail_rule.*

/**
 * 活动详情--规则页面
 */
class DoingDetailRuleFragment:BaseFragment(), ScrollableHelper.ScrollableContainer {

    private lateinit var mAdapter : DoingDetailRuleAdapter

    override fun getLayoutId(): Int = R.layout.fragment_doing_detail_rule

    override fun initView(convertView : View?) {
        // The description view gets a white background, side padding and an asset stylesheet, and
        // input is disabled so the HTML is only displayed.
        re_content.setBackgroundColor(Color.WHITE)
        re_content.setPadding(16,0,16,0)
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.setInputEnabled(false)
        recyclerView.layoutManager = GridLayoutManager(activity,4)
        mAdapter = DoingDetailRuleAdapter(R.layout.item_doing_detail_rule)
        recyclerView.adapter = mAdapter
    }


    // Builds between one and four rows. For example, isxz = 1 and isjl = 2 gives "无限制" followed by
    // the amount, days and jackpot rows.
    fun setData(data: DoingBean){
        tv_date_limit.text = "${data.endtime} 结束"
        re_content.html = data.description
        val datas = mutableListOf<DoingDetailRuleEntity>()
        // Only the value 2 shows a numeric participant cap; any other value shows the unlimited
        // label.
        if(data.isxz == 2){
            datas.add(DoingDetailRuleEntity("限制人数","${data.cyrs}人"))
        }else{
            datas.add(DoingDetailRuleEntity("限制人数","无限制"))
        }
        // The fee, minimum days and jackpot rows appear only when isjl is 2; otherwise the grid
        // holds just the limit row.
        if (data.isjl == 2){
            datas.add(DoingDetailRuleEntity("参与金额","${data.cyje}元"))
            datas.add(DoingDetailRuleEntity("最低打卡天数","${data.dkts}天"))
            datas.add(DoingDetailRuleEntity("奖池金额","${data.jackpot}元"))
        }
        mAdapter.setNewData(datas)
    }

    override fun getScrollableView(): View = scroll_view

    override fun initData() {

    }

    override fun configData() {

    }

}
