/*
 * Binds a user's reading-journal row with the book name, cover and content. Unlike the book
 * comment rows, the type label is fixed.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.UserCenterJournalBean
import com.galrovex.woairead.extension.loadCenter
import android.widget.ImageView

class UserCenterJournalAdapter(layoutResId: Int) : BaseQuickAdapter<UserCenterJournalBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: UserCenterJournalBean) {
        helper.setText(R.id.tv_book_name, item.goods_name)
                .setText(R.id.tv_book_author, "类型：读后感")
                .setText(R.id.tv_book_info, "内容：${item.content}")

        helper.getView<ImageView>(R.id.iv_book_img).loadCenter(mContext, item.cover_img)
    }
}
