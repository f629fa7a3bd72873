/*
 * Hosts two list pages in a ViewPager, with a MagicIndicator tab bar above them. configView builds
 * both fragments, the pager adapter and a bold tab navigator, then binds the indicator to the
 * pager. configData then opens the page given by the TYPE extra.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.graphics.Typeface
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.ui.fragment.MyDoingListFragment
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_my_doing.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MyDoingActivity : BaseActivity() {
    lateinit var mAdapter: ViewPagerAdapter
    lateinit var tabFragments: ArrayList<Fragment>

    override fun configView() {
        iv_back.setOnClickListener {
            finish()
        }
        val titlesList = arrayListOf("我发起的", "我参与的")
        // Fragment order matches titlesList, so page 0 shows the first title; the first argument
        // follows the page index.
        tabFragments = arrayListOf(MyDoingListFragment.getInstance(0, 0), MyDoingListFragment.getInstance(1, 0))
        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        viewPager.adapter = mAdapter
        //初始化tab
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two tabs across the full bar width instead of sizing them to
        // their text.
        commonNavigator.isAdjustMode = true
        val titleNavigatorAdapter = MagicIndicatorAdapter(this, titlesList, viewPager)
        //设置文字灰色
        titleNavigatorAdapter.normalColor = ContextCompat.getColor(this, R.color.gray_72)
        titleNavigatorAdapter.textStyle = Typeface.DEFAULT_BOLD
        titleNavigatorAdapter.textSize = 17f
        titleNavigatorAdapter.lineWidth = 80f
        commonNavigator.adapter = titleNavigatorAdapter
        magicIndicator.navigator = commonNavigator
        // Binding keeps the indicator's highlight following pager swipes as well as tab taps.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    override fun configData() {
        // With no TYPE extra the first tab opens; ViewPager clamps a value past the last page to
        // that last page.
        viewPager.currentItem = intent.getIntExtra(Constant.TYPE, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_doing
    }

    override fun initData() {
    }
}
