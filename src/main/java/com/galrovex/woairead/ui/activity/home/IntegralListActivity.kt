/*
 * Shows the points leaderboard as four swipeable tabs, each an IntegralListFragment created with
 * its own key. A MagicIndicator title strip stays in step with the ViewPager in both directions.
 * The title list and the fragment list must keep the same order, because index 3 is hard-coded as
 * the filter tab. Selecting that tab opens a SchoolFilterPopup, and its chosen region and school
 * go to the fourth fragment; selecting any other tab clears the popup if one exists.
 */
package com.galrovex.woairead.ui.activity.home

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.ui.fragment.IntegralListFragment
import com.galrovex.woairead.ui.popup.SchoolFilterPopup
import kotlinx.android.synthetic.main.activity_gold_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class IntegralListActivity : BaseActivity(), View.OnClickListener,
    ViewPager.OnPageChangeListener, SchoolFilterPopup.SchoolCityListener, MagicIndicatorAdapter.MagicIndicatorClick {

    lateinit var tabFragments: ArrayList<Fragment>
    lateinit var mAdapter: ViewPagerAdapter
    lateinit var mSchoolFilterPopup: SchoolFilterPopup

    override fun configView() {
        tv_title.text = "积分榜"
        iv_back.setOnClickListener(this)
        val mTitleDataList = arrayListOf<String>("全部", "我的学校", "区域活动", "筛选")
        tabFragments = arrayListOf(
            IntegralListFragment.getInstance("all"),IntegralListFragment.getInstance("school"),
            IntegralListFragment.getInstance("activity"), IntegralListFragment.getInstance("screen")
        )

        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        viewPager.adapter = mAdapter

        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the four titles across the full width instead of scrolling them.
        commonNavigator.isAdjustMode = true

        commonNavigator.adapter = MagicIndicatorAdapter(this,mTitleDataList,viewPager).apply {
            mMagicIndicatorClickListener = this@IntegralListActivity
        }

        magicIndicator.navigator = commonNavigator
        // Binding makes the indicator follow swipes, and onMagicIndicatorClick covers the other
        // direction.
        ViewPagerHelper.bind(magicIndicator, viewPager)

        viewPager.addOnPageChangeListener(this)
    }

    override fun configData() {
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
        }
    }

    override fun getLayoutId()= R.layout.activity_gold_list

    override fun onMagicIndicatorClick(index: Int) {
        viewPager.currentItem = index
    }

    /**
     * 筛选数据返回
     */
    override fun onFilterData(province:String,city:String,area:String,schoolId: String, school:String) {
        (tabFragments[3] as IntegralListFragment).getData(province,city,area,schoolId)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    //弹出筛选弹框
    override fun onPageSelected(position: Int) {
        if (position == 3){
            // A new popup is built each time tab 3 is selected, replacing the previous reference.
            mSchoolFilterPopup = SchoolFilterPopup(this,false)
            mSchoolFilterPopup.setOnSchoolCityListener(this)
            mSchoolFilterPopup.showPopupWindow()
        }else{
            // The lateinit popup stays unset until tab 3 is first selected, so this check avoids
            // an UninitializedPropertyAccessException.
            if(this::mSchoolFilterPopup.isInitialized){
                mSchoolFilterPopup.clear()
            }
        }
    }
}
