/*
 * Binds each book in the list to one row: goods_name becomes the title, and cover_img is loaded
 * into the row's ImageView with loadCenter using the adapter's context.
 */
package com.galrovex.woairead.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.extension.loadCenter

class BookListAdapter(layoutResId: Int) : BaseQuickAdapter<CollBookBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: CollBookBean) {
        helper.setText(R.id.tv_book_name, item.goods_name)
        (helper.getView<View>(R.id.iv) as ImageView).loadCenter(mContext, item.cover_img)
    }
}
