/*
 * Draws tracking entries as a vertical timeline, each row with content text, a time, a circle and
 * connector lines above and below it. Only the first row gets the app-colored circle; every other
 * circle is gray.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.ReadExpressBean

class ReadExpressAdapter(layoutId: Int) : BaseQuickAdapter<ReadExpressBean.Data, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: ReadExpressBean.Data) {
        // The top line is hidden on the first row and the bottom line on the last row. Only row
        // 0's bottom line and row 1's top line use the app color, so the highlight runs from the
        // first circle into the second row.
        helper.setText(R.id.tv_content, item.context)
                .setText(R.id.tv_time, item.ftime)
                .setVisible(R.id.view_line1, helper.layoutPosition != 0)
                .setVisible(R.id.view_line2, helper.layoutPosition != data.size - 1)
                .setBackgroundColor(R.id.view_line1, if (helper.layoutPosition == 1) ContextCompat.getColor(mContext, R.color.app_color) else ContextCompat.getColor(mContext, R.color.gray_d8))
                .setBackgroundColor(R.id.view_line2, if (helper.layoutPosition == 0) ContextCompat.getColor(mContext, R.color.app_color) else ContextCompat.getColor(mContext, R.color.gray_d8))
                .setBackgroundColor(R.id.view_line2, if (helper.layoutPosition != 0) ContextCompat.getColor(mContext, R.color.gray_d8) else ContextCompat.getColor(mContext, R.color.app_color))
                .setBackgroundRes(R.id.view_circle, if (helper.layoutPosition == 0) R.drawable.bg_main_circle else R.drawable.bg_gray_d8_circle_size_48)
    }

}
