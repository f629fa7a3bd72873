/*
 * Shows the signed-in user's profile header and a menu of shortcuts that open other screens.
 * UserInfoPresenter fetches the profile whenever the fragment resumes, becomes visible, or
 * receives a login event. The profile arrives in onUserInfo, which caches it, saves it, and
 * updates the name, avatar and admin entry. The contact-service entry asks TextPresenter for text
 * stored under Api.SERVER_TEL, and onTextData opens the dialer with that text. Both presenters are
 * built in configData, so they must exist before initData or onClick run.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.contract.TextContract
import com.galrovex.woairead.contract.UserInfoContract
import com.galrovex.woairead.entity.UserInfoBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.TextPresenter
import com.galrovex.woairead.presenter.UserInfoPresenter
import com.galrovex.woairead.ui.activity.home.store.ShopCartActivity
import com.galrovex.woairead.ui.activity.other.AddressListActivity
import com.galrovex.woairead.ui.activity.other.AdminActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingAnswerLogActivity
import com.galrovex.woairead.ui.activity.other.DevelopReadingPlanActivity
import com.galrovex.woairead.ui.activity.other.FeedBackActivity
import com.galrovex.woairead.ui.activity.other.SettingActivity
import com.galrovex.woairead.ui.activity.user.FollowOrFansListActivity
import com.galrovex.woairead.ui.activity.user.MyCollectActivity
import com.galrovex.woairead.ui.activity.user.MyGoldOrIntegralActivity
import com.galrovex.woairead.ui.activity.user.MyMedalActivity
import com.galrovex.woairead.ui.activity.user.OrderListActivity
import com.galrovex.woairead.ui.activity.user.UserCentreActivity
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils
import com.galrovex.woairead.utils.UserInfoUtils

import kotlinx.android.synthetic.main.fragment_user.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BaseFragment(), View.OnClickListener, UserInfoContract.View, TextContract.View {
    /**
     * Stays null until the first onUserInfo callback; the develop-plan branch in onClick reads it.
     */
    private var mData: UserInfoBean? = null
    private lateinit var mUserInfoPresenter: UserInfoPresenter
    private lateinit var mTextPresenter: TextPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here but unregistered in onDestroyView, so events reach this fragment only
        // between those two calls.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun initView(convertView: View?) {
        // On API 19 and above the placeholder view gets the status bar's height; the width of -1
        // is MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= 19) {
            view_status_bar.layoutParams = LinearLayout.LayoutParams(-1, UiUtils.getStatusHeight(activity!!))
        }
        iv_setting.setOnClickListener(this)
        ll_user_info.setOnClickListener(this)
        tv_collect.setOnClickListener(this)
        tv_order.setOnClickListener(this)
        tv_shop_cart.setOnClickListener(this)
        tv_follow.setOnClickListener(this)
        tv_fans.setOnClickListener(this)
        ll_my_gold.setOnClickListener(this)
        ll_my_integral.setOnClickListener(this)
        ll_medal.setOnClickListener(this)
        ll_address.setOnClickListener(this)
        ll_admin.setOnClickListener(this)
        ll_feed_back.setOnClickListener(this)
        ll_develop_plan.setOnClickListener(this)
        ll_contact_server.setOnClickListener(this)
    }

    /**
     * Presenters are lateinit, so initData or onClick would throw if they ran before this method.
     */
    override fun configData() {
        mUserInfoPresenter = UserInfoPresenter(this)
        mUserInfoPresenter.setTag(this)
        mTextPresenter = TextPresenter(this)
        mTextPresenter.setTag(this)
    }

    override fun initData() {
        // The profile is requested only when the stored user id is zero or greater; a negative
        // stored value skips the request.
        if (spGetUserInt(Constant.USER_ID) >= 0)
            mUserInfoPresenter.getUserInfo()
    }

    /**
     * One dispatcher handles every menu view registered in initView; most entries only start an
     * activity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            //设置
            R.id.iv_setting -> startActivity(Intent(activity, SettingActivity::class.java))
            //查看个人主页
            R.id.ll_user_info -> startActivity(Intent(activity, UserCentreActivity::class.java).putExtra(Constant.DATA, spGetUserInt(Constant.USER_ID)))
            //我的收藏
            R.id.tv_collect -> startActivity(Intent(activity, MyCollectActivity::class.java))
            //我的订单
            R.id.tv_order -> startActivity(Intent(activity, OrderListActivity::class.java))
            //购物车
            R.id.tv_shop_cart -> startActivity(Intent(activity, ShopCartActivity::class.java))
            //我的粉丝
            R.id.tv_fans -> startActivity(Intent(activity, FollowOrFansListActivity::class.java).putExtra(Constant.TYPE, 2))
            //我的关注
            R.id.tv_follow -> startActivity(Intent(activity, FollowOrFansListActivity::class.java).putExtra(Constant.TYPE, 1))
            //我的金币
            R.id.ll_my_gold -> startActivity(Intent(activity, MyGoldOrIntegralActivity::class.java).putExtra(Constant.TYPE, 1))
            //我的积分
            R.id.ll_my_integral -> startActivity(Intent(activity, MyGoldOrIntegralActivity::class.java).putExtra(Constant.TYPE, 2))
            //我的勋章
            R.id.ll_medal -> startActivity(Intent(activity, MyMedalActivity::class.java))
            //我的收货地址
            R.id.ll_address -> startActivity(Intent(activity, AddressListActivity::class.java))
            //后台管理
            R.id.ll_admin -> startActivity(Intent(activity, AdminActivity::class.java))
            //联系客服
            R.id.ll_contact_server -> {
                // The loading indicator shown here is hidden again in onTextData on success or in
                // showApiError on failure.
                loading()
                mTextPresenter.getTextData(Api.SERVER_TEL)
            }
            //发展阅读计划
            R.id.ll_develop_plan -> {
                // Only an is_exam value of 1 opens the plan; any other value, or no profile loaded
                // yet, opens the answer log instead.
                if (mData != null && mData!!.is_exam == 1)
                    startActivity(Intent(activity, DevelopReadingPlanActivity::class.java))
                else
                    startActivity(Intent(activity, DevelopReadingAnswerLogActivity::class.java))
            }
            //意见反馈
            R.id.ll_feed_back -> startActivity(Intent(activity, FeedBackActivity::class.java).putExtra(Constant.DATA, 0))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached here so that neither calls back into a destroyed view.
        mUserInfoPresenter.detachView()
        mTextPresenter.detachView()
    }

    override fun onUserInfo(data: UserInfoBean) {
        // Cached so later clicks can use fields such as is_exam without another request.
        mData = data
        UserInfoUtils.saveUserInfo(data)
        tv_user_name.text = data.nickname
        // When the fragment is detached, activity is null and the avatar load is skipped; the name
        // is still set.
        if (activity != null)
            iv_user_img.loadCircle(activity!!, data.face, R.mipmap.ic_def_user_img)
        // An auth value of "0" hides the admin entry and its divider; any other value, including
        // an empty string, shows both.
        if (data.auth == "0") {
            ll_admin.gone()
            view_line_admin.gone()
        } else {
            ll_admin.visible()
            view_line_admin.visible()
        }
    }

    override fun onTextData(data: String) {
        hideLoading()
        try {
            // For example, data "12345" becomes "tel:12345"; ACTION_DIAL only fills in the number
            // and does not place the call. A failure such as having no dialer app is caught and
            // printed.
            startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$data")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both presenters share this error callback, so it has to clear the loading that the
     * contact-service click started.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("UserFragment")
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the profile each time the fragment resumes, for example when returning from
        // the settings or profile screens.
        initData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view check keeps the request from running before the view exists, when a pager
        // changes visibility early.
        if (isVisibleToUser && view != null)
            initData()
    }

    /**
     * Handles string events on the main thread; the login-success event reloads the profile
     * through initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        when (event) {
            //登录成功
            Constant.EVENT_BUS_LOGIN_SUCCESS -> initData()
            //退出登录
            Constant.EVENT_BUS_LOGOUT_SUCCESS -> {

            }
        }
    }
}
