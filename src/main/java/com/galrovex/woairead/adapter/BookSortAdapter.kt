/*
 * Lists sort categories by name. The row whose layout position equals selectIndex gets a
 * main-colored border and app_color text; every other row gets a white background and gray text.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookSortBean

class BookSortAdapter(layoutResId:Int) :BaseQuickAdapter<BookSortBean,BaseViewHolder>(layoutResId){
    /**
     * -1 matches no row, so nothing is highlighted until a caller sets it, and the caller must
     * trigger a refresh to redraw.
     */
    var selectIndex=-1
    override fun convert(helper: BaseViewHolder, item: BookSortBean) {
        helper.setText(R.id.tv_book_name,item.name)
        helper.setBackgroundRes(R.id.tv_book_name,if (selectIndex==helper.layoutPosition)R.drawable.bg_main_border_4 else R.drawable.bg_white_4)
        helper.setTextColor(R.id.tv_book_name,ContextCompat.getColor(mContext,if (selectIndex==helper.layoutPosition)R.color.app_color else R.color.font_gray))
    }

}
