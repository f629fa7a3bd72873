/*
 * Binds post rows for a discussion list, with type choosing the layout. Type 1 shows follow and
 * answer counts and can decorate the title. Any other type shows liked and comment counts, and
 * only type 0 reveals the ll_user block. The title is rebuilt as spannable text on each bind:
 * setTag prefixes an official marker and setNotRead appends a red-dot image.
 */
package com.galrovex.woairead.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.common.CenterAlignImageSpan
import com.galrovex.woairead.common.RoundBackgroundColorSpan
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loadRadius
import com.galrovex.woairead.extension.logD

/**
 *
 * 热议帖子
 */
class IssueFollowAdapter(layoutResId: Int, var type: Int) : BaseQuickAdapter<IssueFollowBean.Data, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: IssueFollowBean.Data) {


        helper.setText(R.id.tv_user_name, "${item.nickname}回答了问题")
                .setText(R.id.tv_time, item.answer_time)
                .setText(R.id.tv_desc, item.description)
                .setGone(R.id.iv_cover, !(item.img.isNullOrEmpty()))
                .setGone(R.id.ll_user, type == 0)
                .addOnClickListener(R.id.iv_user_head)

        val iv_cover = helper.getView<ImageView>(R.id.iv_cover)
        loadRadius(iv_cover, mContext, item.img,4)

        val iv_head = helper.getView<ImageView>(R.id.iv_user_head)
        loadCircle(iv_head, mContext, item.face, R.mipmap.ic_def_user_img)

        if (type == 1) {
            helper.setText(R.id.tv_approval, "${item.follow}关注")
                  .setText(R.id.tv_comment, "${item.answer}回答")
        } else {
            helper.setText(R.id.tv_approval, "${item.liked}赞同")
                    .setText(R.id.tv_comment, "${item.comment}评论")
        }

        val tv_title = helper.getView<TextView>(R.id.tv_title)
        //标记官方标签
        if (item.is_authority == 2 && type == 1) {
            tv_title.text = setTag("官")
            tv_title.append(item.title)
        } else {
            tv_title.text = item.title
        }

        //标记未读
        logD("item.is_read"+item.is_read.toString(), "IssueFollowAdapter.kt")
        // The unread dot appears only when is_read is 2 and type is 1.
        if (item.is_read == 2 && type == 1){
            tv_title.append(setNotRead())
        }
    }

    private fun setTag(str: String): SpannableString {
        val spannableString = SpannableString(str)
        val span = RoundBackgroundColorSpan(ContextCompat.getColor(mContext, R.color.issue_official_tag_bg), Color.WHITE)
        spannableString.setSpan(span, 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun setNotRead(): SpannableString {
        val drawable = mContext.resources.getDrawable(R.drawable.bg_issue_not_read_red_circle)
        // An image span draws at the drawable's bounds, so they are set to its minimum size;
        // without this the dot would have no size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // The single space is the placeholder character that the image span replaces.
        val spannableString = SpannableString(" ")
        val span = CenterAlignImageSpan(drawable)
        spannableString.setSpan(span,0, 1, 1);
        return spannableString
    }

}
