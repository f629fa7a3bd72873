/*
 * Shows one store item, loaded by id through a presenter, and lets a logged-in user buy it or add
 * it to the cart. The presenter answers through onCommodityData, onAddShopCart or showApiError.
 * onCommodityData stores the item in mData, and both buttons check mData before they act. initData
 * depends on configData having already read the id and created the presenter, and onDestroy
 * detaches the presenter.
 */
package com.galrovex.woairead.ui.activity.home.store

import android.content.Intent
import android.graphics.Paint
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommodityDetailContract
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommodityDetailPresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.DataUtils

/**
 * 商品详情
 */
class CommodityDetailActivity : BaseActivity(), CommodityDetailContract.View {

    /**
     * Defaults to 0 when the DATA extra is absent, and that 0 is still sent to getData.
     */
    private var goodsId = 0

    /**
     * With 0 the option and store rows are hidden and the reading plan and author are shown; any
     * other value does the reverse.
     */
    private var type = 0

    override fun configView() {
        type = intent.getIntExtra(Constant.TYPE, 0)
        // The WebView is built in code and placed into the ll_web container, so the layout holds
        // only the container.
        mWebView = WebView(this)
        findViewById<LinearLayout>(R.id.ll_web).addView(mWebView)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "商品详情"
        findViewById<ImageView>(R.id.iv_shop_cart).setOnClickListener {
            startActivity(Intent(this, ShopCartActivity::class.java))
        }
        findViewById<TextView>(R.id.btn_buy).setOnClickListener {
            if (isLogin()) {
                // Taps before onCommodityData has run do nothing, because reading an unset
                // lateinit mData would throw.
                if (this::mData.isInitialized) {
                    startActivity(
                        Intent(this, BuyActivity::class.java)
                            .putExtra(
                                Constant.DATA,
                                mData.goods_id
                            )
                    )
                }
            }
        }
        findViewById<TextView>(R.id.btn_add_shop_cart).setOnClickListener {
            if (isLogin()) {
                if (this::mData.isInitialized) {
                    // The spinner is dismissed by onAddShopCart on success or by showApiError on
                    // failure.
                    loading()
                    mCommodityDetailPresenter.addShopCart(mData.goods_id)
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_option).setGone(type == 0)
        findViewById<LinearLayout>(R.id.ll_store).setGone(type == 0)
        findViewById<LinearLayout>(R.id.ll_read_plan).setGone(type != 0)
        findViewById<TextView>(R.id.tv_author).setGone(type != 0)

        // Draws the original price with a line through it.
        findViewById<TextView>(R.id.tv_old_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun configData() {
        goodsId = intent.getIntExtra(Constant.DATA, 0)
        mCommodityDetailPresenter = CommodityDetailPresenter(this)
        mCommodityDetailPresenter.setTag(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_commodity_detail


    override fun initData() {
        mCommodityDetailPresenter.getData(goodsId)
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommodityDetailPresenter.detachView()
    }


    /**
     * 商品详情
     */
    override fun onCommodityData(data: CommodityBean) {
        mData = data
        findViewById<ImageView>(R.id.iv_commodity_img).loadCenter(this, data.cover_img)
        findViewById<TextView>(R.id.tv_commodity_name).text = data.goods_name
        val buyNum = "${data.sales_sum}人下单"
        findViewById<TextView>(R.id.tv_buy_num).text = buyNum
        findViewById<TextView>(R.id.tv_num).text = buyNum
        findViewById<TextView>(R.id.tv_author).text = "作者：" + data.author
        // A price above zero shows cash prices, with the old price from rmb; for example, "0"
        // takes the else branch and shows cost_point coins instead.
        if (data.android_price.toDouble() > 0) {
            findViewById<TextView>(R.id.tv_price).text =
                "￥" + DataUtils.getAmountValue(data.android_price)
            findViewById<TextView>(R.id.tv_new_price).text =
                "￥" + DataUtils.getAmountValue(data.android_price)
            findViewById<TextView>(R.id.tv_old_price).text =
                "￥" + DataUtils.getAmountValue(data.rmb)
            // Cleared because the ￥ sign already marks the unit in this branch.
            findViewById<TextView>(R.id.tv_unit).text = ""
        } else {
            findViewById<TextView>(R.id.tv_price).text = "${data.cost_point}金币"
            findViewById<TextView>(R.id.tv_new_price).text = "${data.cost_point}金币"
            findViewById<TextView>(R.id.tv_unit).text = "金币"
        }

        // The item description arrives as an HTML string, so it is rendered directly instead of
        // being fetched from a URL.
        mWebView.loadDataWithBaseURL(
            "", data.content,
            "text/html", "utf-8", null
        )
    }

    override fun onAddShopCart(data: String) {
        hideLoading()
        data.toast()
    }

    /**
     * Also closes any spinner left by an add-to-cart request, then shows the server message and
     * logs the full exception.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("CommodityDetailActivity")
    }

    /**
     * Set only by onCommodityData; the buttons test isInitialized before using it.
     */
    lateinit var mData: CommodityBean

    private lateinit var mCommodityDetailPresenter: CommodityDetailPresenter

    private lateinit var mWebView: WebView
}
