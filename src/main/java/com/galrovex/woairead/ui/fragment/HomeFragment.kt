/*
 * Builds the home screen: a spacer sized to the status bar, a row of shortcut entries that open
 * other screens, a banner of images loaded through HomeBannerPresenter, and three
 * HomeDynamicFragment tabs in a ViewPager switched by a MagicIndicator. configData has to run
 * before initData, because initData uses the lateinit presenter that configData creates.
 * Pull-to-refresh and the EventBus login and logout messages both call initData to reload the
 * banner and also reload tab lists. The presenter answers through onBannerData or showApiError,
 * and both of them stop the refresh spinner.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BannerAdapter
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.contract.HomeBannerContract
import com.galrovex.woairead.entity.BannerBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushLogin
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.HomeBannerPresenter
import com.galrovex.woairead.ui.activity.book.BookStoreActivity
import com.galrovex.woairead.ui.activity.home.IntegralListActivity
import com.galrovex.woairead.ui.activity.home.SimpleBookListActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingActivity
import com.galrovex.woairead.ui.activity.home.store.GoldStoreActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingAnswerLogActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingPlanActivity
import com.galrovex.woairead.ui.activity.other.WebActivity
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils
import com.stx.xhb.xbanner.XBanner
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), View.OnClickListener, HomeBannerContract.View,
    ViewPager.OnPageChangeListener, MagicIndicatorAdapter.MagicIndicatorClick,
    XBanner.OnItemClickListener {
    /**
     * Filled by onBannerData and indexed by banner position in onItemClick, so its order must
     * match the data handed to the banner.
     */
    lateinit var mBannerData: List<BannerBean>
    lateinit var mHomeBannerPresenter: HomeBannerPresenter
    /**
     * Index-aligned with the titles in initView; index 0 is the school tab, which
     * onMagicIndicatorClick guards behind login and logout handling skips.
     */
    lateinit var tabFragments: ArrayList<Fragment>
    lateinit var mAdapter: ViewPagerAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(v: View?) {
        // Registered here and unregistered in onDestroyView, so messages arrive only while the
        // view exists.
        EventBus.getDefault().register(this)
        // From KITKAT on, the spacer view takes the status bar height from UiUtils.getStatusHeight
        // so the content starts below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            view_status_bar.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                UiUtils.getStatusHeight(activity!!)
            )//占位view 高度为手机状态栏高度
        }

        tv_minute_read_aloud.setOnClickListener(this)
        tv_sign_in.setOnClickListener(this)
        tv_integral_list.setOnClickListener(this)
        tv_gold_store.setOnClickListener(this)
        tv_challenge.setOnClickListener(this)
        tv_develop_read.setOnClickListener(this)
        tv_video.setOnClickListener(this)
        tv_book_store.setOnClickListener(this)

        // Each title's position must match its fragment in tabFragments below, because the
        // indicator and the pager share indexes.
        val mTitles = arrayListOf("我的学校", "最新发布", "精选心得")
        tabFragments = arrayListOf(
            HomeDynamicFragment.getInstance("school"),
            HomeDynamicFragment.getInstance("zx"),
            HomeDynamicFragment.getInstance("zr")
        )

        mAdapter = ViewPagerAdapter(childFragmentManager, tabFragments)
        viewPager.adapter = mAdapter
        val mMagicIndicator = CommonNavigator(activity)
        // Adjust mode spreads the three titles across the indicator's width.
        mMagicIndicator.isAdjustMode = true
        val magicIndicatorAdapter =
            MagicIndicatorAdapter(activity!!, mTitles, viewPager)
        magicIndicatorAdapter.mMagicIndicatorClickListener = this
        mMagicIndicator.adapter = magicIndicatorAdapter
        magicIndicator.setNavigator(mMagicIndicator)
        // Binding keeps the indicator highlight in step with pages swiped directly on viewPager.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Reloads the banner, posts EVENT_BUS_REFRESH_MESSAGE_NUMBER and reloads only the tab now
        // shown; the spinner is stopped later in onBannerData or showApiError.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
            EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER)
            (tabFragments[viewPager.currentItem] as HomeDynamicFragment).initData()
        }

        banner.loadImage(BannerAdapter(activity!!))
        banner.setOnItemClickListener(this)
        // With three tabs, a limit of 3 keeps every created tab attached while the user switches
        // between them.
        viewPager.offscreenPageLimit = 3
        // The pager opens on index 1; the listener is added afterwards, so onPageSelected does not
        // run for this start page and the scroll container is set directly on the next line.
        viewPager.currentItem = 1
        viewPager.addOnPageChangeListener(this)
        scrollableLayout.helper.setCurrentScrollableContainer(tabFragments[viewPager.currentItem] as HomeDynamicFragment)
        iv_back_top.setBackTopImageVisible(scrollableLayout)
    }

    override fun configData() {
        mHomeBannerPresenter = HomeBannerPresenter(this).also {
            it.setTag(this)
        }
    }

    override fun initData() {
        mHomeBannerPresenter.getBanner()
    }


    override fun onMagicIndicatorClick(position: Int) {
        //判断当前页签的索引为0，以及用户未登录，做登录判断
        if (position == 0 && Constant.USER_ID.spGetUserInt() < 0) {
            // A negative stored user id counts as logged out here: tapping tab 0 opens login and
            // the pager stays on its current page.
            activity?.pushLogin()
        } else viewPager.currentItem = position
    }

    /**
     * tv_minute_read_aloud, tv_sign_in, tv_integral_list and tv_develop_read start their screen
     * only when isLogin() returns true; the other entries start theirs without that check.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_challenge -> {
                startActivity(Intent(activity, DoingActivity::class.java))
            }
            // Opens SimpleBookListActivity with TYPE 1; tv_sign_in opens the same activity with
            // TYPE 2.
            R.id.tv_minute_read_aloud -> {
                if (activity?.isLogin() == true) {
                    startActivity(
                        Intent(
                            activity,
                            SimpleBookListActivity::class.java
                        ).putExtra(Constant.TYPE, 1)
                    )
                }
            }
            R.id.tv_integral_list -> {
                if (activity?.isLogin() == true)
                    startActivity(Intent(activity, IntegralListActivity::class.java))
            }
            R.id.tv_gold_store -> {
                startActivity(Intent(activity, GoldStoreActivity::class.java))
            }
            R.id.tv_sign_in -> {
                if (activity?.isLogin() == true) {
                    startActivity(
                        Intent(
                            activity,
                            SimpleBookListActivity::class.java
                        ).putExtra(Constant.TYPE, 2)
                    )
                }
            }
            R.id.tv_develop_read -> {
                if (activity?.isLogin() == true) {
                    // A stored IS_EXAM of 1 leads to DevelopReadingPlanActivity; any other value
                    // leads to DevelopReadingAnswerLogActivity.
                    if (Constant.IS_EXAM.spGetUserInt() == 1) {
                        startActivity(Intent(activity, DevelopReadingPlanActivity::class.java))
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                DevelopReadingAnswerLogActivity::class.java
                            )
                        )
                    }
                }
            }
            // Opens the Api.HOME_VIDEO address in WebActivity under a fixed title.
            R.id.tv_video -> {
                startActivity(
                    Intent(activity, WebActivity::class.java).putExtra(
                        Constant.DATA,
                        Api.HOME_VIDEO
                    ).putExtra(Constant.TITLE, "微视频")
                )
            }
            R.id.tv_book_store -> {
                startActivity(Intent(activity, BookStoreActivity::class.java))
            }
        }
    }

    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
        // Only banners whose url is neither null nor empty react to a tap.
        if (!mBannerData[position].url.isNullOrEmpty()) {
            startActivity(
                Intent(
                    activity,
                    WebActivity::class.java
                ).putExtra(Constant.DATA, mBannerData[position].url)
            )
        }
    }

    /**
     * Pull-to-refresh is turned off while the user drags between pages, so a sideways swipe is not
     * taken as a refresh, and turned back on when the pager starts settling.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            swipeRefreshLayout.isEnabled = false
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            swipeRefreshLayout.isEnabled = true
        }
    }

    /**
     * Points the scrollable header layout at the newly shown tab so vertical scrolling follows
     * that tab's list.
     */
    override fun onPageSelected(position: Int) {
        scrollableLayout.helper.setCurrentScrollableContainer(tabFragments[position] as HomeDynamicFragment)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Presenter and EventBus are released together with the view, matching their setup in
        // configData and initView.
        mHomeBannerPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Logs the exception under the tag HomeFragment, shows its msg as a toast and stops the
     * refresh spinner.
     */
    override fun showApiError(exception: ApiException) {
        run {
            exception.toString().logE("HomeFragment")
            exception.msg.toast()
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Stores the list for onItemClick before handing the same list to the banner, so tap positions
     * match what is displayed.
     */
    override fun onBannerData(bannerData: List<BannerBean>) {
        mBannerData = bannerData
        swipeRefreshLayout.isRefreshing = false
        run { banner.setBannerData(bannerData) }
    }

    /**
     * Banner auto-play runs only between onResume and onStop.
     */
    override fun onResume() {
        super.onResume()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    /**
     * Delivered on the main thread because the handler reloads data that updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(msg: String) {
        when (msg) {
            // After login every tab is reloaded, including the school tab.
            Constant.EVENT_BUS_LOGIN_SUCCESS -> {
                initData()
                for (fragment in tabFragments) {
                    (fragment as HomeDynamicFragment).initData()
                }
            }
            Constant.EVENT_BUS_LOGOUT_SUCCESS -> {
                initData()
                //除开学校页外，刷新精选心得和最新发布的数据
                tabFragments.indices.forEach { position ->
                    if (position > 0) (tabFragments[position] as HomeDynamicFragment).initData()
                }
            }
            Constant.EVENT_BUS_REFRESH_HOME_LIST -> {


            }
        }
    }
}
