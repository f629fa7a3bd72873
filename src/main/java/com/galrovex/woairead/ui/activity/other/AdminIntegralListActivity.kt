/*
 * Shows integral rankings in three tabs, each an AdminIntegralListFragment built with index 0, 1
 * or 2 and placed in a ViewPager tied to a tab indicator. The province list is loaded for a region
 * popup that opens from the toolbar filter icon. A chosen region goes only to the fragment on the
 * visible tab, so each tab keeps its own filter. The presenter and popup are built in configData,
 * which must run before initData or a tap.
 */
package com.galrovex.woairead.ui.activity.other

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.ProvinceContract
import com.galrovex.woairead.entity.AdminProvinceBean
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.ProvincePresenter
import com.galrovex.woairead.ui.fragment.AdminIntegralListFragment
import com.galrovex.woairead.ui.popup.AdminProvinceSelectPopup
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class AdminIntegralListActivity : BaseActivity(), View.OnClickListener,
    AdminProvinceSelectPopup.SelectListener, ProvinceContract.View {

    /**
     * The order here must match titles, because the indicator and the pager pair tabs with pages
     * by position.
     */
    lateinit var tabFragments: ArrayList<Fragment>
    lateinit var mAdapter: ViewPagerAdapter
    private lateinit var mAdminProvinceSelectPopup: AdminProvinceSelectPopup
    private lateinit var mProvincePresenter: ProvincePresenter

    override fun getLayoutId() = R.layout.activity_admin_integral_list

    override fun configView() {
        findViewById<TextView>(R.id.tv_title).text = "积分排行"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_more).visible()
        findViewById<ImageView>(R.id.iv_more).setImageResource(R.mipmap.ic_feed_back_filter)
        val titles = arrayListOf("个人积分", "学校总积分", "学校平均积分")
        tabFragments = arrayListOf(
            AdminIntegralListFragment.getInstance(0),
            AdminIntegralListFragment.getInstance(1),
            AdminIntegralListFragment.getInstance(2)
        )
        // The adapter holds this same list, which lets onAddressSelect index into tabFragments by
        // the pager's current item.
        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = MagicIndicatorAdapter(this, titles, findViewById<ViewPager>(R.id.viewPager))
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // Binding keeps the indicator's selected tab in step with swipes on the pager.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))
    }

    override fun configData() {
        mProvincePresenter = ProvincePresenter(this)
        mProvincePresenter.setTag(this)
        mAdminProvinceSelectPopup = AdminProvinceSelectPopup(this)
        mAdminProvinceSelectPopup.setOnSelectListener(this)
    }

    override fun initData() {
        // This screen passes false where AdminActivity passes true for the same call.
        mProvincePresenter.getProvinceData(false)
    }

    override fun onAddressSelect(pro: AdminProvinceBean, city: AdminProvinceBean, area: AdminProvinceBean) {
        loading()
        // The unchecked cast holds because every entry in tabFragments is an
        // AdminIntegralListFragment, and currentItem picks the page the user is looking at.
        var adminIntegralListFragment =
            tabFragments[findViewById<ViewPager>(R.id.viewPager).currentItem] as com.galrovex.woairead.ui.fragment.AdminIntegralListFragment
        adminIntegralListFragment.setProvinceData(pro.value, city.value, area.value)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_more -> {//地区筛选

                mAdminProvinceSelectPopup.showPopupWindow()
            }
        }
    }

    override fun onProvinceData(data: MutableList<AdminProvinceBean>) {
        // The popup cannot offer regions until this list arrives, and a new list replaces the old
        // one through setData.
        mAdminProvinceSelectPopup.setData(data)
    }

    override fun showApiError(e: ApiException) {
        // Errors are logged under this class's tag and their message is shown as a toast.
        e.toString().logE("AdminIntegralListActivity")
        e.msg.toast()
    }
}
