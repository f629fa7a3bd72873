/*
 * Renders a chapter directory in which each row shows a chapter title and a circle whose style
 * marks the chapter's state. setDirectoryIndex moves the highlight and redraws the whole list.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.ui.view.page.TxtChapter

class BookReadDirectoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<TxtChapter, BaseViewHolder>(layoutResId) {
    /**
     * Layout position of the highlighted chapter; it starts at the first row.
     */
    var readIndex = 0

    override fun convert(helper: BaseViewHolder, item: TxtChapter) {
        helper.setText(R.id.tv_chapter, item.title)
        // The highlighted row wins over the read and test flags. Otherwise, a value of 2 in
        // is_read or is_test gives the white style, and any other value gives the gray one.
        if (readIndex == helper.layoutPosition) helper.setBackgroundRes(R.id.view, R.drawable.bg_main_circle)
            .setTextColor(R.id.tv_chapter, ContextCompat.getColor(mContext, R.color.app_color))
        else if (item.is_read == 2 || item.is_test == 2)
            helper.setBackgroundRes(R.id.view, R.drawable.bg_white_circle)
                .setTextColor(R.id.tv_chapter, ContextCompat.getColor(mContext, R.color.white))
        else
            helper.setBackgroundRes(R.id.view, R.drawable.bg_gray_9e_circle)
                .setTextColor(R.id.tv_chapter, ContextCompat.getColor(mContext, R.color.gray_9e))
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight is cleared as well.
     */
    fun setDirectoryIndex(index: Int) {
        readIndex = index
        notifyDataSetChanged()
    }
}
