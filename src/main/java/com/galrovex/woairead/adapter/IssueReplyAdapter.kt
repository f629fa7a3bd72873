/*
 * Binds each AnswerBean to an answer row showing the name, time, description, liked count and
 * comment count, and loads the avatar as a circle with a default placeholder image.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.AnswerBean
import com.galrovex.woairead.extension.loadCircle

/**
 *
 * 回答列表
 */
class IssueReplyAdapter(layoutResId: Int) : BaseQuickAdapter<AnswerBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: AnswerBean) {


        // Taps on the avatar go to the adapter's child-click listener rather than the item click
        // listener.
        helper.setText(R.id.tv_user_name, "${item.nickname}回答了问题")
                .setText(R.id.tv_time, item.time)
                .setText(R.id.tv_desc, item.description)
                .setText(R.id.tv_approval, "${item.liked}赞同")
                .setText(R.id.tv_comment, "${item.comment}评论")
                .addOnClickListener(R.id.iv_user_head)

        val iv_head = helper.getView<ImageView>(R.id.iv_user_head)
        loadCircle(iv_head, mContext, item.face, R.mipmap.ic_def_user_img)

    }
}
