/*
 * Binds shopping cart rows and provides selection, quantity and order helpers that all work on the
 * adapter's own data list. The public type field picks the currency for both the row prices and
 * the total: 1 uses coin prices from cost_point, and any other value uses cash prices from
 * android_price. Selection flags and numbers are changed in place on the beans and followed by a
 * refresh, so later calls for totals and order maps read the latest state.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.ShopCartGoodsDataBean
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.NumberUtils
import android.widget.ImageView

class ShopCartBuyAdapter(layoutResId: Int) : BaseQuickAdapter<ShopCartGoodsDataBean, BaseViewHolder>(layoutResId) {

    /**
     * Set this before rows are bound or totals are read, because changing it does not refresh any
     * rows.
     */
    var type = 1

    override fun convert(helper: BaseViewHolder, item: ShopCartGoodsDataBean) {

        helper.setText(R.id.tv_title, item.goods_name)
                .setText(R.id.tv_money, if (type == 1) "${item.cost_point} 金币" else "￥ ${item.android_price}")
                .setText(R.id.tv_count, item.number.toString())
                .addOnClickListener(R.id.btn_add)
                .addOnClickListener(R.id.btn_sub)

        helper.getView<ImageView>(R.id.iv_commodity_img).loadCenter(mContext, item.cover_img)

    }

    // 全选/全反选
    fun allSelectOption(isSelect: Boolean) {
        data.forEach {
            it.isCheck = isSelect
        }
        notifyDataSetChanged()
    }

    // 反选
    fun select(index: Int) {
        // An index past the end is ignored and nothing is refreshed.
        if (index >= data.size)
            return
        data[index].isCheck = !data[index].isCheck
        notifyItemChanged(index)
    }

    // 是否全選
    fun isAllSelect(): Boolean {
        // An empty list counts as all selected.
        data.forEach {
            if (!it.isCheck)
                return false
        }
        return true
    }

    // 全部商品id集合
    fun getAllIds(): String {
        var ids = ""
        data.forEach {
            ids += "${it.id},"
        }
        // Drops the trailing comma, so ids 3 and 7 give "3,7", and an empty list gives "".
        if (ids.isNotBlank())
            ids = ids.substring(0, ids.length - 1)
        return ids
    }

    // 相應的position數量升降
    fun edit(index: Int, number: Int) {
        if (index >= data.size)
            return
        data[index].number = number
        notifyItemChanged(index)
    }

    // 获取订单数据（数量+商品id集合）
    fun getOrderData(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        var data = ""
        var ids = ""
        // Numbers and ids are appended in the same order, so position n in DATA matches position n
        // in COMMODITY_ID. For example, (id 3, number 2) and (id 7, number 1) give "3,7" and
        // "2,1". this.data is needed because the local data shadows the list.
        this.data.forEach {
            data += "${it.number},"
            ids += "${it.id},"
        }

        map[Constant.COMMODITY_ID] = if (ids.isNotBlank()) ids.substring(0, ids.length - 1) else ids
        map[Constant.DATA] = if (data.isNotBlank()) data.substring(0, data.length - 1) else data

        return map
    }

    // 要支付的价格
    fun getTotalPrice(): String {
        // Coin totals switch to the "###" pattern inside the loop, so an empty list keeps
        // "##,##0.00" even when type is 1. Example: coin items of 30 × 2 and 15 × 1 sum to 75.0
        // before formatting.
        var cartPrice = "##,##0.00"
        var price = 0.0
        data.forEach {
            if (type == 1) {
                price += it.cost_point * it.number
                cartPrice = "###"
            } else
                price += it.android_price.toDouble() * it.number
        }
        return NumberUtils.perDouble(price, cartPrice)
    }

}
