/*
 * Builds the store home page as a sectioned list. Header items show a title and report taps on
 * ll_section. Content items are books whose t field is cast to CollBookBean to get the name and
 * cover.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookStoreHomeSectionBean
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.logD

class BookStoreAdapter(layoutResId: Int, sectionHeadResId: Int, data: MutableList<BookStoreHomeSectionBean>) :
        BaseSectionQuickAdapter<BookStoreHomeSectionBean, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    override fun convertHead(helper: BaseViewHolder, item: BookStoreHomeSectionBean) {
        // Only the header at position 0 gets a white background; every later header uses
        // app_bg_color.
        helper.setText(R.id.tv_title, item.header)
                .setBackgroundColor(R.id.layout_section, ContextCompat.getColor(mContext, if (helper.layoutPosition == 0) R.color.white else R.color.app_bg_color))
                .addOnClickListener(R.id.ll_section)
    }

    /**
     * Each bind logs the book name under the BookStoreAdapter tag. If t is not a CollBookBean, the
     * cast throws ClassCastException.
     */
    override fun convert(helper: BaseViewHolder, item: BookStoreHomeSectionBean) {
        (item.t as CollBookBean).goods_name.logD("BookStoreAdapter")
        helper.setText(R.id.tv_book_name, (item.t as CollBookBean).goods_name)
        (helper.getView<View>(R.id.iv) as ImageView).loadCenter(mContext, (item.t as CollBookBean).cover_img)
    }
}
