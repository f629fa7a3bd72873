/*
 * Lists answer choices with an index label and text. A choice whose select flag is set gets a
 * filled main-colored circle with white text. isSelect reports whether any choice is selected.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DevelopReadingAnswerBean
import com.galrovex.woairead.extension.toast

class DevelopReadingAnswerAdapter(layoutResId: Int) :
    BaseQuickAdapter<DevelopReadingAnswerBean.Answer, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: DevelopReadingAnswerBean.Answer) {
        helper.setText(R.id.tv_index, item.index)
            .setText(R.id.tv_content, item.content)
            .setTextColor(
                R.id.tv_index,
                ContextCompat.getColor(mContext, if (item.select) R.color.white else R.color.app_color)
            )
            .setBackgroundRes(R.id.tv_index, if (item.select) R.drawable.bg_main_circle else R.drawable.bg_main_border_circle)
    }

    /**
     * 是否选择答案
     */
    fun isSelect(): Boolean {
        // Returns true at the first selected answer. An empty list, or one with nothing selected,
        // shows a toast asking for an answer and returns false.
        mData.forEach {
            if (it.select) return true
        }
        "请选择答案".toast()
        return false
    }
}
