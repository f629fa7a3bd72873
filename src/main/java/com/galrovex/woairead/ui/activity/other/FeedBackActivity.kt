/*
 * Shows feedback records in two swipeable tabs and, depending on a status passed in the launching
 * intent, either opens the add-feedback screen or lets the user filter records by region. The
 * status read in configView decides the toolbar icon, what iv_more does, whether initData asks
 * ProvincePresenter for the province tree and the argument each FeedBackFragment receives.
 * Province data comes back through onProvinceData into the popup, and a choice made there flows
 * through onAddressSelect to the fragment on screen.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.ProvinceContract
import com.galrovex.woairead.entity.AdminProvinceBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.ProvincePresenter
import com.galrovex.woairead.ui.fragment.FeedBackFragment
import com.galrovex.woairead.ui.popup.AdminProvinceSelectPopup
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_feed_back.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class FeedBackActivity : BaseActivity(), View.OnClickListener, ProvinceContract.View, AdminProvinceSelectPopup.SelectListener {
    private lateinit var mProvincePresenter: ProvincePresenter
    private lateinit var mAdminProvinceSelectPopup: AdminProvinceSelectPopup
    /**
     * Read from the Constant.DATA extra, defaulting to 0 when absent; 0 selects the add-feedback
     * action, and 1 is the only value for which province data is requested.
     */
    var status = 0
    lateinit var tabFragments: ArrayList<Fragment>
    lateinit var mAdapter: ViewPagerAdapter
    override fun getLayoutId() = R.layout.activity_feed_back
    override fun configView() {
        status = intent.getIntExtra(Constant.DATA, 0)
        //返回
        iv_back.setOnClickListener(this)
        iv_more.setOnClickListener(this)
        tv_title.text = "意见反馈"
        iv_more.visible()
        iv_more.setImageResource(if (status == 0) R.mipmap.ic_add_feedback else R.mipmap.ic_feed_back_filter)

        val tabNames = arrayListOf("未解决", "已解决")
        // Both tabs get the same status string and differ only in the first argument, 1 for the
        // first tab and 2 for the second, matching the order of tabNames.
        tabFragments = arrayListOf(
                FeedBackFragment.getInstance(1, status.toString()),
                FeedBackFragment.getInstance(2, status.toString())
        )
        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        viewPager.adapter = mAdapter
        //配置tab
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = MagicIndicatorAdapter(this, tabNames, viewPager)
        magicIndicator.navigator = commonNavigator
        // Binding lets the indicator follow swipes on the pager as well as taps on its tabs.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    override fun configData() {
        mProvincePresenter = ProvincePresenter(this)
        mProvincePresenter.setTag(this)
        // The popup is lateinit, so onClick and onProvinceData depend on this having run before
        // they are called.
        mAdminProvinceSelectPopup = AdminProvinceSelectPopup(this)
        mAdminProvinceSelectPopup.setOnSelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_more -> {
                if (status == 0) {
                    startActivity(Intent(this, AddFeedBackActivity::class.java))
                } else {
                    mAdminProvinceSelectPopup.showPopupWindow()
                }
            }
        }
    }

    //初始化省份树状图
    override fun initData() {
        // Only status 1 requests the tree, so the popup is filled only in the filter mode.
        if (status == 1) {
            mProvincePresenter.getProvinceData(true)
        }
    }

    /**
     * Only the fragment on the current page gets the filter, so the other tab keeps whatever
     * filter it had; the cast holds because tabFragments holds only FeedBackFragment instances.
     */
    override fun onAddressSelect(pro: AdminProvinceBean, city: AdminProvinceBean, area: AdminProvinceBean) {
        (tabFragments[viewPager.currentItem] as FeedBackFragment).setFilterData(pro.value, city.value, area.value)
    }

    override fun onProvinceData(data: MutableList<AdminProvinceBean>) {
        mAdminProvinceSelectPopup.setData(data)
    }

    /**
     * Presenter errors hide any loading indicator, are logged under this class name and shown to
     * the user by their message.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        logE(e.toString(), "FeedBackActivity")
        toast(e.msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        mProvincePresenter.detachView()
    }
}
