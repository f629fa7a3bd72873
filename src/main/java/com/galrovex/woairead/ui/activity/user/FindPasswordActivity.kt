/*
 * Runs a password-recovery screen where the user enters a phone number, requests an SMS code, then
 * submits the phone, code and new password. configData creates two presenters that both onClick
 * and onDestroy rely on. Results come back through onSendSuccess, onOptionSuccess and
 * showApiError, and each one dismisses the loading indicator. After a code is sent, the send
 * control is disabled and a 60-second countdown runs. When the countdown ends, the control is
 * re-enabled only if the phone field still holds 11 characters.
 */
package com.galrovex.woairead.ui.activity.user

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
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
import kotlinx.android.synthetic.main.activity_find_password.*

class FindPasswordActivity : BaseActivity(), View.OnClickListener, CommonContract.View, SendMsgCodeContract.View {

    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mSendMsgCodePresenter: SendMsgCodePresenter

    // Ticks every 1000 ms for 60000 ms, and onTick shows whole seconds by integer division, so
    // 59500 ms left displays 59s.
    private val mCountDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.text = "重新发送（${millisUntilFinished / 1000}s）"
        }

        override fun onFinish() {
            // The label must be set before setSendCodeStatus, because getEnabledStatus enables the
            // control only when the label equals one of its two accepted texts.
            tv_get_code.text = "重新发送"
            setSendCodeStatus()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_find_password
    }

    override fun initData() {

    }

    override fun configView() {
        tv_login.setOnClickListener(this)
        tv_get_code.setOnClickListener(this)
        btn_done.setOnClickListener(this)
    }

    // This must run before any click or onDestroy, since the presenters are lateinit and accessing
    // them uninitialised throws.
    override fun configData() {
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mSendMsgCodePresenter = SendMsgCodePresenter(this)
        mSendMsgCodePresenter.setTag(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_login -> finish()

            R.id.tv_get_code-> {
                // Only the length is compared to 11 here, so "1380000000" (10 characters) is
                // rejected while its characters are not examined.
                if (TextUtils.isEmpty(et_phone.text) || et_phone.text.length != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    return
                }
                loading(this)
                mSendMsgCodePresenter.sendCode(et_phone.text.toString(), 2)
            }

            R.id.btn_done -> {
                if (isInputEmpty()) {
                    loading(this)
                    val params = HttpParams()
                    params.put("mobile", et_phone.text.toString())
                    params.put("code", et_code.text.toString())
                    params.put("password", et_password.text.toString())
                    // On success onOptionSuccess shows the returned message and closes the screen,
                    // and on failure showApiError shows the error's msg.
                    mCommonPresenter.option(Api.FIND_PASSWORD, params)
                }
            }
        }
    }

    // Returns true when all inputs are filled in and valid
    private fun isInputEmpty() :Boolean{
        var status = false
        // The when stops at the first failing branch, so a blank phone and a blank code together
        // show only the phone message.
        when {
            et_phone.text.isNullOrBlank() -> "请输入手机号".toast()
            et_phone.text.length != 11 -> "请输入正确的手机号".toast()
            et_code.text.isNullOrBlank() -> "请输入验证码".toast()
            et_password.text.isNullOrBlank() -> "请输入密码".toast()
            else -> status = true
        }
        return status
    }

    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        data.toast()
        finish()
    }

    override fun onSendSuccess(data: String) {
        "发送成功".toast()
        hideLoading()
        // Disabling the control before starting the timer stops further taps from sending another
        // code during the countdown.
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        mCountDownTimer.start()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("FindPasswordActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonPresenter.detachView()
        mSendMsgCodePresenter.detachView()
        // Cancelling stops pending onTick or onFinish calls from updating views after the activity
        // is destroyed.
        mCountDownTimer.cancel()
    }

    private fun getEnabledStatus(et: EditText, tv: TextView): Boolean {
        // For example, phone "13800000000" with the label reset by onFinish returns true, while
        // any countdown label returns false.
        return !(et.text.toString().isNullOrEmpty()) && et.text.toString().length == 11 &&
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
