/*
 * Lists the user's feedback entries with content, time and a coloured reply-status label, whose
 * visibility the screen controls through status.
 */
package com.galrovex.woairead.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.FeedbackBean

class FeedBackAdapter(layoutResId: Int) : BaseQuickAdapter<FeedbackBean.Data, BaseViewHolder>(layoutResId) {
    /**
     * "0" hides the reply-status label; any other value shows it.
     */
    var status: String = "0"

    override fun convert(helper: BaseViewHolder, item: FeedbackBean.Data) {

        helper.setText(R.id.tv_feedback_content, item.content)
                .setText(R.id.tv_time, item.time)
                .setText(R.id.tv_is_reply, item.time)
                .setText(R.id.tv_is_reply, if (item.is_comment == 1) "未回复" else "已回复")
                .setTextColor(R.id.tv_is_reply, Color.parseColor(if (item.is_comment == 1) "#FF2626" else "#7ED321"))
                .setGone(R.id.tv_is_reply, status != "0")

    }
}
