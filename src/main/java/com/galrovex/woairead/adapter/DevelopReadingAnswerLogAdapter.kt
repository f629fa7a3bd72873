/*
 * Binds answer log entries: each row's title is its time followed by the custom reading label, and
 * its text recommends goods_name together with the count of books.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DevelopReadingAnswerLogBean

class DevelopReadingAnswerLogAdapter(layoutResId: Int) :
    BaseQuickAdapter<DevelopReadingAnswerLogBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: DevelopReadingAnswerLogBean) {
        helper.setText(R.id.tv_title, "${item.time}定制阅读")
            .setText(R.id.tv_content, "向您推荐《${item.goods_name}》等${item.count}本好书")
    }

}
