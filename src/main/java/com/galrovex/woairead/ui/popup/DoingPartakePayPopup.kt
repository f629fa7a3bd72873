/*
 * Bottom-anchored popup where the user picks WeChat or Alipay to pay for an event entry; it then
 * gets payment parameters from DoingPayPresenter and passes them to the matching third-party SDK.
 * Tapping commit shows loading, dismisses the popup and calls presenter.pay. The presenter answers
 * through onPayData or showApiError, and both hide the loading indicator. onPayData turns pay_info
 * into JSON, and pay() sends it to doWXPay or doAlipay according to payType. The SDK callbacks
 * report success or cancel to mPayListener, with doingId and the amount text that setMoney put in
 * mTvTotalMoney, so setMoney and doingId must be set before the user commits.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.galrovex.woairead.R
import com.galrovex.woairead.contract.DoingPayContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingPayPresenter
import com.galrovex.woairead.utils.Convert
import com.zh.thirdpay.alipay.Alipay
import com.zh.thirdpay.weixin.WXPay

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class DoingPartakePayPopup(context: Context) : BasePopupWindow(context), View.OnClickListener, DoingPayContract.View {


    /** 关闭类型 1支付 0取消 */
    var dismissType = 0
    /**
     * Selected method: 0 means WeChat, and any other value (the Alipay row sets 1) means Alipay.
     * It starts at 0, so WeChat is used until the user taps a row.
     */
    var payType = 0
    /**
     * Sent to the presenter with the payment request and echoed back to mPayListener in every
     * success or cancel callback.
     */
    var doingId = 0
    private lateinit var mTvTotalMoney: TextView
    private lateinit var mTvMoney: TextView
    private lateinit var mTvMoneyType: TextView
    private lateinit var mIvWechat: ImageView
    private lateinit var mIvAlipay: ImageView


    var position = 0
    var listener: ((position: Int) -> Unit) = {}
    /**
     * When this is null, payment results still show toasts but nothing else is notified.
     */
    var mPayListener: PayListener? = null
    private lateinit var mDoingPayPresenter: DoingPayPresenter

    interface PayListener {
        fun onPaySuccess(id: Int, money: String)
        fun onPayCancel(id: Int, money: String)
    }

    /**
     * initEvent looks up views in the layout from onCreateContentView, so it expects that content
     * to exist by the time init runs.
     */
    init {
        setPopupGravity(Gravity.BOTTOM)
        initEvent()
        mDoingPayPresenter = DoingPayPresenter(this)
        mDoingPayPresenter.setTag(this)
    }

    private fun initEvent() {
        mTvTotalMoney = findViewById(R.id.tv_total_price)
        mTvMoney = findViewById(R.id.tv_money)
        mTvMoneyType = findViewById(R.id.tv_money_type)
        mIvWechat = findViewById(R.id.iv_wechat)
        mIvAlipay = findViewById(R.id.iv_alipay)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_doing_partake_pay)
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides in from one full height below to its resting place over 260 ms; the dismiss
        // animation runs the same path in reverse.
        return getTranslateVerticalAnimation(1f, 0f, 260)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 260)
    }


    /**
     * The total shows the raw string and the second label adds the unit, so "9.9" becomes "9.9"
     * and "9.9元". The total text is what gets reported to mPayListener.
     */
    fun setMoney(config: String) {
        mTvTotalMoney.text = config
        mTvMoney.text = "${config}元"
    }

    fun setType(config: String) {
        mTvMoneyType.text = config
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_commit -> {
                loading()
                dismiss()
                // The popup is dismissed before the request returns, so loading() has to cover the
                // wait; hideLoading runs in onPayData and in showApiError. payType 0 sends
                // the WeChat label and any other value sends the Alipay label.
                mDoingPayPresenter.pay(doingId, if (payType == 0) "微信支付" else "支付宝支付")
            }
            // Tapping a row only changes the selection and swaps the check icons; nothing is
            // requested until commit.
            R.id.ll_alipay -> {
                payType = 1
                mIvWechat.setImageResource(R.mipmap.ic_un_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_select_book)
            }
            R.id.ll_wechat -> {
                payType = 0
                mIvWechat.setImageResource(R.mipmap.ic_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_un_select_book)
            }
        }
    }

    /**
     * 取消适配
     */
    override fun showPopupWindow(anchorView: View?) {
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    /**
     * 取消适配
     */
    override fun showPopupWindow() {
        // dismissType is reset to 0 only in this no-argument overload, not in the anchored one
        // above.
        dismissType = 0
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    /**
     * 恢复适配
     */
    override fun onDismiss() {
        // Switches AutoSize density back on with a 375 design width, undoing the cancelAdapt call
        // made on show.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
        when (dismissType) {
            1 -> {
            }
            0 -> {

            }
        }
    }


    /**
     * 支付
     */
    fun pay(param: String) {
        // Marks that a payment was started, before the SDK opens.
        dismissType = 1
        if (payType == 0)
            doWXPay(param)
        else
            doAlipay(param)
    }

    //支付宝支付
    private fun doAlipay(param: String) {
        // The JSON built in onPayData is parsed back into PayDataBean.Data, and only its string
        // field goes to Alipay as the order string.
        var pay = Convert.fromJson(param, PayDataBean.Data::class.java).string
        val mAlipay = Alipay(context, pay, object : Alipay.AlipayResultCallBack {
            override fun onSuccess(result: String) {
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                dismiss()
                mPayListener?.onPaySuccess(doingId, mTvTotalMoney.text.toString())
            }

            override fun onDealing() {
                Toast.makeText(context, "支付处理中...", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error_code: Int) {
                // Codes 1 to 3 get specific messages; every other code shows a generic error
                // toast.
                when (error_code) {
                    1 ->
                        Toast.makeText(context, "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show()
                    2 -> Toast.makeText(context, "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show()
                    3 -> Toast.makeText(context, "支付失败:网络连接错误", Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(context, "支付错误", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancel() {
                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show()
                mPayListener?.onPayCancel(doingId, mTvTotalMoney.text.toString())
            }
        })
        mAlipay.doPay()
    }

    //微信支付
    private fun doWXPay(pay_param: String) {
        // The WeChat SDK is initialised on every payment, before getInstance is used.
        WXPay.init(context, "YOUR_WECHAT_APP_ID")
        Log.e("微信支付参数", pay_param)
        WXPay.getInstance().doPay(pay_param, object : WXPay.WXPayResultCallBack {
            override fun onSuccess() {
                dismiss()
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                mPayListener?.onPaySuccess(doingId, mTvTotalMoney.text.toString())
            }

            override fun onError(error_code: Int) {
                Log.e("微信支付失败", "errorCode:$error_code")
                // Codes other than 1, 2 and 3 show no toast, so the user sees nothing for them.
                when (error_code) {
                    1 -> Toast.makeText(context, "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show()
                    2 -> Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show()
                    3 -> Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onCancel() {
                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show()
                mPayListener?.onPayCancel(doingId, mTvTotalMoney.text.toString())
            }
        })
    }

    /**
     * 解除与 presenter 的绑定
     */
    fun detachView() {
        mDoingPayPresenter.detachView()
    }

    override fun onPayData(data: PayDataBean) {
        hideLoading()
        // pay_info is turned into a JSON string so that both SDK paths take one string parameter.
        pay(Convert.toJson(data.pay_info))
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // The full exception goes to the log, and only its msg is shown to the user.
        e.toString().logE("DoingPartakePayPopup")
        e.msg.toast()
    }
}
