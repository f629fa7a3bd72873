/*
 * Binds shopping-cart rows with a check mark, quantity, cover and price, and keeps the check state
 * on the items themselves. Totals and request maps are built from that same data. Type 1 shows and
 * sums coin costs; other types use the money price. Taps on the check, plus and minus views go to
 * the adapter's child click listener, while select and edit change a single row and redraw it.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.ShopCartGoodsDataBean
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.NumberUtils

class ShopCartAdapter(layoutId: Int, val type: Int) : BaseQuickAdapter<ShopCartGoodsDataBean, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: ShopCartGoodsDataBean) {
        // type 1 prices goods in coins instead of money
        helper.setText(R.id.tv_content, item.goods_name)
                .setText(R.id.tv_money, if (type == 1) "${item.cost_point} 金币" else "￥ ${item.android_price}")
                .setImageResource(R.id.iv_check, if (item.isCheck) R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle)
                .setText(R.id.tv_num, item.number.toString())
                .addOnClickListener(R.id.iv_check)
                .addOnClickListener(R.id.view_add)
                .addOnClickListener(R.id.view_minus)
        helper.getView<ImageView>(R.id.iv_goods).loadCenter(mContext, item.cover_img)
    }

    fun allSelectOption(isSelect: Boolean) {
        data.forEach {
            it.isCheck = isSelect
        }
        notifyDataSetChanged()
    }

    fun select(index: Int) {
        // An index past the end is ignored.
        if (index >= data.size) return
        data[index].isCheck = !data[index].isCheck
        notifyItemChanged(index)
    }

    /**
     * Returns true for an empty cart, since no row fails the check.
     */
    fun isAllSelect(): Boolean {
        data.forEach {
            if (!it.isCheck) return false
        }
        return true
    }

    fun isSelect(): Boolean {
        data.forEach {
            if (it.isCheck) return true
        }
        return false
    }

    fun clearSelect() {
        data.forEach {
            it.isCheck = false
        }
        notifyDataSetChanged()
    }

    /**
     * Joins the ids of checked rows with commas and drops the trailing one, so checked ids 3 and 7
     * give "3,7"; with nothing checked it returns an empty string.
     */
    fun getAllIds(): String {
        var ids = ""
        data.forEach {
            if (it.isCheck) ids = "$ids${it.id},"
        }
        if (ids.isNotBlank()) ids = ids.substring(0, ids.length - 1)
        return ids
    }

    fun edit(index: Int, number: Int) {
        if (index >= data.size) return
        data[index].number = number
        notifyItemChanged(index)
    }

    /**
     * Covers every row, checked or not, and pairs ids with quantities by position: ids 3 and 7
     * with numbers 2 and 1 give "3,7" and "2,1".
     */
    fun getEditData(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        var ids = ""
        var nums = ""
        (0 until data.size).forEach {
            ids = "$ids${data[it].id},"
            nums = "$nums${data[it].number},"
        }
        map[Constant.COMMODITY_ID] = if (ids.isNotBlank()) ids.substring(0, ids.length - 1) else ids
        map[Constant.DATA] = if (nums.isNotBlank()) nums.substring(0, nums.length - 1) else nums
        return map
    }

    /**
     * Sums only checked rows; for example, money rows of 12.5 × 2 and 3 × 1 total 28.0 before
     * formatting.
     */
    fun getTotalPrice(): String {
        var total = 0.0
        var format = "##,##0.00"
        data.forEach {
            if (it.isCheck) {
                if (type == 1) {
                    total += (it.cost_point * it.number).toDouble()
                    // The format switches only once a checked row is met, so type 1 with nothing
                    // checked still uses the money pattern.
                    format = "###"
                } else total += it.android_price.toDouble() * it.number
            }
        }
        return NumberUtils.perDouble(total, format)
    }

    /**
     * Sends the checked ids with the data value made only of commas, one fewer than the number of
     * checked rows.
     */
    fun getDeleteData(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        var ids = ""
        var nums = ""
        // Ids keep list order, and each checked row adds one comma to the data value before the
        // last comma is trimmed.
        data.filter { it.isCheck }.forEach {
            nums = "$nums,"
            ids = "$ids${it.id},"
        }
        map[Constant.COMMODITY_ID] = if (ids.isNotBlank()) ids.substring(0, ids.length - 1) else ids
        map[Constant.DATA] = if (nums.isNotBlank()) nums.substring(0, nums.length - 1) else nums
        return map
    }

}
