/*
 * Binds the category icons on the gold store index and gives each of the first three positions its
 * own fallback image.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.GoldStoreIndexBean
import com.galrovex.woairead.extension.loadCenter

/**
 * 金币商城
 */
class GoldStoreIndexSortAdapter(layoutResId: Int) : BaseQuickAdapter<GoldStoreIndexBean.Cate, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: GoldStoreIndexBean.Cate) {
        helper.setText(R.id.tv, item.catename)
        loadCenter(helper.getView<ImageView>(R.id.iv), mContext, item.icon, getImageRes(helper.layoutPosition))

    }

    /**
     * Positions 0, 1 and 2 get the book, life and family-drawing images; position 3 and every
     * later one get the generic sort image. layoutPosition also counts any header rows.
     */
    private fun getImageRes(position: Int): Int {
        return when (position) {
            0 -> R.mipmap.ic_store_book
            1 -> R.mipmap.ic_store_life
            2 -> R.mipmap.ic_store_family_drawing
            else -> R.mipmap.ic_store_sort
        }
    }
}
