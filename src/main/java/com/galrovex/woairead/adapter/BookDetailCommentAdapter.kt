/*
 * Lists book reviews with author, date, star rating, a text preview, like and comment counts, and
 * an optional delete button. A full bind goes through convert. A bind with payloads skips convert
 * and updates only the counts, icons and colors, so a like can be refreshed without redrawing the
 * avatar or the text. The like and comment areas, the avatar and the delete button are child
 * clicks.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.ui.view.RatingBarView

class BookDetailCommentAdapter(layoutResId:Int)
    :BaseQuickAdapter<BookCommentBean,BaseViewHolder>(layoutResId){

    /**
     * When true, every row shows its delete button; a change only appears after the rows are bound
     * again.
     */
    var isEdit = false

    override fun convert(helper: BaseViewHolder, item: BookCommentBean) {
        // An is_like or is_comment value of 1 selects the un_ icon and a gray count; any other
        // value selects the normal icon and the app color.
        helper.setText(R.id.tv_name,item.nickname)
            .setText(R.id.tv_date,item.time)
            .setText(R.id.tv_content,item.content)
            .setText(R.id.tv_like_num,item.liked_number.toString())
            .setText(R.id.tv_comment_num,item.comment_number.toString())
            .setImageResource(R.id.iv_like,if (item.is_like==1) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
            .setImageResource(R.id.iv_comment,if (item.is_comment==1) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
            .setTextColor(R.id.tv_like_num,ContextCompat.getColor(mContext,
                if (item.is_like==1) R.color.font_sub_gray else R.color.app_color
            ))
            .setTextColor(R.id.tv_comment_num,ContextCompat.getColor(mContext,
                if (item.is_comment==1) R.color.font_sub_gray else R.color.app_color
            ))
            .addOnClickListener(R.id.ll_like)
            .addOnClickListener(R.id.ll_comment)
            .addOnClickListener(R.id.iv_user_img)
            .addOnClickListener(R.id.tv_delete)
            .setGone(R.id.tv_delete,isEdit)
        (helper.getView(R.id.iv_user_img) as ImageView).loadCircle(mContext,item.face,R.mipmap.ic_def_user_img)
        // The score is halved and truncated for the star view, so a score of 7 gives 3 stars.
        helper.getView<RatingBarView>(R.id.rb_rating)
            .setStar((item.score/2).toInt(),false)
        // Text longer than 50 characters is cut to its first 50 and followed by a blue "more"
        // marker parsed from HTML; shorter text keeps the value set above.
        if (item.content.length>50){
            helper.setText(R.id.tv_content,item.content.substring(0,50))
            helper.getView<TextView>(R.id.tv_content).append(
                Html.fromHtml("...<font color='#1882FF'>更多></font> "))
        }
    }

    // With payloads only the like/comment state is refreshed
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a normal full bind through the base class and convert.
        if (payloads.isEmpty()){
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // The item is read again from mData, so the caller must update the bean before
            // notifying the change with a payload.
            val item = mData[position]
            holder.setText(R.id.tv_like_num,item.liked_number.toString())
                .setText(R.id.tv_comment_num,item.comment_number.toString())
                .setImageResource(R.id.iv_like,if (item.is_like==1) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                .setImageResource(R.id.iv_comment,if (item.is_comment==1) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
                .setTextColor(R.id.tv_like_num,ContextCompat.getColor(mContext,
                    if (item.is_like==1) R.color.font_sub_gray else R.color.app_color
                ))
                .setTextColor(R.id.tv_comment_num,ContextCompat.getColor(mContext,
                    if (item.is_comment==1) R.color.font_sub_gray else R.color.app_color
                ))
        }

    }

}
