/*
 * Shows the message thread of one feedback item, with the sender prefix and the time display
 * switched by type.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.FeedbackDetailBean

class FeedBackDetailAdapter(layoutResId: Int, var type: String) : BaseQuickAdapter<FeedbackDetailBean.Comment, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: FeedbackDetailBean.Comment) {
        helper.setText(R.id.tv_name, getName(item))
                .setText(R.id.tv_content, "         " + item.content)
                .setText(R.id.tv_time, item.time)
                .setGone(R.id.view_bottom, helper.layoutPosition < mData.size - 1)
                .setGone(R.id.tv_time, type == "1")

    }

    private fun getName(item: FeedbackDetailBean.Comment): String {
        // type "1" labels each message with its username. Otherwise buid 0 marks the user's own
        // message (我：), and any other value marks an administrator (管理员：).
        return if (type == "1") {
            item.username + "："
        } else {
            if (item.buid == 0) "我：" else "管理员："
        }
    }
}
