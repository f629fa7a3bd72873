/*
 * Runs the sign-up screen. The user types a phone number, code, password, name and ID card number,
 * and picks a school and subject in a filter popup. The SMS code is requested through
 * SendMsgCodePresenter, which starts a 60-second resend countdown. Submitting checks every field,
 * then calls RegisterPresenter with an agree flag. API errors with codes 3 or 4 open HintPopup,
 * whose listener either opens FindPasswordActivity or submits again with agree set to 2. Both
 * presenters are created in configData and detached in onDestroy, so configData must run before
 * any click or destroy.
 */
package com.galrovex.woairead.ui.activity.user

import android.content.Intent
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.RegisterContract
import com.galrovex.woairead.contract.SendMsgCodeContract
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.RegisterPresenter
import com.galrovex.woairead.presenter.SendMsgCodePresenter
import com.galrovex.woairead.ui.popup.HintPopup
import com.galrovex.woairead.ui.popup.RegisterSchoolFilterPopup
import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册页面
 */
class RegisterActivity : BaseActivity(),
    View.OnClickListener,
    RegisterSchoolFilterPopup.SchoolCityListener,
    RegisterContract.View,
    SendMsgCodeContract.View {

    lateinit var mRegisterPresenter: RegisterPresenter
    lateinit var mSendMsgCodePresenter: SendMsgCodePresenter
    // Assigned only when the school row is clicked, and a new popup is built on every click.
    lateinit var mSchoolFilterPopup: RegisterSchoolFilterPopup
    lateinit var mHintPopup: HintPopup

    // These stay empty strings until onFilterData runs, and setParams sends them unchanged.
    var province: String = ""
    var city: String = ""
    var area: String = ""
    var schoolId: String = ""
    var school: String = ""
    var subjectId: String = ""   //科目id
    // Sent as the "agree" parameter: btn_done resets it to 1, and the hint popup listener sets it
    // to 2 before submitting again.
    var agree = 1   // 1 首次发送 2 已经提示用户过了

    override fun getLayoutId(): Int =
        R.layout.activity_register

    override fun initData() {
    }

    override fun configView() {
        tv_get_code.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        ll_school_course.setOnClickListener(this)
    }

    override fun configData() {
        mRegisterPresenter = RegisterPresenter(this)
        mRegisterPresenter.setTag(this)
        mSendMsgCodePresenter = SendMsgCodePresenter(this)
        mSendMsgCodePresenter.setTag(this)
        mHintPopup = HintPopup(this)
        // A type of 4 from the popup opens password recovery. Any other type submits the same form
        // again with agree = 2.
        mHintPopup.listener = { type ->
            if (type == 4) {
                startActivity(Intent(this, FindPasswordActivity::class.java))
            } else {
                agree = 2
                loading()
                mRegisterPresenter.register(setParams())
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_login -> finish()
            R.id.ll_school_course -> {
                mSchoolFilterPopup = RegisterSchoolFilterPopup(this, true)
                mSchoolFilterPopup.setOnSchoolCityListener(this)
                mSchoolFilterPopup.showPopupWindow()
            }
            R.id.btn_done -> {
                // isInputEmpty returns true only when every check passes, so registration starts
                // only on complete input.
                if (isInputEmpty()) {
                    loading()
                    agree = 1
                    mRegisterPresenter.register(setParams())
                }
            }
            R.id.tv_get_code -> {
                // The only check is that the phone field holds exactly 11 characters, the same
                // length rule that isInputEmpty and getEnabledStatus use.
                if (et_phone.text.isNullOrEmpty() || et_phone.text.length != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                } else {
                    loading(this)
                    mSendMsgCodePresenter.sendCode(et_phone.text.toString(), 1)
                }
            }
        }
    }

    // Checks run in order, and the first failing field shows its toast and returns false. For
    // example, a 10-character phone shows "请输入正确的手机号" before the code field is checked. The
    // subject is checked through tv_school_course, which only onFilterData fills.
    private fun isInputEmpty(): Boolean {
        return when {
            et_phone.text.isNullOrBlank() -> { "请输入手机号".toast(); false }
            et_phone.text.length != 11 -> { "请输入正确的手机号".toast(); false }
            et_code.text.isNullOrBlank() -> { "请输入验证码".toast(); false }
            et_password.text.isNullOrBlank() -> { "请输入密码".toast(); false }
            et_name.text.isNullOrBlank() -> { "请输入姓名".toast(); false }
            et_id_card.text.isNullOrBlank() -> { "请输入身份证号码".toast(); false }
            tv_school_course.text.isNullOrBlank() -> { "请选择科目".toast(); false }
            else -> true
        }
    }

    /**
     * 组装注册请求参数
     */
    private fun setParams(): HttpParams {
        val hp = HttpParams()
        hp.put("mobile", et_phone.text.toString())
        hp.put("code", et_code.text.toString())
        hp.put("password", et_password.text.toString())
        hp.put("username", et_name.text.toString())
        hp.put("idcard", et_id_card.text.toString())
        hp.put("school_id", schoolId)
        hp.put("school", school)
        hp.put("province", province)
        hp.put("city", city)
        hp.put("area", area)
        hp.put("subject_id", subjectId)
        // Sends the JPush registration ID for this device.
        hp.put("regid", JPushInterface.getRegistrationID(this))
        hp.put("agree", agree)
        // Falls back to an empty string when the launching intent carries no Constant.DATA extra.
        hp.put("reg_uid", intent.getStringExtra(Constant.DATA) ?: "")
        return hp
    }

    // Stores the choice for setParams. The subject name is kept only as the label text, which
    // isInputEmpty checks.
    override fun onFilterData(
        province: String,
        city: String,
        area: String,
        schoolId: String,
        school: String,
        subjectId: String,
        subject: String
    ) {
        this.province = province
        this.city = city
        this.area = area
        this.schoolId = schoolId
        this.school = school
        this.subjectId = subjectId
        tv_school_course.text = subject
    }

    override fun onDestroy() {
        super.onDestroy()
        mRegisterPresenter.detachView()
        mSendMsgCodePresenter.detachView()
    }

    override fun onRegisterSuccess(data: String) {
        hideLoading()
        data.toast()
        ActivityManager.get().popAllActivityToOne()
    }

    // Greys out and disables the button until the countdown ends, so a second request can't start
    // during the 60 seconds.
    override fun onSendSuccess(data: String) {
        "发送成功".toast()
        hideLoading()
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        mCountDownTimer.start()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("RegisterActivity")
        when (e.code) {
            // Codes 3 and 4 pass the message and the code to the hint popup. All other codes only
            // show a toast.
            3, 4 -> {
                mHintPopup.setContent(e.msg, e.code)
                mHintPopup.showPopupWindow()
            }
            else -> e.msg.toast()
        }
    }

    // Runs 60000 ms with 1000 ms ticks. l is the remaining time in milliseconds, so 59000 shows
    // "重新发送（59s）".
    private val mCountDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(l: Long) {
            tv_get_code.text = "重新发送（" + l / 1000 + "s）"
        }

        override fun onFinish() {
            // Setting the idle label first lets getEnabledStatus see "重新发送" and turn the button
            // back on.
            tv_get_code.text = "重新发送"
            setSendCodeStatus()
        }
    }

    // Turns the button back on only if the phone field is still 11 characters. Otherwise it stays
    // grey and disabled.
    private fun setSendCodeStatus() {
        if (getEnabledStatus(et_phone, tv_get_code)) {
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.app_color))
        } else {
            tv_get_code.isEnabled = false
            tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        }
    }

    /**
     * 获取发送验证码的状态
     */
    private fun getEnabledStatus(editText: EditText, textView: TextView): Boolean {
        // While counting down, the label reads "重新发送（Ns）" and matches neither idle text, so this
        // returns false.
        return editText.text.toString().isNotEmpty() && editText.text.toString().length == 11 &&
                ((textView.text.toString() == "重新发送") || (textView.text.toString() == "获取验证码"))
    }
}
