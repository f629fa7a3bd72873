/*
 * Shows one user's profile page. configView reads the user id from the intent, sizes the header
 * under a translucent status bar, and puts five tab fragments behind a ViewPager and indicator.
 * configData creates the info and follow presenters, and initData then uses the info presenter to
 * fetch the profile. The profile reply fills the header and passes sex and uid to the last tab.
 * The follow button toggles through the follow presenter, and its success callback rewrites the
 * button label.
 */
package com.galrovex.woairead.ui.activity.user

import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.IssueFollowContract
import com.galrovex.woairead.contract.UserCenterInfoContract
import com.galrovex.woairead.entity.UserCenterInfoBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.FollowPresenter
import com.galrovex.woairead.presenter.UserCenterInfoPresenter
import com.galrovex.woairead.ui.fragment.UserCenterBookCommentFragment
import com.galrovex.woairead.ui.fragment.UserCenterCommentFragment
import com.galrovex.woairead.ui.fragment.UserCenterJournalFragment
import com.galrovex.woairead.ui.fragment.UserCenterMoreFragment
import com.galrovex.woairead.ui.fragment.UserCenterReadFragment
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils

import kotlinx.android.synthetic.main.activity_user_centre.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 用户主页
 */
class UserCentreActivity : BaseActivity(), UserCenterInfoContract.View,
        MagicIndicatorAdapter.MagicIndicatorClick,
        ViewPager.OnPageChangeListener, View.OnClickListener,
        IssueFollowContract.View {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * This runs only when the page really changes. The cast needs every entry in tabFragments to
     * implement ScrollableContainer, or switching tabs throws ClassCastException.
     */
    override fun onPageSelected(position: Int) {
        scrollable.helper
                .setCurrentScrollableContainer(tabFragments[position] as ScrollableHelper.ScrollableContainer)
    }

    override fun getLayoutId(): Int = R.layout.activity_user_centre

    private lateinit var mUserCenterInfoPresenter: UserCenterInfoPresenter
    override fun configView() {
        // id must be read before the tab fragments are built, because each of them is created with
        // it.
        id = intent.getIntExtra(Constant.DATA, 0)
        if (Build.VERSION.SDK_INT >= 19) {//4.4及以上，沉浸式状态栏
            // On API 19 and up the status bar is made translucent so content draws under it, and
            // view_status_bar is sized to the bar height as a spacer.
            val statusBarHeight = UiUtils.getStatusHeight(this)
            StatusBarCompat.setStatusBarColor(this, Color.BLACK)

            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams =
                    RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            statusBarHeight)
            var params = ll_user_info.layoutParams as LinearLayout.LayoutParams
            // The info block loses exactly what the spacer gains. For example, if 140dp is 420 px
            // and the bar is 72 px, the block becomes 348 px.
            params.height = UiUtils.dip2px(140f) - statusBarHeight
            ll_user_info.layoutParams = params
        }
        //返回
        iv_back.setOnClickListener(this)
        //关注
        tv_follow_user.setOnClickListener(this)
        val titles = arrayListOf("阅读", "评论", "书评", "读后感", "更多")
        // The order must match titles one to one. The last entry must stay UserCenterMoreFragment,
        // because onUserCenterInfo casts the final index to it.
        tabFragments = arrayListOf(UserCenterReadFragment.getInstance(id),
                UserCenterCommentFragment.getInstance(id),
                UserCenterBookCommentFragment.getInstance(id),
                UserCenterJournalFragment.getInstance(id),
                UserCenterMoreFragment.getInstance(id))
        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        viewPager.adapter = mAdapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        val adapter = MagicIndicatorAdapter(this, titles, viewPager)
        adapter.mMagicIndicatorClickListener = this
        commonNavigator.adapter = adapter
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
        viewPager.addOnPageChangeListener(this)
        // ViewPager does not call onPageSelected for the initial page, so the first tab's
        // container is set here by hand.
        scrollable.helper
                .setCurrentScrollableContainer(tabFragments[0] as ScrollableHelper.ScrollableContainer)
        //返回顶部
        iv_back_top.setBackTopImageVisible(scrollable)
    }

    /**
     * This is the profile owner's id from the Constant.DATA extra. It stays 0 when the extra is
     * missing, and that 0 still goes to every fragment and request.
     */
    var id: Int = 0
    override fun configData() {
        // The spinner started here is closed by hideLoading in onUserCenterInfo or showApiError.
        loading()
        mUserCenterInfoPresenter = UserCenterInfoPresenter(this)
        mUserCenterInfoPresenter.setTag(this)

        mFollowPresenter = FollowPresenter(this)
        mFollowPresenter.setTag(this)
    }

    override fun initData() {
        // This uses mUserCenterInfoPresenter, so configData must already have run, or the lateinit
        // access throws.
        mUserCenterInfoPresenter.getUserCenterInfo(id)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_follow_user -> {//关注
                // Taps that come before the profile reply are ignored, because mData is still
                // unset.
                if (this::mData.isInitialized) {
                    loading()
                    // The second argument picks the action from the current state: is_follow 0
                    // sends 1, and any other value sends 2. The third argument is always 0.
                    mFollowPresenter.follow(id, if (mData.user.is_follow != 0) 2 else 1, 0)
                }
            }
        }
    }

    lateinit var mAdapter: ViewPagerAdapter
    lateinit var tabFragments: List<Fragment>

    override fun onDestroy() {
        super.onDestroy()
        mUserCenterInfoPresenter.detachView()
        mFollowPresenter.detachView()
    }

    /**
     * Setting currentItem to the page already shown does not trigger onPageSelected, so the
     * container is also set here directly.
     */
    override fun onMagicIndicatorClick(position: Int) {
        viewPager.currentItem = position
        scrollable.helper
                .setCurrentScrollableContainer(tabFragments[position] as ScrollableHelper.ScrollableContainer)
    }

    override fun onUserCenterInfo(data: UserCenterInfoBean) {
        hideLoading()
        // mData is kept so the follow button can read and later update is_follow. At the end, the
        // last tab receives sex and uid through a cast to UserCenterMoreFragment.
        mData = data
        //用户名
        tv_user_name.text = data.user.nickname
        //个性签名
        tv_signature.text = "个性签名: ${data.user.remarks}"
        tv_signature.setGone(!data.user.remarks.isBlank())
        //简介
        tv_info.text = if (data.user.sex == 1) {
            "男"
        } else if (data.user.sex == 2) {
            "女"
        } else {
            "未知"
        }
        // tv_info already holds the sex label: 1 gives male, 2 gives female, and anything else
        // gives unknown. A space, then province and city with no separator, are appended. For
        // example, sex 2, province A and city B give 女 AB.
        tv_info.append(" ")
        tv_info.append(data.user.province)
        tv_info.append(data.user.city)
        //头像
        iv_user_img.loadCircle(this, data.user.face, R.mipmap.ic_def_user_img)
        //天数
        tv_read_day.text = "${data.user.add_up}天"
        //喜欢
        tv_like.text = "${data.user.like}个"
        //关注
        tv_follow.text = "${data.user.follow}个"
        //可否关注
        tv_follow_user.setGone(spGetUserInt(Constant.USER_ID) != id)
        //关注
        tv_follow_user.text = if (data.user.is_follow == 1) "已关注" else "+ 关注"

        (tabFragments[tabFragments.size - 1] as UserCenterMoreFragment).setSex(data.user.sex, data.user.uid)
    }

    //关注成功
    override fun onFollowSuccess(msg: String, type: Int, position: Int) {
        // mData is used here without a check, because the follow request is only sent after
        // onClick has found it initialized. The spinner opened in onClick is closed first.
        hideLoading()
        msg.toast()
        // type is the presenter's flipped value: 2 after a follow (type 1) succeeds, 1 after an
        // unfollow, so a follow sets is_follow to 1 and an unfollow to 0; the label below reads
        // this field.
        mData.user.is_follow = if (type == 1) 0 else 1
        //关注
        tv_follow_user.text = if (mData.user.is_follow == 1) "已关注" else "+ 关注"
    }

    private lateinit var mFollowPresenter: FollowPresenter
    lateinit var mData: UserCenterInfoBean
    /**
     * This is the shared error path for both presenters' requests, so it closes whichever spinner
     * was opened and shows the exception's msg.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("UserCentreActivity")
        e.msg.toast()
    }
}
