/*
 * Shows the user plaza as tabs, one tab per question category. initData asks the sort-list
 * presenter for categories. onIssueSortList then builds one IssueUserPlazaFragment per category, a
 * ViewPager adapter over them and a MagicIndicator tab strip bound to the pager. A dropdown popup
 * lists the same categories. While it is open, tv_all_issue takes the place of the tab strip;
 * choosing an entry moves the pager to that index, and dismissing the popup restores the strip.
 * configData must run before initData, which calls getData on the presenter created there.
 */
package com.galrovex.woairead.ui.activity.issue

import android.support.v4.app.Fragment
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.IssueSortListContract
import com.galrovex.woairead.entity.IssueSortBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.IssueSortListPresenter
import com.galrovex.woairead.ui.fragment.IssueUserPlazaFragment
import com.galrovex.woairead.ui.popup.UserPlazaSortPopup
import kotlinx.android.synthetic.main.activity_user_plaza.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import razerdp.basepopup.BasePopupWindow

/**
 * 用户广场
 */
class UserPlazaActivity : BaseActivity(), IssueSortListContract.View {

    override fun getLayoutId() = R.layout.activity_user_plaza

    override fun configView() {
        tv_title.text = "用户广场"
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        iv_dow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The popup is anchored under view_line, and the tab strip is hidden until the
                // popup is dismissed.
                mUserPlazaSortPopup.showPopupWindow(view_line)
                magicIndicator.gone()
                tv_all_issue.visible()
            }
        })
        mUserPlazaSortPopup = UserPlazaSortPopup(this)
        // The index received here is used directly as the pager index, because the popup and the
        // pages are built from the same list in the same order.
        mUserPlazaSortPopup.listener = {
            //联系viewpager控制
            viewPager.currentItem = it
        }
        mUserPlazaSortPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                magicIndicator.visible()
                tv_all_issue.gone()
            }
        })
    }

    override fun configData() {
        mIssueSortListPresenter = IssueSortListPresenter(this)
        mIssueSortListPresenter.setTag(this)
    }

    override fun initData() {
        mIssueSortListPresenter.getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mIssueSortListPresenter.detachView()
    }

    /**
     * No loading state to clear here; a failed category request is logged and toasted, and the
     * tabs are left unbuilt.
     */
    override fun showApiError(e: ApiException) {
        e.toString().logE("UserPlazaActivity")
        e.msg.toast()
    }

    lateinit var tabFragments: MutableList<Fragment>
    lateinit var mAdapter: ViewPagerAdapter

    private lateinit var mIssueSortListPresenter: IssueSortListPresenter

    private lateinit var mUserPlazaSortPopup: UserPlazaSortPopup

    /**
     * Tab titles, fragments and popup entries all come from data in the same order, so index i
     * means the same category in all three; an empty list leaves the pager with no pages.
     */
    override fun onIssueSortList(data: MutableList<IssueSortBean>) {
        mUserPlazaSortPopup.setData(data)
        val tabs: MutableList<String> = mutableListOf()
        tabFragments = mutableListOf()
        for (bean in data) {
            tabs.add(bean.name)
            tabFragments.add(IssueUserPlazaFragment.getInstance(bean.id))
        }
        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        viewPager.adapter = mAdapter
        val commonNavigator = CommonNavigator(this)
        // With adjust mode off, tabs keep their own width and scroll instead of being stretched to
        // fill the row.
        commonNavigator.isAdjustMode = false
        val indicatorAdapter = MagicIndicatorAdapter(this, tabs, viewPager)
        // Sets the width of the tab indicator line to 60.
        indicatorAdapter.lineWidth = 60f
        commonNavigator.adapter = indicatorAdapter
        magicIndicator.navigator = commonNavigator
        // Binding makes swipes in the pager move the indicator's selected tab.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }
}
