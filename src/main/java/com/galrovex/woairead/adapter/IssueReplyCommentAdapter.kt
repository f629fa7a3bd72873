/*
 * Binds each CommentBean to a row showing the nickname with the same answered-the-question label
 * the answer list uses, plus the time, the comment content and a circular avatar.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.CommentBean
import com.galrovex.woairead.extension.loadCircle

/**
 *
 * 评论
 */
class IssueReplyCommentAdapter(layoutResId: Int) : BaseQuickAdapter<CommentBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: CommentBean) {


        helper.setText(R.id.tv_user_name, "${item.nickname}回答了问题")
                .setText(R.id.tv_time, item.time)
                .setText(R.id.tv_desc, item.content)
                .addOnClickListener(R.id.iv_user_head)

        val iv_head = helper.getView<ImageView>(R.id.iv_user_head)
        loadCircle(iv_head, mContext, item.face, R.mipmap.ic_def_user_img)

    }
}
