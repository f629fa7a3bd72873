/*
 * Shows the detail screen for one activity whose integer id comes from the launching intent, and
 * lets the user join it, sign in, pay, share or report it. configData sets up the presenter, the
 * three-page ViewPager and both popups; initData then asks the presenter for the detail, and the
 * presenter answers through onDoingDetailRule, onPartakeDoing, onShareData or showApiError.
 * onDoingDetailRule stores the result in mData, and the sign-in click branches on mData's flags.
 * Tab clicks, page changes and EventBus messages all move the same ViewPager, whose page change
 * keeps the tab highlight and the scroll container in step. Child screens that finish with result
 * 200 or 999 reload the detail and both list fragments.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.DoingDetailRuleContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.DoingShareBean
import com.galrovex.woairead.entity.EventBusMessageEntity
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingDetailRulePresenter
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.ui.fragment.DoingDetailRankingFragment
import com.galrovex.woairead.ui.fragment.DoingDetailRuleFragment
import com.galrovex.woairead.ui.fragment.DoingDetailSignInLogFragment
import com.galrovex.woairead.ui.popup.DoingDetailMenuPopup
import com.galrovex.woairead.ui.popup.DoingPartakePayPopup
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import com.zh.sdk.login.PlatformType
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.listener.ShareListener
import com.zh.sdk.login.share_media.ShareWebMedia

import kotlinx.android.synthetic.main.activity_doing_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Describe：活动详情
 */
class DoingDetailActivity : BaseActivity(), DoingDetailRuleContract.View, View.OnClickListener, DoingPartakePayPopup.PayListener, DoingDetailMenuPopup.PopupMenuClickListener, ShareListener {

    /**
     * Publisher uid from the latest detail; it stays 0 until the detail arrives, and avatar clicks
     * are ignored while it is 0.
     */
    private var detailUserId = 0
    lateinit var mDoingDetailRulePresenter: DoingDetailRulePresenter
    lateinit var mDoingDetailRuleFragment: DoingDetailRuleFragment
    lateinit var mDoingDetailRankingFragment: DoingDetailRankingFragment
    lateinit var mDoingDetailSignInLogFragment: DoingDetailSignInLogFragment
    lateinit var tabFragments: ArrayList<Fragment>
    /**
     * Activity id read from the intent in configData; 0 when the extra is missing.
     */
    var id = 0
    /**
     * Assigned only in onDoingDetailRule, so code that runs before the detail loads must check
     * isInitialized, as the sign-in click does.
     */
    lateinit var mData: DoingBean
    lateinit var mDoingDetailMenuPopup: DoingDetailMenuPopup
    lateinit var mDoingPartakePayPopup: DoingPartakePayPopup

    override fun getLayoutId(): Int {
        return R.layout.activity_doing_detail
    }

    /**
     * Also used as the refresh path after joining and after a successful child screen; the loading
     * dialog is closed by onDoingDetailRule or showApiError. It relies on configData having
     * already set id and the presenter.
     */
    override fun initData() {
        loading()
        mDoingDetailRulePresenter.getDetailRule(id)
    }

    override fun configView() {
        // Paired with the unregister in onDestroy; needed for onEventBusMessage to receive ranking
        // clicks.
        EventBus.getDefault().register(this)
        iv_more.setImageResource(R.mipmap.ic_more)
        iv_more.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_doing_detail.setOnClickListener(this)
        tv_ranking.setOnClickListener(this)
        tv_sign_in_log.setOnClickListener(this)
        tv_sign_in.setOnClickListener(this)
        tv_doing_prize_result.setOnClickListener(this)
        iv_copy.setOnClickListener(this)
        iv_user_img.setOnClickListener(this)
    }

