/*
 * Binds each like of a review to one avatar cell. BaseQuickAdapter inflates the given layout for
 * every row and calls convert, which loads the liker's face URL into iv_user_img as a circle with
 * loadCircle.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookCommentDetailBean
import com.galrovex.woairead.extension.loadCircle
import android.widget.ImageView

/**
 * Avatars of the users who liked a review.
 */
class BookCommentDetailLikeAdapter(layoutResId: Int) : BaseQuickAdapter<BookCommentDetailBean.Like, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookCommentDetailBean.Like) {
        helper.getView<ImageView>(R.id.iv_user_img).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
    }
}
