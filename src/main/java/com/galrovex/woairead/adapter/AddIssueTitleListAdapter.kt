/*
 * Shows each issue's title with its follower count and answer count, each number followed by a
 * fixed Chinese unit label.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IssueDetailBean

class AddIssueTitleListAdapter(layoutResId: Int)
    :BaseQuickAdapter<IssueDetailBean,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: IssueDetailBean) {
        helper.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_follow_num,"${item.follow}人关注")
            .setText(R.id.tv_reply_num,"${item.answer}个回答")
    }

}
