/*
 * Binds bookshelf entries to cover cells with titles. An entry whose goods_id is -1 becomes an
 * "add" cell that shows ll_add in place of the cover.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookshelfBean
import com.galrovex.woairead.extension.loadCenter

class MyBookshelfListAdapter (layoutResId: Int) : BaseQuickAdapter<BookshelfBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: BookshelfBean) {

        // In the add cell the cover is hidden and ll_add is shown; tv is not set in this branch.
        if (item.goods_id == -1) { // add

            helper.setGone(R.id.ll_add, true)
                .setGone(R.id.iv, false)

        }else {

            helper.setGone(R.id.ll_add, false)
                .setGone(R.id.iv, true)
                .setText(R.id.tv, item.goods_name)

            // Covers are loaded only for real entries.
            loadCenter(helper.getView(R.id.iv), mContext, item.cover_img)

        }

    }


}
