/*
 * Screen for changing the login password by SMS code. Tapping get-code sends an 11-character phone
 * number through SendMsgCodePresenter. A successful send disables that button and starts a
 * 60-second countdown; when the countdown ends, setSendCodeStatus decides whether to re-enable it.
 * Tapping done validates all fields in order and sends mobile, code and password to
 * Api.CHANGE_PASSWORD through CommonPresenter. Both presenters share showApiError and are detached
 * in onDestroy.
 */
package com.galrovex.woairead.ui.activity.user

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.SendMsgCodeContract
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.SendMsgCodePresenter

import kotlinx.android.synthetic.main.activity_change_password.*

/**
 * Description: 修改密码
 */

class ChangePasswordActivity : BaseActivity(), View.OnClickListener, CommonContract.View, SendMsgCodeContract.View {
    override fun getLayoutId(): Int = R.layout.activity_change_password
    override fun initData() {
    }

    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mSendMsgCodePresenter: SendMsgCodePresenter

    // Runs 60 seconds and ticks about once per second.
    private val mCountDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds are found by integer division. For example, 45900 ms left gives 45,
            // shown as "重新发送（45s）".
            tv_get_code.text = "重新发送（" + millisUntilFinished / 1000 + "s）"
        }

        override fun onFinish() {
            tv_get_code.text = "重新发送"
            // The label now equals one of the idle labels, so the button is re-enabled if the
            // phone field still holds 11 characters.
            setSendCodeStatus()
        }
    }

    override fun configView() {
        tv_title.text = "修改登录密码"
        iv_back.setOnClickListener(this)
        tv_get_code.setOnClickListener(this)
        btn_done.setOnClickListener(this)
    }

    override fun configData() {

        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mSendMsgCodePresenter = SendMsgCodePresenter(this)
        mSendMsgCodePresenter.setTag(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.tv_get_code -> {
                // Exactly 11 characters are required; the content is not checked further.
                if (et_phone.text.isNotEmpty() && et_phone.text.length == 11) {
                    loading(this)
                    // The number 3 is sent as the code type.
                    mSendMsgCodePresenter.sendCode(et_phone.text.toString(), 3)
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.btn_done -> {
                if (isInputEmpty()) {
                    loading(this)
                    val params = HttpParams()
                    params.put("mobile", et_phone.text.toString())
                    params.put("code", et_code.text.toString())
                    params.put("password", et_password.text.toString())
                    mCommonPresenter.option(Api.CHANGE_PASSWORD, params)
                }

            }
        }

    }

    // Returns true only when every check passes. The first failing check, in the order phone,
    // phone length, code, password, repeat, match, shows its message and returns false.
    private fun isInputEmpty(): Boolean {
        when {
            et_phone.text.isNullOrBlank() -> toast("请输入手机号")
            et_phone.text.length != 11 -> toast("请输入正确的手机号")
            et_code.text.isNullOrBlank() -> toast("请输入验证码")
            et_password.text.isNullOrBlank() -> toast("请输入密码")
            et_re_password.text.isNullOrBlank() -> toast("请再次输入密码")
            et_password.text.toString() != et_re_password.text.toString() -> toast("两次密码输入不一致，请重新输入")
            else -> return true
        }
        return false
    }

    // The server's message is shown and the screen closes, whatever the type value is.
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        toast(data)
        finish()
    }

    override fun onSendSuccess(data: String) {
        toast("发送成功")
        hideLoading()
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        // The button stays disabled until the timer's onFinish runs.
        mCountDownTimer.start()
    }

    // Handles errors from both presenters, so the loading indicator is hidden whichever request
    // failed.
    override fun showApiError(e: ApiException) {
        hideLoading()
        toast(e.msg)
        logE(e.toString(), "FindPasswordActivity")

    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonPresenter.detachView()
        mSendMsgCodePresenter.detachView()
    }

    // Returns true only for an 11-character phone and an idle label. During the countdown the
    // label includes the seconds, so this returns false.
    private fun getEnabledStatus(et: EditText, tv: TextView): Boolean {
        return et.text.toString().isNotEmpty() &&
                et.text.toString().length == 11 &&
                (tv.text.toString() == "重新发送" || tv.text.toString() == "获取验证码")
    }

    private fun setSendCodeStatus() {
        if (getEnabledStatus(et_phone, tv_get_code)) {
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.app_color))
        } else {
            tv_get_code.isEnabled = false
            tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        }
    }
}
