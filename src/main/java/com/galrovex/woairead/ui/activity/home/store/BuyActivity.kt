/*
 * Runs an order confirmation screen for one commodity, whose id arrives in the launching intent.
 * It asks BuyPresenter for order data, and onOrderData renders the address, the item and the
 * total. The quantity buttons then recompute the total through countPrice. When android_price is
 * positive, the buy button opens PayPopup; its onPay callback asks the presenter to pay, onPayData
 * hands the returned pay_info to the popup as JSON, and onPaySuccess ends in a success popup.
 * Otherwise the order is placed directly with presenter.buy, and the screen ends on
 * OrderListActivity. Choosing an address in AddressListActivity reloads the order data for that
 * address id.
 */
package com.galrovex.woairead.ui.activity.home.store

import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.BuyContract
import com.galrovex.woairead.entity.BuyBean
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadRadius
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BuyPresenter
import com.galrovex.woairead.ui.activity.other.AddressListActivity
import com.galrovex.woairead.ui.activity.user.OrderListActivity
import com.galrovex.woairead.ui.popup.BuyHintPopup
import com.galrovex.woairead.ui.popup.BuySuccessHintPopup
import com.galrovex.woairead.ui.popup.PayPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.DataUtils

/**
 * Acts as the click listener for its own views, as the BuyContract.View that receives the
 * presenter's results, and as the PayPopup listener for the chosen payment type.
 */
class BuyActivity : BaseActivity(), View.OnClickListener, BuyContract.View, PayPopup.PayListener {
    private lateinit var mBuyPresenter: BuyPresenter
    /**
     * Set only by onOrderData; click handling and countPrice check isInitialized first, because a
     * tap can come before the first load returns.
     */
    lateinit var mData: BuyBean
    /**
     * Read in configData from the intent extra, falling back to 0; reused for every load, buy and
     * pay request.
     */
    var commodityId: Int = 0
    private lateinit var mPayPopup: PayPopup
    private lateinit var mBuySuccessHintPopup: BuySuccessHintPopup

    override fun getLayoutId(): Int {
        return R.layout.activity_buy
    }


