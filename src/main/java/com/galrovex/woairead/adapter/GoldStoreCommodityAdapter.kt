/*
 * Binds gold-store goods tiles. For each item it chooses between a cash price and a gold-point
 * price, and it picks one of two image loaders based on isRadiusImg.
 */
package com.galrovex.woairead.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.loadRadius
import com.galrovex.woairead.utils.DataUtils

/**
 * 金币商城
 */
class GoldStoreCommodityAdapter(layoutResId: Int) : BaseQuickAdapter<CommodityBean, BaseViewHolder>(layoutResId) {
    /**
     * Read at every bind; true loads the cover with rounded corners of 4 through loadRadius, and
     * false uses loadCenter.
     */
    var isRadiusImg: Boolean = false

    override fun convert(helper: BaseViewHolder, item: CommodityBean) {
        helper.setText(R.id.tv_name, item.goods_name)
                .setText(R.id.tv_num, "${item.sales_sum}人下单")
        // A positive android_price shows a cash price with the rmb price struck through and no
        // gold icon. Zero or less, for example "0", shows cost_point with the gold icon and hides
        // the original price.
        if (item.android_price.toDouble() > 0) {
            helper.setText(R.id.tv_price, "￥" + DataUtils.getAmountValue(item.android_price))
                    .setText(R.id.tv_cost_price, "￥" + DataUtils.getAmountValue(item.rmb))
                    .setGone(R.id.tv_cost_price, true)
                    .setGone(R.id.iv_gold, false)
            val textView = helper.getView<TextView>(R.id.tv_cost_price)
            textView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG  //中间显示一条线，text添加一个属性
        } else {
            helper.setText(R.id.tv_price, item.cost_point.toString())
                    .setGone(R.id.tv_cost_price, false)
                    .setGone(R.id.iv_gold, true)
        }
        if (isRadiusImg) loadRadius(helper.getView<ImageView>(R.id.iv), mContext, item.cover_img, 4) else
            loadCenter(helper.getView<ImageView>(R.id.iv), mContext, item.cover_img)
    }
}
