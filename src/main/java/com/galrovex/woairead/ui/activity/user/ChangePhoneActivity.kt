/*
 * Changes the bound phone number in two steps: an SMS code is requested for the number in
 * et_phone, then the number and code are posted to Api.CHANGE_PHONE. configView wires the clicks,
 * and configData builds both presenters and the hint popup, so configData must run before any
 * click or callback uses them. After a code is sent, tv_get_code is locked and a 60-second
 * countdown runs; when it ends, the button can be enabled again. If a submit sent with agree 1
 * fails with error code 3, the popup opens, and confirming it resends the number and code with
 * agree 2.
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
import com.galrovex.woairead.ui.popup.HintPopup
import kotlinx.android.synthetic.main.activity_change_phone.*

/**
 * 修改手机号码页面
 */
class ChangePhoneActivity : BaseActivity(), View.OnClickListener, CommonContract.View,
    SendMsgCodeContract.View {

    // 请求通用控制器
    private lateinit var mCommonPresenter: CommonPresenter
    // 提示弹框
    private lateinit var mHintPopup: HintPopup
    // 请求发送验证码控制器
    private lateinit var mSendMsgCodePresenter: SendMsgCodePresenter

    override fun initData() {


    }

    override fun configView() {
        tv_title.text = "修改手机号码"

        iv_back.setOnClickListener(this)
        tv_get_code.setOnClickListener(this)
        btn_done.setOnClickListener(this)
    }

    // Both presenters take this activity as view and tag. onDestroy detaches them, so these
    // lateinit fields must be set by then, or reading them throws.
    override fun configData() {
        // 初始化
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this) // 设置tag
        // 初始化
        mSendMsgCodePresenter = SendMsgCodePresenter(this)
        mSendMsgCodePresenter.setTag(this) // 设置tag

        mHintPopup = HintPopup(this)
        // Runs when the user confirms the popup that showApiError opens for code 3. Both fields
        // are read again at that moment, so any edits made while the popup is open are sent.
        mHintPopup.listener = {
            loading()
            val params = HttpParams()
            params.put("mobile", et_phone.text.toString())
            params.put("code", et_code.text.toString())
            params.put("agree", 2)
            // 提交给服务器
            mCommonPresenter.option(Api.CHANGE_PHONE, params)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_change_phone

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            // isInputEmpty returns true only when every check passes, so the request is sent only
            // for valid input.
            R.id.btn_done -> if (isInputEmpty()) {
                loading(this)
                val params = HttpParams()
                params.put("mobile", et_phone.text.toString())
                params.put("code", et_code.text.toString())
                params.put("agree", 1)
                // 提交给服务器
                mCommonPresenter.option(Api.CHANGE_PHONE, params)
            }
            R.id.tv_get_code -> { // 发送验证码
                // The length check alone already rejects an empty field. A 10- or 12-digit entry
                // shows the toast and sends nothing.
                if (et_phone.text.isNullOrEmpty() || et_phone.text.length != 11) {
                    Toast.makeText(this@ChangePhoneActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    return
                }
                loading(this)
                // 发送验证码
                mSendMsgCodePresenter.sendCode(et_phone.text.toString(), 4)
            }
        }
    }

    /**
     * 获取验证码的倒计时器
     */
    private val mCountDownTimer = object : CountDownTimer(60000, 1000) {

        // l is the remaining time in milliseconds, and integer division truncates, so 59500 ms
        // shows as 59s.
        override fun onTick(l: Long) {
            tv_get_code.text = "重新发送（" + l / 1000 + "s）"
        }

        // The label is reset first because getEnabledStatus enables the button only when the label
        // reads 重新发送 or 获取验证码. The result then depends only on whether et_phone still holds 11
        // characters.
        override fun onFinish() {
            tv_get_code.text = "重新发送"
            setSendCodeStatus()
        }
    }

    /**
     * 校验输入，全部有效时返回true
     */
    private fun isInputEmpty(): Boolean {
        // Checks run in order, and only the first failure is toasted. A field of spaces counts as
        // blank, so it gets 请输入手机号 rather than the length message.
        when {
            // 手机号码不能为空
            et_phone.text.isNullOrBlank() -> toast("请输入手机号")
            // 手机号码需为11位
            et_phone.text.length != 11 -> toast("请输入正确的手机号")
            // 验证码不能为空
            et_code.text.isNullOrBlank() -> toast("请输入验证码")
            else -> return true
        }
        return false
    }

    /**
     * 请求成功
     */
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        toast(data)
        finish()
    }

    /**
     * 发送验证码成功
     */
    override fun onSendSuccess(data: String) {
        toast("发送成功")
        hideLoading()
        // Together with the label check in getEnabledStatus, this keeps the button disabled until
        // the countdown ends.
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(ContextCompat.getColor(this@ChangePhoneActivity, R.color.font_sub_gray))
        mCountDownTimer.start()
    }

    /**
     * 请求异常
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("FindPasswordActivity")
        // Only code 3 opens the confirmation popup; every other error is just toasted.
        if (e.code == 3){
            mHintPopup.setContent(e.msg, e.code)
            mHintPopup.showPopupWindow()
        }else {
            toast(e.msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonPresenter.detachView()
        mSendMsgCodePresenter.detachView()
    }

    /**
     * 获取验证码按钮是否可用
     */
    private fun getEnabledStatus(et: EditText, tv: TextView): Boolean {
        return et.text.toString().isNotEmpty()&&et.text.toString().length == 11&&(tv.text.toString() == "重新发送"||tv.text.toString() == "获取验证码")
    }

    /**
     * 设置获取验证码状态
     */
    private fun setSendCodeStatus() {
        val status = getEnabledStatus(et_phone, tv_get_code)

        if (status) {
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this@ChangePhoneActivity, R.color.app_color))
        } else {
            tv_get_code.isEnabled = false
            tv_get_code.setTextColor(ContextCompat.getColor(this@ChangePhoneActivity, R.color.font_sub_gray))
        }
    }
}
