/*
 * A single-choice list of schools: a click stores its position in selectIndex and redraws every
 * row, so exactly one row shows the checked circle icon.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.AdminSelectSchoolBean

class AdminSchoolSelectAdapter(layoutResId:Int)
    :BaseQuickAdapter<AdminSelectSchoolBean,BaseViewHolder>(layoutResId){

    /**
     * Starts at 0, so the first school appears selected before any click.
     */
    var selectIndex = 0

    init {
        setOnItemClickListener { adapter, view, position ->
            selectIndex = position
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, item: AdminSelectSchoolBean) {
        val resId = if (selectIndex==helper.layoutPosition)
            R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle
        helper.setText(R.id.tv_sort,item.school_name)
            .setImageResource(R.id.iv_check,resId)
    }

}