    override fun configData() {
        id = intent.getIntExtra(Constant.DATA, 0)
        mDoingDetailRulePresenter = DoingDetailRulePresenter(this)
        mDoingDetailRulePresenter.setTag(this)
        mDoingDetailRuleFragment = DoingDetailRuleFragment()
        // The ranking and sign-in log fragments get the id when they are created, while the rule
        // fragment gets its data later through setData.
        mDoingDetailRankingFragment = DoingDetailRankingFragment.getInstance(id)
        mDoingDetailSignInLogFragment = DoingDetailSignInLogFragment.getInstance(id)
        // List order fixes the page indexes, 0 rule, 1 ranking and 2 sign-in log, which the tab
        // clicks, setTabStatus and the EventBus handler all assume.
        tabFragments = arrayListOf(mDoingDetailRuleFragment, mDoingDetailRankingFragment, mDoingDetailSignInLogFragment)
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        setViewPagerChange()
        // A limit of 3 with 3 pages keeps every fragment alive, so refreshData can be called on
        // pages that are not showing.
        viewPager.offscreenPageLimit = tabFragments.size
        // Page 0 is shown first, so the rule fragment starts as the scroll target until a page
        // change replaces it.
        scrollable.getHelper().setCurrentScrollableContainer(mDoingDetailRuleFragment)
        mDoingPartakePayPopup = DoingPartakePayPopup(this)
        // The popup passes this id back through onPaySuccess and onPayCancel.
        mDoingPartakePayPopup.doingId = id
        mDoingPartakePayPopup.mPayListener = this
        mDoingDetailMenuPopup = DoingDetailMenuPopup(this)
        mDoingDetailMenuPopup.setOnPopupMenuClickListener(this)
    }

