/*
 * Binds one goods line inside a store order, with the currency unit and the express row driven by
 * values that the parent order row passes in.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.StoreOrderBean
import com.galrovex.woairead.extension.loadCenter
import android.widget.ImageView

class StoreOrderGoodsListAdapter(
        layoutResId: Int,
        private val isShowExpress: Boolean,
        private val payType: String)
    : BaseQuickAdapter<StoreOrderBean.Data.Good, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: StoreOrderBean.Data.Good) {
        // Falls back to a contact-support text when express is null or blank.
        helper.setText(R.id.tv_express, if (!item.express.isNullOrBlank()) "物流号：${item.express} - ${item.tracking}" else "物流信息：请联系客服")
                .setText(R.id.tv_number, "数量*${item.number}")
                .setText(R.id.tv_money, item.price)
                .setGone(R.id.tv_unit_small, payType.contains("金币"))
                .setGone(R.id.tv_money_unit, !payType.contains("金币"))
                .setGone(R.id.ll_express, isShowExpress)
                .addOnClickListener(R.id.tv_read_express)

        helper.getView<ImageView>(R.id.iv).loadCenter(mContext, item.goods_img)
    }
}
