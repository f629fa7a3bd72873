/*
 * Binds one book the user has read to a row. The name, author and intro texts are set with their
 * fixed labels, and the cover is loaded with loadCenter into iv_book_img.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.UserCenterReadBean
import com.galrovex.woairead.extension.loadCenter
import android.widget.ImageView

class UserCenterReadAdapter(layoutResId: Int) : BaseQuickAdapter<UserCenterReadBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: UserCenterReadBean) {
        helper.setText(R.id.tv_book_name, item.goods_name)
                .setText(R.id.tv_book_author, "作者：${item.author}")
                .setText(R.id.tv_book_info, "简介：${item.intro}")

        helper.getView<ImageView>(R.id.iv_book_img).loadCenter(mContext, item.cover_img)
    }
}
