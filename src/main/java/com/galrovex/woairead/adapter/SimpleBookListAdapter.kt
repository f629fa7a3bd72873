/*
 * Binds a book list row with its title, cover and reading progress, and isShowPage chooses which
 * progress label appears.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.extension.loadCenter
import android.widget.ImageView

class SimpleBookListAdapter(
        layoutResId: Int,
        var isShowPage: Boolean)
    : BaseQuickAdapter<SimpleBookBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SimpleBookBean) {
        helper.setText(R.id.tv_book, item.goods_name)
                .setText(R.id.tv_read_page, "读至${item.page1}页")
                .setGone(R.id.tv_recent_read, !item.page1.isNullOrBlank() && !isShowPage)
                .setGone(R.id.tv_read_page, !item.page1.isNullOrBlank() && isShowPage)


        helper.getView<ImageView>(R.id.iv).loadCenter(mContext, item.cover_img)
    }
}
