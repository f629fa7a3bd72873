/*
 * Binds the goods lines inside one order. The list comes in through the constructor, and each row
 * shows name, intro, quantity, price and a cover image with rounded corners.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DevelopReadingOrderBean
import com.galrovex.woairead.extension.loadRadius

class DevelopReadingOrderItemAdapter(layoutId: Int, data: List<DevelopReadingOrderBean.Detail>) :
        BaseQuickAdapter<DevelopReadingOrderBean.Detail, BaseViewHolder>(layoutId, data) {
    override fun convert(helper: BaseViewHolder, item: DevelopReadingOrderBean.Detail) {
        helper.setText(R.id.tv_name, item.goods_name)
                .setText(R.id.tv_content, item.intro)
                .setText(R.id.tv_total, "数量 * ${item.number}")
                .setText(R.id.tv_price, item.price)
        helper.getView<ImageView>(R.id.iv).loadRadius(mContext, item.cover_img, 4)
    }
}
