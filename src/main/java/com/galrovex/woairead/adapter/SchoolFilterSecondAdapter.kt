/*
 * Holds a single-choice list of places or schools and marks the row at selectIndex with a checked
 * circle. The getters read fields of that chosen row.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.SchoolCityBean

class SchoolFilterSecondAdapter(layoutId: Int) : BaseQuickAdapter<SchoolCityBean.Data, BaseViewHolder>(layoutId) {

    /**
     * -1 means no row is chosen, and each getter then returns an empty string.
     */
    var selectIndex = -1

    override fun convert(helper: BaseViewHolder, item: SchoolCityBean.Data) {
        // A row with no name falls back to school_name, so the same layout serves both places and
        // schools.
        helper.setText(R.id.tv_name, if (item.name.isNullOrEmpty()) item.school_name else item.name)
                .setImageResource(R.id.iv, if (selectIndex == helper.layoutPosition) R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle)
    }

    /**
     * selectIndex must be -1 or a valid position, because data is indexed directly.
     */
    fun getName(): String {
        return if (selectIndex == -1) "" else data[selectIndex].name
    }

    fun getSchoolName(): String {
        return if (selectIndex == -1) "" else data[selectIndex].school_name
    }

    fun getSchoolId(): String {
        return if (selectIndex == -1) "" else data[selectIndex].school_id.toString()
    }

    fun getCode(): String {
        return if (selectIndex == -1) "" else data[selectIndex].code
    }

}
