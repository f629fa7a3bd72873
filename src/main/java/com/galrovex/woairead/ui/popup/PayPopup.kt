/*
 * Bottom popup where the user picks WeChat or Alipay and confirms; the payment itself starts later
 * through pay(). The payType field, set by the two option rows, decides both the label given to
 * PayListener.onPay and which SDK pay() calls, so pay() must come after the choice. SDK callbacks
 * report through toasts, and a successful payment dismisses the popup and calls onPaySuccess. Like
 * the message menu, it turns AutoSize adaptation off while shown and back on in onDismiss.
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
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.utils.Convert
import com.zh.thirdpay.alipay.Alipay

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * 选择支付方式
 */
class PayPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    var position: Int = 0
    var listener: (type:Int)->Unit = {}

    private lateinit var mTvTotalMoney: TextView
    private lateinit var mTvMoney: TextView
    private lateinit var mIvAlipay: ImageView
    private lateinit var mIvWechat: ImageView
    /**
     * In pay(), 0 means WeChat and any other value means Alipay; it starts at 0, so WeChat is used
     * if the user never taps an option row.
     */
    var payType = 0
    var mPayListener: PayListener? = null

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pay)
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides up from one full popup height below its resting place over 260 ms; the dismiss
        // animation runs the same path back down.
        return getTranslateVerticalAnimation(1f, 0f, 260)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 260)
    }

    interface PayListener {
        fun onPay(type: String)
        fun onPaySuccess()
    }

    init {
        popupGravity = Gravity.BOTTOM
        initEvent()
    }

    private fun initEvent() {
        mTvTotalMoney = findViewById(R.id.tv_total_price)
        mTvMoney = findViewById(R.id.tv_money)
        mIvWechat = findViewById(R.id.iv_wechat)
        mIvAlipay = findViewById(R.id.iv_alipay)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_ok).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener(this)
    }

    /**
     * The text views are bound in init, so this can be called any time after construction.
     */
    fun setMoney(str:String){
        mTvTotalMoney.setText(str)
        mTvMoney.setText(str)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_wechat -> {
                // Besides storing the choice, each row swaps the selected and unselected icons
                // between the two rows so only one appears chosen.
                payType = 0
                mIvWechat.setImageResource(R.mipmap.ic_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_un_select_book)
            }
            R.id.ll_alipay -> {
                payType = 1
                mIvWechat.setImageResource(R.mipmap.ic_un_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_select_book)
            }
            R.id.btn_ok -> {
                // Only reports the chosen method's label here; no payment starts, and listeners
                // must compare against these exact strings.
                dismiss()
                mPayListener?.onPay(if (payType == 0) "微信支付" else "支付宝支付")
            }
            R.id.iv_close -> dismiss()
        }
    }

    override fun showPopupWindow(v: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(v)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    /**
     * Sends the server-provided parameters to the SDK matching payType: for Alipay the string is
     * parsed as JSON, for WeChat it is passed as is.
     */
    fun pay(str: String) {
        if (payType == 0) {
            doWXPay(str)
        } else {
            doAlipay(str)
        }
    }

    private fun doAlipay(params: String) {
        // Only the string field of the parsed PayDataBean.Data is used, as the order info handed
        // to the Alipay SDK.
        val data = Convert.fromJson<PayDataBean.Data>(params, PayDataBean.Data::class.java)
        val orderInfo: String = data.string
        val alipay = Alipay(context, orderInfo, object : Alipay.AlipayResultCallBack {
            override fun onSuccess(result: String) {
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                dismiss()
                mPayListener?.onPaySuccess()
            }

            override fun onDealing() {
                Toast.makeText(context, "支付处理中...", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error_code: Int) {
                // 1: 结果解析错误, 2: 支付失败, 3: 网络错误
                when (error_code) {
                    1 -> Toast.makeText(
                        context,
                        "支付失败:支付结果解析错误",
                        Toast.LENGTH_SHORT
                    ).show()
                    2 -> Toast.makeText(
                        context,
                        "支付错误:支付码支付失败",
                        Toast.LENGTH_SHORT
                    ).show()
                    3 -> Toast.makeText(
                        context,
                        "支付失败:网络连接错误",
                        Toast.LENGTH_SHORT
                    ).show()
                    else -> Toast.makeText(context, "支付错误", Toast.LENGTH_SHORT).show()
                }
            }

            // Cancelling only shows a toast; the popup stays open and no listener is called.
            override fun onCancel() {
                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show()
            }
        })
        alipay.doPay()
    }

    private fun doWXPay(pay_param: String) {
        com.zh.thirdpay.weixin.WXPay.init(context, "YOUR_WECHAT_APP_ID");
        Log.e("微信支付参数", pay_param)
        com.zh.thirdpay.weixin.WXPay.getInstance()
            .doPay(pay_param, object : com.zh.thirdpay.weixin.WXPay.WXPayResultCallBack {
                override fun onSuccess() {
                    dismiss()
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                    mPayListener?.onPaySuccess()
                }

                override fun onError(error_code: Int) {
                    Log.e("微信支付失败", "errorCode:$error_code")
                    // Codes 1 to 3 each get a toast; any other code is only logged, so the user
                    // sees nothing.
                    when (error_code) {
                        1 -> Toast.makeText(
                            context,
                            "未安装微信或微信版本过低",
                            Toast.LENGTH_SHORT
                        ).show()
                        2 -> Toast.makeText(
                            context,
                            "参数错误",
                            Toast.LENGTH_SHORT
                        ).show() //支付参数错误
                        3 -> Toast.makeText(
                            context,
                            "支付失败",
                            Toast.LENGTH_SHORT
                        ).show() //支付失败
                    }
                }

                override fun onCancel() {
                    Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show()
                }
            })
    }
}