    private fun setViewPagerChange() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                clearTabStatus()
                setTabStatus(position)
                // The cast needs every fragment in tabFragments to implement ScrollableContainer;
                // otherwise it throws ClassCastException.
                scrollable.getHelper().setCurrentScrollableContainer(tabFragments[position] as ScrollableHelper.ScrollableContainer)
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_back //返回
            -> finish()
            R.id.iv_more //拉起活动详情弹窗
            -> mDoingDetailMenuPopup.showPopupWindow(v)
            R.id.tv_doing_detail //展示活动详情
            -> viewPager.currentItem = 0
            R.id.tv_ranking //展示排行榜
            -> viewPager.currentItem = 1
            R.id.tv_sign_in_log //展示签到记录
            -> {
                // Resets userId to "0" and reloads before switching. The EventBus ranking path
                // switches to page 2 without resetting userId.
                mDoingDetailSignInLogFragment.userId = "0"
                mDoingDetailSignInLogFragment.refreshData()
                viewPager.currentItem = 2
            }
            R.id.tv_sign_in //签到
            -> {
                // Returns without any message when not logged in or when the detail has not loaded
                // yet.
                if (!isLogin() || !this::mData.isInitialized) {
                    return
                }
                if (mData.is_expire == 2) {
                    "该活动已结束，不能再参与！".toast()
                    return
                }
                // This check runs before the is_record check, so when is_activity is 2 the sign-in
                // screen opens even if is_record is 2.
                if (mData.is_activity == 2) {
                    // Request code 0. onActivityResult checks only the result code.
                    startActivityForResult(Intent(this@DoingDetailActivity, SignInDoingActivity::class.java)
                            .putExtra(Constant.DATA, id)
                            .putExtra(Constant.ID, mData.ua_id)
                            , 0)
                    return
                }
                if (mData.is_record == 2) {
                    "今天已打卡".toast()
                    return
                }
                // Reached only when is_activity is not 2. An ongoing, limited activity where
                // activity equals cyrs counts as full, e.g. 50 and 50.
                if (mData.is_expire == 1 && mData.isxz == 2 && mData.activity == mData.cyrs) {
                    "该活动参与人数已满，不能再参与！".toast()
                    return
                }
                // Free join. The presenter reply goes to onPartakeDoing, which reloads the detail.
                if (mData.pay == 0 && mData.is_activity == 1) { //免费参与
                    loading()
                    mDoingDetailRulePresenter.partakeDoing(id)
                    return
                }
                // The publisher's own paid activity shows csjj labelled as initial bonus, not the
                // join fee cyje.
                if (mData.isjl == 2 && mData.pay == 1 && mData.uid == spGetUserInt(Constant.USER_ID)) { //付费参与，且是自己发布的付费活动
                    mDoingPartakePayPopup.setMoney(mData.csjj.toString())
                    mDoingPartakePayPopup.setType("初始奖金")
                    mDoingPartakePayPopup.showPopupWindow()
                    return
                }
                // If no branch matches, for example pay 1 with isjl not 2, the click does nothing.
                if (mData.isjl == 2 && mData.is_activity == 1) { //付费参与
                    mDoingPartakePayPopup.setMoney(mData.cyje.toString())
                    mDoingPartakePayPopup.showPopupWindow()
                    return
                }
            }
            R.id.tv_doing_prize_result //查看奖励情况
            -> startActivity(Intent(this@DoingDetailActivity, DoingBonusActivity::class.java).putExtra(Constant.DATA, id))
            R.id.iv_copy //复制编号
            -> {
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the shown number, which is data.code once the detail has loaded.
                cmb.primaryClip = ClipData.newPlainText("Label", tv_doing_num.text.toString())
                "复制成功".toast()
            }
            R.id.iv_user_img //进入个人中心
            -> {
                if (detailUserId != 0) {
                    pushUserCenter(detailUserId)
                }
            }
        }
    }

    /**
     * Any menu view other than tv_share opens the report screen with TYPE 4.
     */
    override fun onPopupMenuClick(v: View) {
        if (v.id == R.id.tv_share) {
            loading()
            mDoingDetailRulePresenter.getShareData(id)
        } else {
            startActivity(Intent(this@DoingDetailActivity, ReportActivity::class.java).putExtra(Constant.TYPE, 4).putExtra(Constant.ID, id))
        }
    }

    /**
     *  设置按钮状态
     */
    private fun setTabStatus(i: Int) {
        // Indexes other than 0 to 2 leave every tab in the cleared state, so this must follow
        // clearTabStatus.
        when (i) {
            0 -> {
                tv_doing_detail.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_doing_detail.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
            }
            1 -> {
                tv_ranking.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_ranking.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
            }
            2 -> {
                tv_sign_in_log.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_sign_in_log.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
            }
        }
    }

    /**
     *  清除按钮状态
     */
    private fun clearTabStatus() {
        tv_doing_detail.setTextColor(ContextCompat.getColor(this, R.color.gray_86))
        tv_doing_detail.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_f9))
        tv_ranking.setTextColor(ContextCompat.getColor(this, R.color.gray_86))
        tv_ranking.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_f9))
        tv_sign_in_log.setTextColor(ContextCompat.getColor(this, R.color.gray_86))
        tv_sign_in_log.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_f9))
    }

    /**
     * Success and cancel both open the result screen with request code 0 and differ only in TYPE,
     * 1 or 2. Only the cancel path dismisses the popup here.
     */
    override fun onPaySuccess(doingId: Int, money: String) {
        startActivityForResult(Intent(this@DoingDetailActivity, DoingPayResultActivity::class.java)
                .putExtra(Constant.ID, doingId)
                .putExtra(Constant.DATA, money)
                .putExtra(Constant.TYPE, 1), 0) //成功
    }

    override fun onPayCancel(doingId: Int, money: String) {
        startActivityForResult(Intent(this@DoingDetailActivity, DoingPayResultActivity::class.java)
                .putExtra(Constant.ID, doingId)
                .putExtra(Constant.DATA, money)
                .putExtra(Constant.TYPE, 2), 0) //取消
        mDoingPartakePayPopup.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so replies arriving after destruction are not sent to this view.
        mDoingDetailRulePresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDoingDetailRule(data: DoingBean) {
        mData = data
        hideLoading()
        scrollable.visible()
        // The menu with share and report is hidden when status is 2.
        iv_more.setGone(data.status == 2)
        detailUserId = data.uid
        tv_title.text = data.title
        tv_doing_num.text = data.code.toString()
        tv_user_name.text = data.nickname
        tv_date.text = data.time
        // For example, "2020-01-02" and "2020-02-01" show as "2020/01/02 - 2020/02/01".
        tv_start_end_date.text = data.startime.replace("-", "/") + " - " + data.endtime.replace("-", "/")
        tv_status.text = getStatus(data)
        if (data.is_authority == 2) {
            iv_tag.setImageResource(R.mipmap.ic_authority)
        }
        iv_user_img.loadCircle(this, data.face, R.mipmap.ic_def_user_img)
        // Same full-and-not-joined condition that setSignInStatus uses to gray the button.
        tv_full_hint.visibility = if (data.is_expire == 1 && data.isxz == 2 && data.activity == data.cyrs && data.ua_id == 0) View.VISIBLE else View.GONE
        // mData is the same object as data, which was assigned above.
        if (mData.is_expire == 2) {
            iv_date.setImageResource(R.mipmap.ic_doing_date_gray)
            tv_start_end_date.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
            tv_status.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        }
        // The bonus-result link appears only for an expired activity with isjl 2.
        tv_doing_prize_result.visibility = if (data.is_expire == 2 && data.isjl == 2) //过期并且有奖励
            View.VISIBLE else View.GONE
        mDoingDetailRuleFragment.setData(data)
        setSignInStatus()
    }

    private fun getStatus(data: DoingBean): String {
        // The first match wins. For example, status 2, pay 1 and is_expire 2 gives "去付款", not
        // "已结束". Unmatched cases give an empty string.
        return when {
            data.status == 1 -> "未审核"
            data.pay == 1 -> "去付款"
            data.is_expire == 1 -> "进行中"
            data.is_expire == 2 -> "已结束"
            else -> {
                ""
            }
        }
    }

    private fun setSignInStatus() {
        // Text depends only on is_activity; the background below is gray when the activity has
        // expired or is full and not joined.
        tv_sign_in.text = if (mData.is_activity == 1) "参与" else "打卡"
        tv_sign_in.setBackgroundResource(when {
            mData.is_expire == 2 -> //过期
                R.drawable.bg_gray_d8_circle_size_48
            mData.isxz == 2 -> { // 限制参与人数
                // A full activity stays highlighted for users who have already joined (ua_id not
                // 0), so they can still sign in.
                if (mData.activity == mData.cyrs) { //参与人数已满
                    if (mData.ua_id == 0) //未参与
                        R.drawable.bg_gray_d8_circle_size_48
                    else //已参与
                        R.drawable.bg_main_circle_size_48
                } else {
                    R.drawable.bg_main_circle_size_48
                }
            }
            else -> {
                R.drawable.bg_main_circle_size_48
            }
        })
        // Applied last, so a sign-in recorded today overrides both the text and the background
        // chosen above.
        if (mData.is_record == 2) { // 今天已打卡
            tv_sign_in.text = "已打卡"
            tv_sign_in.setBackgroundResource(R.drawable.bg_gray_d8_radius_4_size_80_36)
        }
    }

    /**
     * Ignores the returned string and reloads the detail, so the button reflects the new join
     * state.
     */
    override fun onPartakeDoing(data: String) {
        hideLoading()
        initData()
    }

    /**
     * Shows the server message to the user and logs the full exception.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("DoingDetailActivity")
    }

    override fun onShareData(data: DoingShareBean) {
        hideLoading()
        val shareMedia = ShareWebMedia()
        shareMedia.webPageUrl = data.url
        shareMedia.title = data.title
        // The thumbnail is always the app logo, whatever the activity shows.
        shareMedia.setThumb(BitmapFactory.decodeResource(resources, R.mipmap.logo, null))
        shareMedia.description = data.title
        // Always shares to the WeChat moments platform; the result comes back through onComplete,
        // onError or onCancel below.
        SocialApi.get(this).doShare(this@DoingDetailActivity, PlatformType.WEIXIN_CIRCLE, shareMedia, this@DoingDetailActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted. Result 200 or 999 reloads the detail, the ranking and the
        // sign-in log.
        if (resultCode == 200 || resultCode == 999) { //操作成功，刷新页面
            initData()
            mDoingDetailRankingFragment.refreshData()
            mDoingDetailSignInLogFragment.refreshData()
        }
    }

    /**
     * Delivered on the main thread, so the ViewPager can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: EventBusMessageEntity) {
        // A ranking click reported by another component jumps to the sign-in log page.
        if (event.type == Constant.EVENT_BUS_RANKING_CLICK) {
            viewPager.currentItem = 2
        }
    }

    /**
     * Share callbacks only show a toast and do not refresh anything.
     */
    override fun onComplete(platformType: PlatformType?) {
        "分享成功".toast()
    }

    override fun onError(platformType: PlatformType?, msg: String?) {
        "分享失败".toast()
    }

    override fun onCancel(platformType: PlatformType?) {
        "分享取消".toast()
    }

}
