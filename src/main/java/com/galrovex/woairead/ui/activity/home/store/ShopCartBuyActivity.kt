/*
 * Confirms a shopping-cart order before purchase. The cart ids from the launching intent go to the
 * presenter, and its onOrderData callback stores the order in mData, fills in the address and
 * goods list, and computes the total. The user can change item quantities, each kept between 1 and
 * 99, and the total is recomputed after each change. The buy button either exchanges gold through
 * the presenter or opens PayPopup, whose callbacks request payment data and then hand it back to
 * the popup. Both success paths post a cart-refresh event and show a success popup that leads to
 * the order list.
 */
package com.galrovex.woairead.ui.activity.home.store

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.ShopCartBuyAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.ShopCartBuyContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ShopCartBuyBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.ShopCartBuyPresenter
import com.galrovex.woairead.ui.activity.other.AddressListActivity
import com.galrovex.woairead.ui.activity.user.OrderListActivity
import com.galrovex.woairead.ui.popup.BuyHintPopup
import com.galrovex.woairead.ui.popup.BuySuccessHintPopup
import com.galrovex.woairead.ui.popup.PayPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.DataUtils

import kotlinx.android.synthetic.main.activity_shop_cart_buy.*

import org.greenrobot.eventbus.EventBus

class ShopCartBuyActivity : BaseActivity(), ShopCartBuyContract.View, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, PayPopup.PayListener {

    /**
     * Created in configData with this activity as its listener, so onPay and onPaySuccess come
     * back here.
     */
    private lateinit var mPayPopup: PayPopup

    override fun getLayoutId(): Int = R.layout.activity_shop_cart_buy

    override fun configView() {
        tv_title.text = "确认下单"
        iv_back.setOnClickListener(this)
        tv_add_address.setOnClickListener(this)
        tv_change.setOnClickListener(this)
        btn_buy.setOnClickListener(this)
        recyclerView.isNestedScrollingEnabled = false

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ShopCartBuyAdapter(R.layout.item_shop_cart_buy)
        mAdapter.setOnItemChildClickListener(this)
        recyclerView.adapter = mAdapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun configData() {
        mShopCartBuyPresenter = ShopCartBuyPresenter(this)
        mShopCartBuyPresenter.setTag(this)

        mPayPopup = PayPopup(this)
        mPayPopup.mPayListener = this
    }

    /**
     * Read once in initData and reused in onActivityResult to reload the same order with the
     * chosen address.
     */
    private var ids = ""

    override fun initData() {
        loading(this)
        ids = intent.getStringExtra(Constant.DATA)
        mShopCartBuyPresenter.getOrderData(ids)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()

            R.id.tv_add_address -> {
                // Both address views open the address list with extra 200 and request code 0; only
                // resultCode 200 is acted on in onActivityResult.
                startActivityForResult(Intent(this@ShopCartBuyActivity, AddressListActivity::class.java).putExtra(Constant.DATA, 200), 0)
            }

            R.id.tv_change -> {
                startActivityForResult(Intent(this@ShopCartBuyActivity, AddressListActivity::class.java).putExtra(Constant.DATA, 200), 0)
            }

            R.id.btn_buy -> {
                // ll_address is shown only when onOrderData received an address, so this check
                // stands for "an address exists".
                if (ll_address.visibility == View.VISIBLE) {
                    // mData is set only by onOrderData, so taps before the order loads are
                    // ignored.
                    if (!::mData.isInitialized) return
                    // A missing good counts as type 1. Example: good.total 500 against a displayed
                    // total of "600" shows the toast, and no request is sent.
                    if ((mData.good?.type ?: 1) == 1) {//金币兑换
                        if ((mData.good?.total ?: 0) < mAdapter.getTotalPrice().toInt()) {
                            "剩余金币不足".toast()
                            return
                        }

                        loading()
                        mShopCartBuyPresenter.goldBuy(getGoldParams())
                    } else {//付款购买
                        // The popup gets the displayed total, which countPrice has already raised
                        // by any postage.
                        mPayPopup.setMoney(tv_total_price.text.toString())
                        mPayPopup.showPopupWindow()
                    }
                } else {
                    "请添加收货地址".toast()
                }
            }
        }

    }

    /**
     * Item id and quantity come from the adapter's order map under the Constant keys. Missing
     * address fields are sent as empty strings.
     */
    private fun getGoldParams(): HttpParams {
        val params = HttpParams()
        val data = mAdapter.getOrderData()
        params.put("id", data[Constant.COMMODITY_ID])
        params.put("number", data[Constant.DATA])
        params.put("consignee", mData.address?.consignee ?: "")
        params.put("address", mData.address?.address ?: "")
        params.put("phone", mData.address?.mobile ?: "")
        return params
    }

    /**
     * Money purchases send the same fields as gold purchases plus the pay type chosen in PayPopup.
     */
    private fun getMoneyParams(type: String): HttpParams {
        val params = getGoldParams()
        params.put("pay_type", type)
        return params
    }

