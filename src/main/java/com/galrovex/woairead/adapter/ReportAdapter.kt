/*
 * Lists report reasons by name and colors the row whose position equals select in the app color,
 * with every other row in the font color.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.ReportBean

class ReportAdapter(layoutId: Int) : BaseQuickAdapter<ReportBean, BaseViewHolder>(layoutId) {

    /**
     * Holds a row position, starting at the first row; a change shows only after rows are rebound.
     */
    var select: Int = 0

    override fun convert(helper: BaseViewHolder, item: ReportBean) {
        helper.setText(R.id.tv_name, item.name)
                .setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, if (select == helper.layoutPosition) R.color.app_color else R.color.font_color))
    }

}
