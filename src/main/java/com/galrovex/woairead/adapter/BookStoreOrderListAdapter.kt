/*
 * Renders order rows in two layouts chosen by the type passed at construction. Type 0 shows the
 * quantity, order_amount, the shipping line and the iv image; any other type shows the payment
 * text, the price and the iv_book image.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookStoreOrderBean
import com.galrovex.woairead.extension.loadCenter

class BookStoreOrderListAdapter(layoutResId: Int, var type: Int) :
    BaseQuickAdapter<BookStoreOrderBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookStoreOrderBean) {
        // Shipping line: an order_status of 0 reads as not shipped. Otherwise, a null or blank
        // express asks the user to contact the customer, and any other value is shown as the
        // tracking number.
        helper.setText(R.id.tv_order, "订单号：${item.order_id}")
            .setText(R.id.tv_time, item.create_time)
            .setText(
                R.id.tv_rubbish, if (item.order_status == 0) "物流信息：未发货"
                else if (item.express.isNullOrBlank()) "物流信息：请联系客户"
                else "物流号：${item.express}"
            )
            .setText(R.id.tv_name, item.goods_name)
            .setText(R.id.tv_translated, if (type == 0) "数量*${item.goods_num}" else item.payment)
            .setText(R.id.tv_price, if (type == 0) item.order_amount else item.price)
            .setGone(R.id.iv_gold, item.payment.contains("金币"))
            .setGone(R.id.tv_money_unit, !item.payment.contains("金币"))
            .setGone(R.id.tv_rubbish, type == 0)
        // Exactly one of iv and iv_book stays visible, and the cover loads into whichever one is
        // shown.
        if (type == 0) {
            helper.setGone(R.id.iv_book, false).setGone(R.id.iv, true)
            helper.getView<ImageView>(R.id.iv).loadCenter(mContext, item.cover_img)
        } else {
            helper.setGone(R.id.iv_book, true).setGone(R.id.iv, false)
            helper.getView<ImageView>(R.id.iv_book).loadCenter(mContext, item.cover_img)
        }
    }
}
