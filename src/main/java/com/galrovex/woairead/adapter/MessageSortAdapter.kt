/*
 * Shows a fixed list of six message categories, each with a checked and an unchecked icon, and
 * highlights the row at selectIndex. init builds the list and passes it to setNewData, so the
 * adapter is filled as soon as it is created. To move the highlight, a caller changes selectIndex
 * and then refreshes the adapter so that convert runs again.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.MessageSortBean

class MessageSortAdapter (layoutResId: Int) : BaseQuickAdapter<MessageSortBean, BaseViewHolder>(layoutResId) {

    /**
     * Position of the highlighted category; 0 is the first entry, "系统". A value outside the list
     * leaves every icon unchecked.
     */
    var selectIndex = 0

    val list: MutableList<MessageSortBean> = ArrayList()

    init {
        // The order of these adds fixes the positions that selectIndex is compared against.
        list.add(MessageSortBean(R.mipmap.ic_message_system_check, R.mipmap.ic_message_system_uncheck, "系统", "system"))
        list.add(MessageSortBean(R.mipmap.ic_message_dynamic_check, R.mipmap.ic_message_dynamic_uncheck, "动态", "dynamic"))
        list.add(MessageSortBean(R.mipmap.ic_message_book_check, R.mipmap.ic_message_book_uncheck, "书城", "bookreview"))
        list.add(MessageSortBean(R.mipmap.ic_message_issue_check, R.mipmap.ic_message_issue_uncheck, "问答", "question"))
        list.add(MessageSortBean(R.mipmap.ic_message_doing_check, R.mipmap.ic_message_doing_uncheck, "挑战", "activity"))
        list.add(MessageSortBean(R.mipmap.ic_message_feed_back_check, R.mipmap.ic_message_feed_back_uncheck, "意见反馈", "feedback"))

        setNewData(list)
    }

    override fun convert(helper: BaseViewHolder, item: MessageSortBean) {

        helper.setText(R.id.tv, item.str)
            .setImageResource(R.id.iv, if (selectIndex == helper.layoutPosition) item.check else item.uncheck)

    }

}
