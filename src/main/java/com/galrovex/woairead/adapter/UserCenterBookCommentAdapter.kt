/*
 * Binds a user's book comment row with the book name, cover, content and a review type label.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.UserCenterBookCommentBean
import com.galrovex.woairead.extension.loadCenter
import android.widget.ImageView

class UserCenterBookCommentAdapter(layoutResId: Int) : BaseQuickAdapter<UserCenterBookCommentBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: UserCenterBookCommentBean) {
        helper.setText(R.id.tv_book_name, item.goods_name)
                .setText(R.id.tv_book_author, if (item.type == "long") "类型：长评" else "类型：短评")
                .setText(R.id.tv_book_info, "内容：${item.content}")

        helper.getView<ImageView>(R.id.iv_book_img).loadCenter(mContext, item.cover_img)
    }
}