    override fun configView() {
        findViewById<TextView>(R.id.tv_title).text = "确认下单"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_change).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_reduce).setOnClickListener(this)
        findViewById<Button>(R.id.btn_buy).setOnClickListener(this)

    }

    /**
     * Creates the presenter and popups that initData and the click handlers use, so it must run
     * before them.
     */
    override fun configData() {
        commodityId = intent.getIntExtra(Constant.DATA, 0)
        mBuyPresenter = BuyPresenter(this)
        mBuyPresenter.setTag(this)

        mPayPopup = PayPopup(this)
        mPayPopup.mPayListener = this
        mBuySuccessHintPopup = BuySuccessHintPopup(this)
        mBuySuccessHintPopup.listener = {
            startActivity(Intent(this,OrderListActivity::class.java))
            finish()
        }
    }

    /**
     * Passing 0 as the second argument to getOrderData requests the data without a chosen address
     * id, unlike the reload in onActivityResult.
     */
    override fun initData() {
        loading()
        mBuyPresenter.getOrderData(commodityId, 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_change -> {
                // Both address links launch the same picker with extra 200 and request code 0;
                // onActivityResult keys on result code 200, not on the request code.
                startActivityForResult(
                    Intent(this, AddressListActivity::class.java).putExtra(
                        Constant.DATA,
                        200
                    ), 0
                )
            }
            R.id.tv_add_address -> {
                startActivityForResult(
                    Intent(this, AddressListActivity::class.java).putExtra(
                        Constant.DATA,
                        200
                    ), 0
                )
            }
            R.id.btn_buy -> {
                val llAddress = findViewById<LinearLayout>(R.id.ll_address)
                // The address block is visible only after onOrderData received an address, so this
                // is the gate for placing an order.
                if (llAddress.visibility == View.VISIBLE) {
                    if(::mData.isInitialized){
                        // A positive cash price goes through the payment popup, which is charged
                        // the amount shown in tv_total_price; a zero price is placed directly as a
                        // coin purchase.
                        if(mData.good.android_price.toDouble()>0){
                            mPayPopup.setMoney(findViewById<TextView>(R.id.tv_total_price).text.toString())
                            mPayPopup.showPopupWindow()
                        }else{
                            // The order is built from the address labels and quantity text that
                            // onOrderData and the quantity buttons wrote, not from mData.
                            loading()
                            mBuyPresenter.buy(
                                findViewById<TextView>(R.id.tv_name).text.toString(),
                                findViewById<TextView>(R.id.tv_address).text.toString(),
                                findViewById<TextView>(R.id.tv_phone).text.toString(),
                                commodityId,
                                findViewById<TextView>(R.id.tv_buy_num).text.toString()
                            )
                        }
                    }
                } else {
                    "请添加收货地址".toast()
                }
            }

            R.id.iv_add -> {
                var num = findViewById<TextView>(R.id.tv_buy_num).text.toString().toInt()
                // Stock stays 0 until data arrives, so any count blocks the increment; with stock
                // 3, a count of 3 is refused and a count of 2 rises to 3.
                var stock = 0
                if(::mData.isInitialized){
                    stock = mData.good.stock
                }
                if (num >= stock) {
                    "购买数量不能超过最大库存".toast()
                } else {
                    num++
                    findViewById<TextView>(R.id.tv_buy_num).text = num.toString()
                    countPrice(num)
                }
            }

            R.id.iv_reduce -> {
                var num = findViewById<TextView>(R.id.tv_buy_num).text.toString().toInt()

                // The count never drops below 1; from 2 it goes to 1, and from 1 it stays put.
                if (num <= 1) {
                    "购买数量不能小于1".toast()
                } else {
                    num--
                    findViewById<TextView>(R.id.tv_buy_num).text = num.toString()
                    countPrice(num)
                }
            }

        }
    }

    /**
     * Recomputes tv_total_price for a new quantity, using the same rules onOrderData applies on
     * the first load.
     */
    private fun countPrice(num: Int) {
        if(::mData.isInitialized){
            if(mData.good.android_price.toDouble()>0){
                var price = num * mData.good.android_price.toDouble()
                // Postage is added only when the subtotal is below the free-shipping threshold
                // postage_num. For example, 2 × 15.0 = 30.0 below a threshold of 50 adds the
                // postage, and 4 × 15.0 = 60.0 does not. The postage label follows the total.
                if (price < mData.postage_num.toDouble()) {
                    price += mData.postage.toDouble()
                    findViewById<TextView>(R.id.tv_postage).text = "${mData.postage}元"
                } else {
                    findViewById<TextView>(R.id.tv_postage).text = "包邮"
                }
                findViewById<TextView>(R.id.tv_total_price).text =
                    DataUtils.getAmountValue(price)
            }else{
                // For coin items the total is quantity times cost_point, for example 3 × 20 = 60,
                // passed through DataUtils.getRoundUp with 0; postage plays no part.
                findViewById<TextView>(R.id.tv_total_price).text =
                    DataUtils.getRoundUp(num.toDouble() * mData.good.cost_point.toDouble(), 0)
            }

        }
    }

    override fun onPayData(data: PayDataBean) {
        hideLoading()
        // The presenter's pay_info object is serialized to JSON before the popup receives it.
        mPayPopup.pay(Convert.toJson(data.pay_info))
    }

    override fun onPay(type: String) {
        loading()
        // The address id falls back to 0 when the order data has no address; the quantity is sent
        // as the label text.
        mBuyPresenter.pay(
            mData.address?.address_id ?: 0,
            commodityId,
            findViewById<TextView>(R.id.tv_buy_num).text.toString(),
            type
        )
    }

    /**
     * Calls showPayPopup with its empty default, so the success popup's listener goes straight to
     * the order list.
     */
    override fun onPaySuccess() {
        showPayPopup()
    }

    override fun onOrderData(data: BuyBean) {
        // mData is stored before any view is touched, so the isInitialized checks pass from here
        // on.
        mData = data
        hideLoading()
        // With no address, the buy button is disabled and only the add-address link is shown,
        // which keeps the btn_buy visibility gate closed.
        if (data.address != null) {
            findViewById<Button>(R.id.btn_buy).isEnabled = true
            findViewById<LinearLayout>(R.id.ll_address).visible()
            findViewById<TextView>(R.id.tv_add_address).gone()
            findViewById<TextView>(R.id.tv_name).text = data.address?.consignee
            findViewById<TextView>(R.id.tv_phone).text = data.address?.mobile
            findViewById<TextView>(R.id.tv_address).text =
                "${data.address?.province}${data.address?.city}${data.address?.district} ${data.address?.address}"

        } else {
            findViewById<Button>(R.id.btn_buy).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_address).gone()
            findViewById<TextView>(R.id.tv_add_address).visible()
        }

        findViewById<ImageView>(R.id.iv_commodity_img).loadRadius(
            this,
            data.good.cover_img,
            4
        )
        findViewById<TextView>(R.id.tv_commodity_name).text = data.good.goods_name
        if(data.good.android_price.toDouble()>0){
            findViewById<TextView>(R.id.tv_price).text = "￥${DataUtils.getAmountValue(data.good.android_price)}"
            findViewById<TextView>(R.id.tv_cost_price).visible()
            findViewById<TextView>(R.id.tv_cost_price).text =
                DataUtils.getAmountValue(data.good.rmb)
            findViewById<TextView>(R.id.tv_cost_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.tv_unit).text = "元"
            findViewById<LinearLayout>(R.id.ll_postage).visible()
            findViewById<TextView>(R.id.tv_postage).text = "${data.postage}元"
            findViewById<TextView>(R.id.tv_postage_satisfy).text = data.postage_num

            // Uses the current quantity label, so a reload after an address change keeps the
            // chosen count. Example: 2 × 12.5 = 25.0 under a threshold of 30 adds a postage of 6,
            // giving 31.0, and the label keeps the postage set just above.
            var price = findViewById<TextView>(R.id.tv_buy_num).text.toString().toInt()*data.good.android_price.toDouble()
            if (price < data.postage_num.toDouble()) {
                price += data.postage.toDouble()
            }  else{
                findViewById<TextView>(R.id.tv_postage).text = "包邮"
            }
            findViewById<TextView>(R.id.tv_total_price).text =
                DataUtils.getAmountValue(price)

        }else{
            // Coin items show cost_point with a coin suffix, and their total skips postage, as in
            // countPrice.
            findViewById<TextView>(R.id.tv_price).text =data.good.cost_point.toString()+"金币"
            findViewById<TextView>(R.id.tv_total_price).text =
                DataUtils.getRoundUp(findViewById<TextView>(R.id.tv_buy_num).text.toString().toInt()*data.good.cost_point.toDouble(), 0)

        }

        findViewById<TextView>(R.id.tv_size).text = data.good.intro
    }

    override fun onBuySuccess(data: String) {
        hideLoading()
        // The returned string is the message that showPayPopup shows before it leaves; an empty
        // string leaves straight away.
        showPayPopup(data)
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("BuyActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()

        mBuyPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 from the address picker triggers a reload; any other result leaves
        // the current data in place.
        if (resultCode == 200) {
            // Stays 0 when the picker returns no intent, so the reload then asks without an
            // address id.
            var id = 0
            if (data != null) {
                id = data.getIntExtra(Constant.DATA, 0)
            }
            loading()
            mBuyPresenter.getOrderData(commodityId, id)
        }
    }

    /**
     * Builds a new BuySuccessHintPopup on each call; when it is confirmed, it either opens the
     * order list at once or first shows the message.
     */
    private fun showPayPopup(string: String = "") {
        val popup = BuySuccessHintPopup(this)
        popup.listener = {
            if (string.isEmpty()) {
                startActivity(Intent(this, OrderListActivity::class.java))
                finish()
            } else {
                val popup = BuyHintPopup(this)
                popup.setContent(string)
                popup.showPopupWindow()
                // The message popup stays up for 3000 ms, then it is dismissed and the screen
                // moves to the order list and finishes.
                Handler().postDelayed({
                    popup.dismiss()
                    startActivity(Intent(this, OrderListActivity::class.java))
                    finish()
                }, 3000)
            }

        }
        popup.showPopupWindow()
    }

}
