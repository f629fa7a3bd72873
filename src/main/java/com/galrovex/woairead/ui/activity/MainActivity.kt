package com.galrovex.woairead.ui.activity

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Toast
import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.app.App
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.AppUpdateContract
import com.galrovex.woairead.contract.ConfigContract
import com.galrovex.woairead.contract.MessageNumContract
import com.galrovex.woairead.entity.AppUpdateBean
import com.galrovex.woairead.entity.ConfigBean
import com.galrovex.woairead.entity.MessageNumBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AppConfigPresenter
import com.galrovex.woairead.presenter.AppUpdatePresenter
import com.galrovex.woairead.presenter.MessageNumPresenter
import com.galrovex.woairead.ui.fragment.HomeFragment
import com.galrovex.woairead.ui.fragment.IssueFragment
import com.galrovex.woairead.ui.fragment.MessageFragment
import com.galrovex.woairead.ui.fragment.UserFragment
import com.galrovex.woairead.ui.popup.UpdatePopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener,
        MessageNumContract.View, AppUpdateContract.View, ConfigContract.View {
    override fun getLayoutId() = R.layout.activity_main
    private var lastTime: Long = 0
    private lateinit var mMessageNumPresenter: MessageNumPresenter
    private lateinit var mAppUpdatePresenter: AppUpdatePresenter
    private lateinit var mAppConfigPresenter: AppConfigPresenter

    override fun configView() {
        StatusBarCompat.setTranslucent(window, true)

        ll_tab_home.setOnClickListener(this)
        ll_tab_second.setOnClickListener(this)
        ll_tab_third.setOnClickListener(this)
        ll_tab_fourth.setOnClickListener(this)
        ll_tab_user.setOnClickListener(this)
    }

    override fun configData() {
        EventBus.getDefault().register(this)

        val list = ArrayList<Fragment>()
        list.add(HomeFragment())
        list.add(IssueFragment())
        list.add(MessageFragment())
        list.add(UserFragment())

        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, list)
        viewPager.offscreenPageLimit = 4
        pagerChange()

        mMessageNumPresenter = MessageNumPresenter(this)
        mMessageNumPresenter.tag = this
        mAppUpdatePresenter = AppUpdatePresenter(this)
        mAppUpdatePresenter.tag = this
        mAppConfigPresenter = AppConfigPresenter(this)
        mAppConfigPresenter.tag = this
    }

    private fun pagerChange() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                switchFrgment(position)
            }
        })
    }

    override fun initData() {
        mMessageNumPresenter.getData()
        mAppUpdatePresenter.update()
        mAppConfigPresenter.getConfig()
    }

    private fun switchFrgment(id: Int) {
        mMessageNumPresenter.getData()
        viewPager.setCurrentItem(id, false)
        resetTabState()
        when (id) {
            0 -> {
                iv_tab_home.setImageResource(R.mipmap.ic_tab_home_selected)
                tv_tab_home.setTextColor(resources.getColor(R.color.app_color))
            }
            1 -> {
                iv_tab_second.setImageResource(R.mipmap.ic_tab_second_selected)
                tv_tab_second.setTextColor(resources.getColor(R.color.app_color))
            }
            2 -> {
                iv_tab_fourth.setImageResource(R.mipmap.ic_tab_fourth_selected)
                tv_tab_fourth.setTextColor(resources.getColor(R.color.app_color))
            }
            3 -> {
                iv_tab_user.setImageResource(R.mipmap.ic_tab_user_selected)
                tv_tab_user.setTextColor(resources.getColor(R.color.app_color))
            }
        }
    }

    private fun resetTabState() {
        iv_tab_home.setImageResource(R.mipmap.ic_tab_home_unselect)
        tv_tab_home.setTextColor(resources.getColor(R.color.font_sub_gray))
        iv_tab_second.setImageResource(R.mipmap.ic_tab_second_unselect)
        tv_tab_second.setTextColor(resources.getColor(R.color.font_sub_gray))
        iv_tab_third.setImageResource(R.mipmap.ic_tab_third_unselect)
        tv_tab_third.setTextColor(resources.getColor(R.color.font_sub_gray))
        iv_tab_fourth.setImageResource(R.mipmap.ic_tab_fourth_unselect)
        tv_tab_fourth.setTextColor(resources.getColor(R.color.font_sub_gray))
        iv_tab_user.setImageResource(R.mipmap.ic_tab_user_unselect)
        tv_tab_user.setTextColor(resources.getColor(R.color.font_sub_gray))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_tab_home -> switchFrgment(0)
            R.id.ll_tab_second -> switchFrgment(1)
            R.id.ll_tab_third -> {
            }
            R.id.ll_tab_fourth -> {
                if (isLogin(this)) switchFrgment(2)
            }
            R.id.ll_tab_user -> {
                if (isLogin(this)) switchFrgment(3)
            }
        }
    }

    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastTime < 2000) {
            super.onBackPressed()
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
            lastTime = System.currentTimeMillis()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mAppUpdatePresenter.detachView()
        mMessageNumPresenter.detachView()
        mAppConfigPresenter.detachView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        when (event) {
        // 退出登录
            Constant.EVENT_BUS_LOGOUT_SUCCESS -> {
                switchFrgment(0)
                tv_message_num.gone()
            }
        // 登录成功
            Constant.EVENT_BUS_LOGIN_SUCCESS -> {
                mMessageNumPresenter.getData()
            }
            Constant.EVENT_BUS_REFRESH_MESSAGE_NUMBER -> {
                mMessageNumPresenter.getData()
            }
        }
    }

    override fun onUpdate(data: AppUpdateBean) {
        if (data.version != "2.0.8") {
            if (data.status == 2) {
                UpdatePopup(this)
                        .setData(data)
                        .showPopupWindow()
            }
        }
    }

    override fun onMessageNumData(data: MessageNumBean) {
        if (data.countN > 0) {
            tv_message_num.visible()
            tv_message_num.text = if (data.countN > 99) "99+" else data.countN.toString()
        } else {
            tv_message_num.gone()
        }
        iv_issue_num.setGone(data.countQ > 0)
    }

    override fun onConfig(data: ConfigBean) {
        if (data.display == 1) {
            App.app.initThird()
        }
    }

    override fun showApiError(e: ApiException) {
        logE(e.toString(), "MainActivity")
    }
}
