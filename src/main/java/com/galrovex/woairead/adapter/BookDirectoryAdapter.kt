/*
 * Lists book chapters and labels each one free when is_test is 2 and paid for any other value.
 * Chapters that are free, or whose is_read is 2, get the dark font color. All others get the
 * lighter sub-gray.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookChapterBean

class BookDirectoryAdapter(layoutResId:Int)
    :BaseQuickAdapter<BookChapterBean,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: BookChapterBean) {
        helper.setText(R.id.tv_chapter,item.title)
            .setText(R.id.tv_charge,if (item.is_test==2) "免费" else "付费")
        // The chapter title and the charge label always get the same color, which is chosen here.
        if (item.is_read==2||item.is_test==2){
            helper.setTextColor(R.id.tv_chapter,ContextCompat.getColor(mContext,R.color.font_color))
                .setTextColor(R.id.tv_charge,ContextCompat.getColor(mContext,R.color.font_color))
        } else {
            helper.setTextColor(R.id.tv_chapter,ContextCompat.getColor(mContext,R.color.font_sub_gray))
                .setTextColor(R.id.tv_charge,ContextCompat.getColor(mContext,R.color.font_sub_gray))
        }
    }

}
