/*
 * Hosts the user's orders as three swipeable tabs for store orders, bookstore orders and the
 * reading-plan list, with a MagicIndicator tab bar bound to the ViewPager. No data is loaded here,
 * and setHint lets other code change the hint text.
 */
package com.galrovex.woairead.ui.activity.user

import android.support.v4.app.Fragment

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.ui.fragment.BookStoreOrderListFragment
import com.galrovex.woairead.ui.fragment.DevelopReadingOrderListFragment
import com.galrovex.woairead.ui.fragment.StoreOrderListFragment

import kotlinx.android.synthetic.main.activity_order_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class OrderListActivity : BaseActivity() {
    lateinit var mAdapter: ViewPagerAdapter
    lateinit var tabFragments : ArrayList<Fragment>

    override fun getLayoutId(): Int {
        return R.layout.activity_order_list
    }

    override fun initData() {
    }


    override fun configView() {
        iv_back.setOnClickListener({ finish() })

        tv_title.text = "我的订单"

        // Titles are matched to tabFragments by index, so both lists must keep the same order.
        val titleList = arrayListOf("商城订单","书城订单","定制计划")

        //Fragment
        tabFragments =  arrayListOf(StoreOrderListFragment.getInstance() ,BookStoreOrderListFragment.getInstance() ,DevelopReadingOrderListFragment())
        mAdapter = ViewPagerAdapter(supportFragmentManager,tabFragments )
        viewPager.adapter = mAdapter

        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the three titles evenly across the bar's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = MagicIndicatorAdapter(this, titleList, viewPager)
        magicIndicator.navigator = commonNavigator
        // Keeps the indicator in step with page swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // A TextView only runs a marquee while it is selected.
        tv_hint.isSelected = true
    }

    override fun configData() {
    }

    /**
     * Public so code outside the activity can replace the hint text.
     */
    fun setHint(str: String){
        tv_hint.text = str
    }



}
