/*
 * Shows the order confirmation for a book and answer id and takes the user through payment. The
 * presenter loads the order, and onBuyData stores it in mData, fills the address block and total,
 * and gives the items to the adapter. Quantity taps change mData in place and recompute the total.
 * Buying needs a loaded order with an address: the pay popup picks a pay type, onPay requests pay
 * data, onPayData hands it back to the popup, and onPaySuccess shows the success popup. Choosing
 * an address reloads the whole order with that address id.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DevelopReadingBuyBookItemAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.DevelopReadingBuyBookContract
import com.galrovex.woairead.entity.DevelopReadingBuyBookBean
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DevelopReadingBuyBookPresenter
import com.galrovex.woairead.ui.popup.BuySuccessHintPopup
import com.galrovex.woairead.ui.popup.PayPopup
import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.DataUtils
import kotlinx.android.synthetic.main.activity_develop_reading_buy_book.*

/**
 * 描述：确认下单页
 */
class DevelopReadingBuyBookActivity :
    BaseActivity(),
    DevelopReadingBuyBookContract.View,
    BaseQuickAdapter.OnItemChildClickListener,
    View.OnClickListener,
    PayPopup.PayListener {

    private var bookId: String = ""
    private var answerId: String = ""

    // Set only by onBuyData; onItemChildClick, getTotalPrice and getBuyNum all read and change
    // quantities on its item list.
    private lateinit var mData: DevelopReadingBuyBookBean

    private lateinit var mAdapter: DevelopReadingBuyBookItemAdapter

    private lateinit var mDevelopReadingBuyBookPresenter: DevelopReadingBuyBookPresenter

    private lateinit var mPayPopup: PayPopup

    private lateinit var mBuySuccessHintPopup: BuySuccessHintPopup

    override fun getLayoutId() = R.layout.activity_develop_reading_buy_book


    override fun configView() {
        tv_title.text = "确认下单"

        iv_back.setOnClickListener(this)
        tv_change.setOnClickListener(this)
        tv_add_address.setOnClickListener(this)

        btn_buy.setOnClickListener(this)

        recyclerView.isNestedScrollingEnabled = false
        // Change animations are turned off so that notifyItemChanged after a quantity tap redraws
        // the row without a cross-fade.
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@DevelopReadingBuyBookActivity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        mAdapter = DevelopReadingBuyBookItemAdapter(R.layout.item_develop_reading_buy_book)
            .apply {
                setOnItemChildClickListener(this@DevelopReadingBuyBookActivity)
            }

        recyclerView.adapter = mAdapter

        mPayPopup = PayPopup(this)
        mPayPopup.mPayListener = this

        mBuySuccessHintPopup = BuySuccessHintPopup(this)
        mBuySuccessHintPopup.listener = {
            ActivityManager.get().popAllActivityToOne()
        }
    }

    override fun configData() {
        // Both ids come from the launching intent and are sent unchanged with every load and pay
        // request.
        bookId = intent.getStringExtra(Constant.ID)
        answerId = intent.getStringExtra(Constant.DATA)

        mDevelopReadingBuyBookPresenter = DevelopReadingBuyBookPresenter(this)
            .apply {
                setTag(this@DevelopReadingBuyBookActivity)
            }
    }

    override fun initData() {
        loading()
        // The empty third argument loads the order with no chosen address id; onActivityResult
        // repeats this call with the id picked from the address list.
        mDevelopReadingBuyBookPresenter.getBuyData(bookId, answerId, "")
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_add_address,
            R.id.tv_change -> {
                // 200 is sent to the address list under Constant.DATA; onActivityResult acts only
                // on a result code of 200, whatever the request code.
                startActivityForResult(
                    Intent(this, AddressListActivity::class.java)
                        .putExtra(Constant.DATA, 200),
                    0
                )
            }

            R.id.btn_buy -> {
                // mData is only set in onBuyData. A tap here before that response arrives does
                // nothing.
                if (!::mData.isInitialized) return
                if (mData.address != null) {
                    // The amount comes from the on-screen total text, so it already includes the
                    // latest quantity changes and any postage.
                    mPayPopup.setMoney(tv_total_price.text.toString())
                    mPayPopup.showPopupWindow()
                } else {
                    toast("请添加地址")
                }
            }

            else -> {

            }
        }

    }

    // The pay popup calls this once a pay type is chosen, and btn_buy shows the popup only after
    // mData has loaded with an address. Quantities are sent as the comma list from getBuyNum.
    override fun onPay(type: String) {
        loading()
        mDevelopReadingBuyBookPresenter.pay(
            bookId,
            answerId,
            getBuyNum(),
            mData.address?.address_id.toString(),
            type
        )
    }

    // pay_info is serialised back to JSON for the popup's pay call.
    override fun onPayData(data: PayDataBean) {
        hideLoading()
        mPayPopup.pay(Convert.toJson(data.pay_info))
    }

    override fun onPaySuccess() {
        mBuySuccessHintPopup.showPopupWindow()
    }


    // Sums price times quantity and adds postage while the subtotal is below postage_num, writing
    // the postage label along the way. For example, two copies at 15.0 with postage_num 49 and
    // postage 8 give 30, which is below 49, so 38 is formatted. A quantity of 0 is raised to 1 in
    // place.
    private fun getTotalPrice(): String {
        var price = 0.0
        mData.data.forEach {
            if (it.num <= 0) {
                it.num += 1
            }
            it.num
            price += it.android_price.toDouble() * it.num
        }

        if (price < mData.postage_num.toDouble()) {
            price += mData.postage.toDouble()
            tv_postage.text = "${mData.postage}元"
        } else {
            tv_postage.text = "包邮"
        }

        return DataUtils.getAmountValue(price)
    }

    /**
     * 获取购买数量
     */
    private fun getBuyNum(): String {
        val stringBuilder = StringBuilder()

        mData.data.forEach {

            // As in getTotalPrice, a quantity of 0 is raised to 1, so the count sent matches the
            // count priced.
            if (it.num <= 0) {
                it.num += 1
            }

            stringBuilder.append(it.num)
            stringBuilder.append(",")
        }

        // Quantities 1 and 3 build "1,3," and the trailing comma is cut, giving "1,3" in
        // mData.data order. With no items the result is "".
        return if (stringBuilder.isBlank()) {
            ""
        } else {
            stringBuilder.toString().substring(0, stringBuilder.toString().length - 1)
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        when (view?.id) {
            R.id.iv_decrease -> {
                // This button never takes a quantity below 1, and each accepted change recomputes
                // the total before the row is redrawn.
                if (mData.data[position].num <= 1) {
                    toast("购买数量不能小于1")
                } else {
                    mData.data[position].num -= 1
                    tv_total_price.text = getTotalPrice()
                    mAdapter.notifyItemChanged(position)
                }
            }
            R.id.iv_add -> {
                mData.data[position].num += 1
                tv_total_price.text = getTotalPrice()
                mAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mDevelopReadingBuyBookPresenter.detachView()
    }

    // This also runs after each address change and replaces mData, so earlier quantity edits give
    // way to the reloaded list.
    override fun onBuyData(data: DevelopReadingBuyBookBean) {
        hideLoading()
        mData = data

        hideLoading()

        tv_postage.text = "${data.postage}元"
        tv_size.text = data.postage_num

        if (data.address != null) {
            ll_address.visible()
            tv_add_address.gone()

            tv_name.text = data.address?.consignee
            tv_phone.text = data.address?.mobile
            tv_address.text = "${data.address?.province}${data.address?.city}${data.address?.district} ${data.address?.address}"
        } else {
            ll_address.gone()
            tv_add_address.visible()

        }


        // With a null or empty item list, neither the total nor the adapter is updated, and the
        // earlier display stays.
        if (!data.data.isNullOrEmpty()) {
            tv_total_price.text = getTotalPrice()
            mAdapter.setNewData(data.data)
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("DevelopReadingBuyBookActivity")
        toast(e.msg)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == 200) {
            loading()
            // A missing intent or extra falls back to 0, which is sent as "0" rather than the
            // empty id used on the first load.
            val dataId = data?.getIntExtra(Constant.DATA, 0) ?: 0
            mDevelopReadingBuyBookPresenter.getBuyData(bookId, answerId, dataId.toString())
        }
    }
}
