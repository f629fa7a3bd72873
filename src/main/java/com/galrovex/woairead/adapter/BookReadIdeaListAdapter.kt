/*
 * Binds idea posts showing the author, a location, title, content, like and comment counts, and an
 * avatar. The like and comment icons and the count colors switch on is_liked and is_comment. The
 * like, comment and avatar areas report taps to the child-click listener. The onBindViewHolder
 * override adds a partial refresh: when a payload is passed, only the counts, icons and colors are
 * rebound, so updating a like or comment does not reload the avatar.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.extension.loadCircle

class BookReadIdeaListAdapter(layoutResId: Int) : BaseQuickAdapter<BookReadIdeaBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookReadIdeaBean) {
        // The province, city, area and school values are joined with no separator between them.
        helper.setText(R.id.tv_name, item.nickname)
                .setText(R.id.tv_address, "${item.province}${item.city}${item.area}${item.school}")
                .setText(R.id.tv_title, item.title)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_like, item.liked.toString())
                .setText(R.id.tv_comment, item.comment.toString())
                .setImageResource(R.id.iv_like, if (item.is_liked == 1) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                .setImageResource(R.id.iv_comment, if (item.is_comment == 1) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
                .setTextColor(R.id.tv_like, ContextCompat.getColor(mContext, if (item.is_liked == 1) R.color.font_sub_gray else R.color.app_color))
                .setTextColor(R.id.tv_comment, ContextCompat.getColor(mContext, if (item.is_comment == 1) R.color.font_sub_gray else R.color.app_color))
                .addOnClickListener(R.id.ll_like)
                .addOnClickListener(R.id.ll_comment)
                .addOnClickListener(R.id.iv_reply)
        (helper.getView<View>(R.id.iv_reply) as ImageView).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
    }

    /**
     * 列表局部刷新
     * @param holder VH
     * @param position 索引
     * @param payloads 局部刷新标识
     */
    override fun onBindViewHolder(
            holder: BaseViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind through convert. Any payload at all, whatever
        // its content, takes the partial path and reads mData at this position.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads)
        else holder.setText(R.id.tv_like, mData[position].liked.toString())
                .setText(R.id.tv_comment, mData[position].comment.toString())
                .setImageResource(R.id.iv_like, if (mData[position].is_liked == 1) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                .setImageResource(R.id.iv_comment, if (mData[position].is_comment == 1) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
                .setTextColor(R.id.tv_like, ContextCompat.getColor(mContext, if (mData[position].is_liked == 1) R.color.font_sub_gray else R.color.app_color))
                .setTextColor(R.id.tv_comment, ContextCompat.getColor(mContext, if (mData[position].is_comment == 1) R.color.font_sub_gray else R.color.app_color))
    }
}
