/*
 * Hosts a three-tab pager of issue lists under a tab indicator, with a search box and an add-issue
 * button. initView builds the tab fragments, pager adapter and indicator, registers with EventBus
 * and installs the listeners, while onDestroyView unregisters, so the two must stay paired. The
 * third tab needs a non-negative stored user id. Both indicator taps and swipes check this, and
 * swipes use oldIndex to return to the last permitted tab. Text submitted with the done action
 * goes to the current tab fragment, and a logout event moves the pager off the third tab.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.extension.hideSoftKeyboard
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushLogin
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.ui.activity.issue.AddIssueActivity
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils

import kotlinx.android.synthetic.main.fragment_issue.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IssueFragment : BaseFragment(), View.OnClickListener, TextView.OnEditorActionListener, MagicIndicatorAdapter.MagicIndicatorClick {
    override fun onMagicIndicatorClick(index: Int) {
        // A tap on index 2 with a negative stored user id pushes login and leaves the page
        // unchanged; any other tap, such as index 0, just selects that page.
        if (index == 2 && spGetUserInt(Constant.USER_ID) < 0) {
            activity?.pushLogin()
        } else {
            viewPager.currentItem = index
        }
    }

    lateinit var mAdapter: ViewPagerAdapter

    /**
     * Last page the listener accepted, starting at 0; it is the target when a swipe to the follow
     * tab is refused.
     */
    var oldIndex: Int = 0
    override fun configData() {

    }

    override fun getLayoutId(): Int = R.layout.fragment_issue

    override fun initData() {
    }
    /**
     * Order must match the titles list in initView, because title i selects page i and
     * onEditorAction indexes this list by pager position.
     */
    lateinit var tabFragments: ArrayList<Fragment>

    override fun initView(convertView: View?) {

        // EventBus throws if this fragment is registered twice, so each register here needs the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sizes the placeholder view to the status bar height on KitKat and later.
            view_status_bar.layoutParams= LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(activity!!))
        }
        tv_add_issue.setOnClickListener(this)
        val list= arrayListOf("推荐","热榜","关注")
        tabFragments= arrayListOf(IssueRecommendFragment(),IssueHotFragment(), IssueFollowFragment())
        mAdapter= ViewPagerAdapter(childFragmentManager,tabFragments)
        viewPager.adapter=mAdapter
        val commonNavigator=CommonNavigator(activity)
        val commonNavigatorAdapter= MagicIndicatorAdapter(activity!!,list,viewPager)
        // Makes onMagicIndicatorClick this adapter's click listener, so the login check runs
        // before the page changes.
        commonNavigatorAdapter.mMagicIndicatorClickListener = this
        commonNavigator.isAdjustMode=true
        commonNavigator.adapter= commonNavigatorAdapter
        magicIndicator.navigator= commonNavigator
        // Keeps the indicator's selection in step with swipes.
        ViewPagerHelper.bind(magicIndicator,viewPager)
        viewPager.addOnPageChangeListener(object :ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // The follow tab needs a logged-in user; otherwise go back to the previous tab
                if (position == 2 && spGetUserInt(Constant.USER_ID) < 0) {
                    activity?.pushLogin()
                    // Setting the page fires onPageSelected again with oldIndex, which takes the
                    // else branch and stores the same value.
                    viewPager.currentItem = oldIndex
                } else {
                    oldIndex=position
                }
            }
        })
        et_search.setOnEditorActionListener(this)
    }
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tv_add_issue ->{
                if (activity?.isLogin()==true) {
                    startActivity(Intent(activity, AddIssueActivity::class.java))
                }
            }

        }


    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the done action is consumed. Returning false for other actions leaves them to the
        // TextView's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity?.hideSoftKeyboard()
            // The current page is matched by type. If it is none of the three, no search runs, but
            // the action is still consumed.
            if (tabFragments[viewPager.currentItem] is IssueFollowFragment) {
                (tabFragments[viewPager.currentItem] as IssueFollowFragment).search(et_search.text.toString())
            } else if (tabFragments[viewPager.currentItem] is IssueRecommendFragment) {
                (tabFragments[viewPager.currentItem] as IssueRecommendFragment).search(et_search.text.toString())
            } else if (tabFragments[viewPager.currentItem] is IssueHotFragment) {
                (tabFragments[viewPager.currentItem] as IssueHotFragment).search(et_search.text.toString())
            }

            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Delivered on the main thread because the handler changes the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        if (event == Constant.EVENT_BUS_LOGOUT_SUCCESS) {
            // After logout a pager left on the follow tab is moved to tab 1; other tabs stay
            // where they are.
            if (viewPager.currentItem == 2) {
                viewPager.currentItem = 1
            }
        }
    }
}
