/*
 * Binds each store order row and nests a goods list inside it. Each bind builds a fresh
 * LinearLayoutManager and StoreOrderGoodsListAdapter for the row's RecyclerView, passing the
 * order's payment text and whether per-item express rows should show. Status 0 shows a not-shipped
 * text, status 1 shows express details, and status 2 marks the total as refunded. The order-level
 * and item-level express buttons both open ReadExpressActivity with type 1 and the order id, and
 * differ only in the ID extra.
 */
package com.galrovex.woairead.adapter

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.StoreOrderBean
import com.galrovex.woairead.ui.activity.other.ReadExpressActivity
import com.galrovex.woairead.utils.Constant

class StoreOrderListAdapter(layoutResId: Int) : BaseQuickAdapter<StoreOrderBean.Data, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: StoreOrderBean.Data) {
        helper.setText(R.id.tv_order_no, "订单号：${item.order_id}")
                .setText(R.id.tv_create_time, item.create_time)
                .setText(R.id.tv_pay_type, item.payment)
                .setText(R.id.tv_total_money, if (item.order_status == 2) "${item.order_amount}（已退款）" else item.order_amount)
                .setGone(R.id.tv_unit_small, item.payment.contains("金币"))
                .setGone(R.id.tv_money_unit, !item.payment.contains("金币"))
                .setGone(R.id.tv_read_express, item.order_status == 1)
                .addOnClickListener(R.id.tv_read_express)
        // Status 0 shows the express row with a not-shipped text. Status 1 shows it only when both
        // express and tracking are present. Every other status hides it.
        if (item.order_status == 0)
            helper.setText(R.id.tv_express, "物流号：未发货").setGone(R.id.ll_express, true)
        else if (item.order_status == 1) {
            if (item.express.isNullOrBlank() || item.tracking.isNullOrBlank())
                helper.setGone(R.id.ll_express, false)
            else
                helper.setText(R.id.tv_express, "物流号：${item.express} - ${item.tracking}").setGone(R.id.ll_express, true)
        } else
            helper.setGone(R.id.ll_express, false)

        // per-item express info is shown only when the order itself has none
        val showExpress = if (item.order_status == 1) item.express.isNullOrBlank() && item.tracking.isNullOrBlank() else false
        // The RecyclerView id comes from the picture library's R class, so the row layout must use
        // that id.
        val recyclerView = helper.getView<RecyclerView>(com.luck.picture.lib.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val goodsListAdapter = StoreOrderGoodsListAdapter(R.layout.item_order_store_goods_list, showExpress, item.payment)
        // The position is looked up in goodsListAdapter.data at click time, so each goods line
        // passes its own detail_id in the ID extra.
        goodsListAdapter.setOnItemChildClickListener { _, _, position ->
            mContext.startActivity(Intent(mContext, ReadExpressActivity::class.java).apply {
                putExtra(Constant.TYPE, 1)
                putExtra(Constant.DATA, item.order_id)
                putExtra(Constant.ID, goodsListAdapter.data[position].detail_id)
            })
        }
        // Data is set before the adapter is attached, and every rebind replaces both the adapter
        // and the layout manager.
        goodsListAdapter.setNewData(item.goods)
        recyclerView.adapter = goodsListAdapter

        helper.getView<TextView>(R.id.tv_read_express).setOnClickListener {
            mContext.startActivity(Intent(mContext, ReadExpressActivity::class.java).apply {
                putExtra(Constant.TYPE, 1)
                putExtra(Constant.DATA, item.order_id)
                // The whole-order button sends ID 0 in place of a goods detail_id.
                putExtra(Constant.ID, 0)
            })
        }
    }
}
