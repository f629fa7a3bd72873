/*
 * A bottom purchase popup for one book lets the user choose between gold coins, WeChat and Alipay.
 * Tapping buy closes it, shows loading and asks BuyBookPresenter either to buy with coins or to
 * fetch payment data. The presenter answers through the BuyBookContract.View callbacks, and
 * onPayData hands the pay info to the WeChat or Alipay SDK. The payType set by the selection rows
 * decides both the request and the SDK, and setData must run first so bookId is set. Showing the
 * popup suspends AutoSize adaptation and dismissing it restores it.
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
import com.galrovex.woairead.contract.BuyBookContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BuyBookPresenter
import com.galrovex.woairead.utils.Convert
import com.zh.thirdpay.alipay.Alipay
import com.zh.thirdpay.weixin.WXPay

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class BuyBookPayPopup(context: Context) : BasePopupWindow(context), View.OnClickListener, BuyBookContract.View {

    private lateinit var mIvWechat: ImageView
    private lateinit var mIvGold: ImageView
    private lateinit var mIvAlipay: ImageView
    private lateinit var mTvTotalMoney: TextView
    private lateinit var mTvGold: TextView
    private lateinit var mTvMoney: TextView
    private lateinit var mTvGoldBuy: TextView
    private lateinit var mTvGoldPrice: TextView
    private lateinit var mLlGoldPrice: LinearLayout
    private lateinit var mLlMoney: LinearLayout

    private lateinit var mBuyBookPresenter: BuyBookPresenter

    var position: Int = 0

    /**
     * Payment method: 0 means gold coins, 1 WeChat and 2 Alipay; the selection rows in onClick set
     * it, and onClick and onPayData read it.
     */
    var payType = 0

    var listener: (Int) -> Unit = {}

    /**
     * Notified after a successful coin purchase, WeChat payment or Alipay payment.
     */
    var mPayListener: PayListener? = null

    interface PayListener {
        fun onPaySuccess()
    }

    init {
        setPopupGravity(Gravity.BOTTOM)
        initEvent()
        // The presenter gets this popup as its view, and calls back into onBuySuccess, onPayData
        // or showApiError.
        mBuyBookPresenter = BuyBookPresenter(this)
        mBuyBookPresenter.setTag(this)
    }

    private fun initEvent() {
        mTvTotalMoney = findViewById(R.id.tv_total_price)
        mTvGoldPrice = findViewById(R.id.tv_gold_price)
        mTvGoldBuy = findViewById(R.id.tv_gold_buy)
        mTvGold = findViewById(R.id.tv_gold)
        mTvMoney = findViewById(R.id.tv_money)
        mIvWechat = findViewById(R.id.iv_wechat)
        mIvAlipay = findViewById(R.id.iv_alipay)
        mIvGold = findViewById(R.id.iv_gold)
        mLlGoldPrice = findViewById(R.id.ll_gold_price)
        mLlMoney = findViewById(R.id.ll_money)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_buy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_gold).setOnClickListener(this)
    }

    override fun onCreateContentView(): View =
            createPopupById(R.layout.popup_buy_book_pay)

    override fun onCreateShowAnimation(): Animation {
        return super.getTranslateVerticalAnimation(1.0f,
                0.0f, 260)
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.getTranslateVerticalAnimation(0.0f,
                1.0f, 260)
    }

    /**
     * Stores bookId for the later buy or pay call; the price string fills both money labels and
     * the coin count fills three coin labels, e.g. gold 30 gives "30金币".
     */
    fun setData(money: String, gold: Int, bookId: Int) {
        this.bookId = bookId
        mTvTotalMoney.text = money
        mTvMoney.text = money
        mTvGoldPrice.text = gold.toString()
        mTvGold.text = "${gold}金币"
        mTvGoldBuy.text = "金币购买(${gold}金币)"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_buy -> {
                // The popup closes before the request, and each presenter callback hides the
                // loading indicator again.
                dismiss()
                loading()
                // Coins use buy directly; any other payType sends a channel name to pay, WeChat
                // for 1 and Alipay otherwise.
                if (payType == 0) {
                    mBuyBookPresenter.buy(bookId)
                } else {
                    mBuyBookPresenter.pay(bookId, if (payType == 1) "微信支付" else "支付宝支付")
                }
            }
            R.id.iv_close -> {
                dismiss()
            }
            // Each selection branch sets payType and swaps the icons so only the chosen row shows
            // as selected; the coin branch shows the coin price row and hides the money row, and
            // the other two do the reverse.
            R.id.ll_wechat -> {
                payType = 1
                mIvWechat.setImageResource(R.mipmap.ic_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_un_select_book)
                mIvGold.setImageResource(R.mipmap.ic_un_select_book)
                mLlGoldPrice.gone()
                mLlMoney.visible()
            }
            R.id.ll_alipay -> {
                payType = 2
                mIvWechat.setImageResource(R.mipmap.ic_un_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_select_book)
                mIvGold.setImageResource(R.mipmap.ic_un_select_book)
                mLlGoldPrice.gone()
                mLlMoney.visible()
            }
            R.id.ll_gold -> {
                payType = 0
                mIvWechat.setImageResource(R.mipmap.ic_un_select_book)
                mIvAlipay.setImageResource(R.mipmap.ic_un_select_book)
                mIvGold.setImageResource(R.mipmap.ic_select_book)
                mLlGoldPrice.visible()
                mLlMoney.gone()
            }
        }
    }

    override fun showPopupWindow(anchorView: View?) {
        // The context is cast to Activity, so this popup must be built with an Activity context or
        // showing it throws ClassCastException.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Re-enables AutoSize for the host Activity with a 375-wide design base, undoing the
        // cancelAdapt done when the popup was shown.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    /**
     * Releases the presenter's reference to this view; the host should call it when it goes away.
     */
    fun detachView() {
        mBuyBookPresenter.detachView()
    }

    /**
     * Zero until setData runs.
     */
    var bookId: Int = 0

    override fun onBuySuccess(data: String) {
        hideLoading()
        // The success string from the presenter is shown to the user as is.
        data.toast()
        mPayListener?.onPaySuccess()
    }

    /**
     * pay_info is serialized to JSON before being passed on; payType 1 goes to WeChat and any
     * other value goes to Alipay.
     */
    override fun onPayData(data: PayDataBean) {
        hideLoading()
        if (payType == 1) {
            doWXPay(Convert.toJson(data.pay_info))
        } else {
            doAlipay(Convert.toJson(data.pay_info))
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("BuyBookPayPopup")
    }

    // 调起支付宝
    private fun doAlipay(params: String) {
        // The JSON is parsed back into PayDataBean.Data to take its string field, which is handed
        // to the Alipay SDK.
        val string = Convert.fromJson(params, PayDataBean.Data::class.java).string
        Alipay(context, string,
                object : Alipay.AlipayResultCallBack {
                    override fun onSuccess(result: String) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                        dismiss()
                        mPayListener?.onPaySuccess()
                    }

                    override fun onDealing() {
                        Toast.makeText(context, "支付处理中...", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(error_code: Int) {
                        // Codes 1, 2 and 3 each get their own message, and any other code gets a
                        // generic error message.
                        when (error_code) {
                            1 -> Toast.makeText(context, "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show()
                            3 -> Toast.makeText(context, "支付失败:网络连接错误", Toast.LENGTH_SHORT).show()
                            2 -> Toast.makeText(context, "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show()
                            else -> Toast.makeText(context, "支付错误", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onCancel() {
                        Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show()
                    }
                }).doPay()
    }

    // 调起微信支付
    private fun doWXPay(pay_param: String) {
        // The SDK is initialized on every payment before its singleton is used.
        WXPay.init(context, "YOUR_WX_APP_ID")
        //要调起微信支付
        Log.e("微信支付参数", pay_param)
        WXPay.getInstance().doPay(pay_param, object : WXPay.WXPayResultCallBack {
            override fun onSuccess() {
                dismiss()
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                mPayListener?.onPaySuccess()
            }

            override fun onError(error_code: Int) {
                Log.e("微信支付失败", "errorCode:" + error_code)
                // Codes other than 1 to 3 are only logged and show no message.
                when (error_code) {

                    1 -> Toast.makeText(context, "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show()
                    2 -> Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show()
                    3 -> Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancel() {
                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
