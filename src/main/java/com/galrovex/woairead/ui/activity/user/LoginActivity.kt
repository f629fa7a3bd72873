/*
 * Runs the sign-in screen, with phone-and-password login, WeChat login and a user protocol popup
 * that is shown once. Password login checks both fields, shows a loading indicator and passes the
 * values to LoginPresenter, which answers through onLoginSuccess or showApiError. WeChat login is
 * a chain of callbacks: the OAuth listener gets a code, swaps it for an access token, fetches the
 * profile and hands the profile fields to threadLogin, whose answer arrives in
 * onThreadLoginSuccess.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.util.Log
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.LoginContract
import com.galrovex.woairead.entity.ThirdLoginBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.spGetBoolean
import com.galrovex.woairead.extension.spPut
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.LoginPresenter
import com.galrovex.woairead.ui.popup.UserProtocolPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.TextChangeListener
import com.galrovex.woairead.utils.UserInfoUtils
import com.zh.sdk.login.PlatformConfig
import com.zh.sdk.login.PlatformType
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.api.WXApi
import com.zh.sdk.login.listener.AuthListener
import com.zh.sdk.login.util.LogUtils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(),
    View.OnClickListener,
    LoginContract.View,
    TextChangeListener.TextChange {
    // It is lateinit, so reading it before configData assigns it throws
    // UninitializedPropertyAccessException.
    private lateinit var mLoginPresenter: LoginPresenter
    private lateinit var mUserProtocolPopup: UserProtocolPopup

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
    }

    override fun configData() {
        //1.注册到微信
        PlatformConfig.setWeixin(Constant.WX_APP_ID)

        mLoginPresenter = LoginPresenter(this)
        mLoginPresenter.setTag(this)
    }

    override fun configView() {
        tv_find_password.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        tv_wechat_login.setOnClickListener(this)
        // Both watchers report to onTextChange, which reads both fields itself whichever view is
        // passed.
        et_phone.addTextChangedListener(TextChangeListener(et_phone, this))
        et_password.addTextChangedListener(TextChangeListener(et_phone, this))

        mUserProtocolPopup = UserProtocolPopup(this)
        // Tapping tv_cancel closes the login screen, and any other view stores SHOW_USER_PROTOCOL
        // as true, so the check below skips the popup on later launches.
        mUserProtocolPopup.listener = {
            when (it.id) {
                R.id.tv_cancel -> finish()
                else -> spPut(Constant.SHOW_USER_PROTOCOL, true)
            }
        }

        if (!spGetBoolean(Constant.SHOW_USER_PROTOCOL)) {
            mUserProtocolPopup.showPopupWindow()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_find_password -> startActivity(Intent(this, FindPasswordActivity::class.java))
            R.id.tv_register -> startActivity(Intent(this, RegisterActivity::class.java))
            // The request goes out only when isInputEmpty returns true, and a failed check has
            // already shown its toast.
            R.id.btn_done -> {
                if (isInputEmpty()) {
                    loading()
                    mLoginPresenter.login(et_phone.text.toString(), et_password.text.toString())
                }
            }
            R.id.tv_wechat_login -> {
                // The OAuth result comes back through the listener built by loginListener.
                SocialApi.get(this).doOauthVerify(this, PlatformType.WEIXIN, loginListener())
            }
        }
    }

    override fun onTextChange(view: View, s: String) {
        // For example, a 10-digit phone with an 8-character password leaves the button disabled.
        btn_done.isEnabled = et_phone.text.length == 11 && et_password.text.length >= 6
    }

    // Returns true only when the phone is non-blank and exactly 11 characters and the password is
    // non-blank; the checks run in that order, so only the first problem is toasted.
    private fun isInputEmpty(): Boolean {
        return when {
            et_phone.text.isNullOrBlank() -> {
                toast("请输入手机号").let { false }
            }
            et_phone.text.length != 11 -> {
                toast("请输入正确的手机号").let { false }
            }
            et_password.text.isNullOrBlank() -> {
                toast("请输入密码").let { false }
            }
            else -> {
                true
            }
        }
    }

    // Result code 999 is set before finishing so the starting activity receives it.
    override fun onLoginSuccess(data: String) {
        hideLoading()
        setResult(999)
        finish()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        toast(e.msg)
        logE(e.toString(), "LoginActivity")
    }

    private fun loginListener(): AuthListener {
        return object : AuthListener {
            override fun onComplete(platform_type: PlatformType, map: Map<String, String>) {
                Log.d("LoginActivity", "code：" + map["code"])
                // The OAuth code, app id and secret are exchanged for a token, and the response
                // goes to getWXApiListener.
                WXApi.getAccessToken(Constant.WX_APP_ID, Constant.WX_APP_SECRET, map["code"], getWXApiListener())
            }

            override fun onError(platform_type: PlatformType, err_msg: String) {
                Log.e("LoginActivity", err_msg)
                toast("微信登录失败")
            }

            override fun onCancel(platform_type: PlatformType) {
                toast("微信登录取消")
            }
        }
    }

    private fun getWXApiListener(): WXApi.Callback {
        return object : WXApi.Callback {
            /**
             * One callback handles both requests: a response with an access_token triggers the
             * user-info request with a new callback, and a response without one but with a unionid
             * is treated as the profile.
             */
            override fun onComplete(data: Map<String, String>) {
                // tokens are left out of the log
                logD(Convert.toJson(data - listOf("access_token", "refresh_token")), "LoginActivity")
                if (!data["access_token"].isNullOrBlank()) {
                    WXApi.getUserInfo(data["openid"], data["access_token"], getWXApiListener())
                } else if (!data["unionid"].isNullOrBlank()) {
                    // Missing fields are sent as empty strings.
                    mLoginPresenter.threadLogin(
                        data["unionid"] ?: "", data["openid"] ?: "",
                        data["nickname"] ?: "", data["sex"] ?: "",
                        data["headimgurl"] ?: ""
                    )
                } else {
                    toast("微信登录失败")
                }
            }

            override fun onError(msg: String?) {
                hideLoading()
                toast("微信登录失败")
                LogUtils.d(msg)
            }
        }
    }

    override fun onThreadLoginSuccess(data: ThirdLoginBean) {
        hideLoading()
        // Status 2 opens registration with the uid as a string extra; any other status saves the
        // uid and finishes without setting a result code.
        if (data.status == 2) {
            //跳转注册界面
            startActivity(
                Intent(this, RegisterActivity::class.java)
                    .putExtra(Constant.DATA, data.uid.toString())
            )
        } else {
            //保存用户信息，直接登录
            UserInfoUtils.save(data.uid)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter created in configData.
        mLoginPresenter.detachView()
    }
}
