/*
 * Binds order rows. Each row holds its own nested list of the order's detail lines, shown through
 * DevelopReadingOrderItemAdapter.
 */
package com.galrovex.woairead.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DevelopReadingOrderBean

class DevelopReadingOrderAdapter(layoutId: Int) :
        BaseQuickAdapter<DevelopReadingOrderBean, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DevelopReadingOrderBean) {
        helper.setText(R.id.tv_id, "订单号：${item.order_id}")
                .setText(R.id.tv_date, item.time)
                .setText(R.id.tv_pay_type, item.payment)
                .setText(R.id.tv_price, item.price)
        // A new layout manager and a new child adapter are attached on every bind. A recycled row
        // therefore always shows the detail list of the order it is bound to now, not the one it
        // held before.
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = DevelopReadingOrderItemAdapter(R.layout.item_order_develop_reading_list_item, item.detail)
    }
}
