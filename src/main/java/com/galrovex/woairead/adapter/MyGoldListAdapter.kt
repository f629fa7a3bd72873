/*
 * Binds gold transaction records: the type code is mapped to a name through mTypeData, and the
 * larger of income or expense is shown as a signed amount.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.MyGoldBean
import com.galrovex.woairead.utils.DataUtils

class MyGoldListAdapter (layoutResId: Int) : BaseQuickAdapter<MyGoldBean.Data, BaseViewHolder>(layoutResId) {

    /**
     * Map from type code to display name, set by the caller. When it is null or lacks the code,
     * the type text is empty.
     */
    var mTypeData: Map<String, String>? = null

    override fun convert(helper: BaseViewHolder, item: MyGoldBean.Data) {
        val type = mTypeData?.get(item.type) ?: ""

        helper.setText(R.id.tv_type, type)
            .setText(R.id.tv_time, item.time)
        // For example, income "5" and expense "0" show "+" plus the formatted 5.0, while income
        // "0" and expense "3" show "-" plus the formatted 3.0. Equal amounts take the income
        // branch with "+".
        if (item.income.toDouble() >= item.expense.toDouble()) {
            helper.setText(R.id.tv_income, "+" + DataUtils.insertComma(item.income.toDouble()))
        }else {
            helper.setText(R.id.tv_income, "-" + DataUtils.insertComma(item.expense.toDouble()))
        }

    }

}