    private lateinit var mAdapter: ShopCartBuyAdapter
    private lateinit var mShopCartBuyPresenter: ShopCartBuyPresenter
    private lateinit var mData: ShopCartBuyBean

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.btn_add -> {
                // Example: a quantity of 99 with add tapped shows the toast and returns before
                // countPrice runs.
                if (mAdapter.data[position].number >= 99) {
                    "不能再多了".toast()
                    return
                }
                mAdapter.edit(position, mAdapter.data[position].number + 1)
            }

            R.id.btn_sub -> {
                if (mAdapter.data[position].number <= 1) {
                    "不能再少了".toast()
                    return
                }
                mAdapter.edit(position, mAdapter.data[position].number - 1)
            }
        }
        // This also runs for any other child view id, recomputing the total without a quantity
        // change.
        countPrice()
    }

    /**
     * Gold orders show the adapter total unchanged. Money orders strip commas, parse the total and
     * add postage below the postage_num threshold. Example: total 80, postage_num 99 and postage
     * 10 show 90 with "10元". A total of 120 shows 120 with "包邮".
     */
    private fun countPrice() {
        if ((mData.good?.type ?: 1) == 1) {
            tv_total_price.text = mAdapter.getTotalPrice()
            tv_unit.text = "金币"
        } else {
            var price = mAdapter.getTotalPrice().replace(",", "").toDouble()
            if (price < mData.postage_num.toDouble()) {
                price += mData.postage.toDouble()
                tv_postage.text = "${mData.postage}元"
            } else {
                tv_postage.text = "包邮"
            }
            tv_total_price.text = DataUtils.getAmountValue(price)
            tv_unit.text = "元"
            ll_postage.visible()
            tv_postage_satisfy.text = mData.postage_num
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so later responses do not reach a destroyed view.
        mShopCartBuyPresenter.detachView()
    }

    override fun onOrderData(data: ShopCartBuyBean) {
        hideLoading()
        mData = data
        hideLoading()
        if (data.address != null) {
            // Buying is enabled only when the order came with an address.
            btn_buy.isEnabled = true
            ll_address.visible()
            tv_add_address.gone()
            tv_name.text = data.address?.consignee
            tv_phone.text = data.address?.mobile
            tv_address.text = "${data.address?.province ?: ""}${data.address?.city ?: ""}${data.address?.district ?: ""} ${data.address?.address ?: ""}"
        } else {
            btn_buy.isEnabled = false
            ll_address.gone()
            tv_add_address.visible()
        }
        // The type is set before the new data so the adapter builds rows and totals for gold or
        // money.
        mAdapter.type = data.good?.type ?: 1
        mAdapter.setNewData(data.good?.data)

        // Hidden here and shown again by countPrice only for money orders.
        ll_postage.gone()
        countPrice()
    }

    override fun onGoldBuySuccess(data: String) {
        hideLoading()
        EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_SHOP_CART)
        // The server's message becomes the hint, so a second popup shows it before the app moves
        // to the order list.
        showPayPopup(data)
    }

    override fun onPayData(data: PayDataBean) {
        hideLoading()
        // pay_info is serialized back to JSON for the popup, which reports completion through
        // onPaySuccess.
        mPayPopup.pay(Convert.toJson(data.pay_info))
    }

    override fun showApiError(e: ApiException) {
        // Failures only clear the loading state and log; the user gets no message.
        hideLoading()
        e.toString().logE("ShopCartBuyActivity.kt")
    }

    /*************支付*****************/
    override fun onPay(type: String) {
        // The loading state lasts until onPayData or showApiError hides it.
        loading()
        mShopCartBuyPresenter.moneyBuy(getMoneyParams(type))
    }

    override fun onPaySuccess() {
        EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_SHOP_CART)
        // With no hint, confirming the success popup goes straight to the order list.
        showPayPopup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the order with the address id returned as an int extra, or 0 when no data comes
        // back.
        if (resultCode == 200) {
            loading()
            mShopCartBuyPresenter.getOrderData(ids, data?.getIntExtra(Constant.DATA,0) ?: 0)
        }
    }

    /**
     * When the success popup is confirmed, an empty hint opens the order list at once. Otherwise
     * the hint is shown for 3000 ms, then the popup is dismissed, the order list opens and this
     * activity finishes.
     */
    private fun showPayPopup(hint: String = "") {
        BuySuccessHintPopup(this).apply {
            listener = {
                if (hint.isEmpty()) {
                    startActivity(Intent(this@ShopCartBuyActivity, OrderListActivity::class.java))
                    finish()
                } else {
                    BuyHintPopup(this@ShopCartBuyActivity).apply {
                        setContent(hint)
                        showPopupWindow()
                        Handler().postDelayed({
                            dismiss()
                            startActivity(Intent(this@ShopCartBuyActivity, OrderListActivity::class.java))
                            finish()
                        }, 3000L)
                    }
                }
            }
            showPopupWindow()
        }
    }

}
