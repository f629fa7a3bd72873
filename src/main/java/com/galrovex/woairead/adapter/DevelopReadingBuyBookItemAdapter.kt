/*
 * Binds purchase rows for books, each showing its name, quantity, price and cover. The decrease
 * and add buttons are forwarded as child clicks. num is only displayed here and never changed, so
 * the click handler must update the item and refresh the row.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DevelopReadingBuyBookBean
import com.galrovex.woairead.extension.loadCenter

class DevelopReadingBuyBookItemAdapter(layoutId: Int) :
        BaseQuickAdapter<DevelopReadingBuyBookBean.Data, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DevelopReadingBuyBookBean.Data) {
        helper.setText(R.id.tv_book_title, item.goods_name)
                .setText(R.id.tv_num, "${item.num}")
                .setText(R.id.tv_price, "\uffe5${item.android_price}")
                .addOnClickListener(R.id.iv_decrease)
                .addOnClickListener(R.id.iv_add)
        helper.getView<ImageView>(R.id.iv_commodity_img).loadCenter(mContext, item.cover_img)
    }
}
