/*
 * Renders each reply under a comment as one line: the replier's name, the literal 回复, the
 * addressee's name, a full-width colon and the reply body. setUserName builds both names as blue,
 * non-underlined clickable spans that open that user's profile page. The whole TextView also
 * reports child clicks and long clicks to the adapter's listeners.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.common.CustomLinkMovementMethod
import com.galrovex.woairead.entity.DynamicCommentBean
import com.galrovex.woairead.extension.pushUserCenter

class DynamicCommentReplayAdapter(layoutResId: Int, data: List<DynamicCommentBean.ForumsBean>) : BaseQuickAdapter<DynamicCommentBean.ForumsBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: DynamicCommentBean.ForumsBean) {
        val tvReplay = helper.getView<TextView>(R.id.tv)
        tvReplay.text = setUserName(item.nickname, item.uid)
        tvReplay.append("回复")
        tvReplay.append(setUserName(item.tonickname, item.touid))
        tvReplay.append("：")
        tvReplay.append(item.content)
        // A ClickableSpan only receives taps when its TextView has a link-handling movement
        // method, so without this the names would not open profiles.
        tvReplay.movementMethod = CustomLinkMovementMethod()
        helper.addOnClickListener(R.id.tv)
                .addOnLongClickListener(R.id.tv)
    }

    /**
     * The span range 0 to name.length with SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the
     * name, such as 回复 or the colon, out of the link and the colour. An empty name yields
     * zero-length spans.
     */
    private fun setUserName(name: String, uid: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(name)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                mContext.pushUserCenter(uid)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false   //是否有下划线
            }

        }, 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.book_store_blue)),
                0,
                name.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }
}
