/*
 * Binds the gold store's category tabs and highlights the row whose layout position equals
 * selectIndex.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.GoldStoreIndexBean

/**
 * 金币商城
 */
class GoldStoreSortAdapter(layoutResId: Int) : BaseQuickAdapter<GoldStoreIndexBean.Cate, BaseViewHolder>(layoutResId) {
    /**
     * Rows only change when they are rebound, so a new value needs the adapter to be notified. The
     * selected row shows view, hides view_bottom and gets the gray_fa background.
     */
    var selectIndex: Int = 0

    override fun convert(helper: BaseViewHolder, item: GoldStoreIndexBean.Cate) {
        helper.setText(R.id.tv, item.catename)
                .setVisible(R.id.view_bottom, selectIndex != helper.layoutPosition)
                .setVisible(R.id.view, selectIndex == helper.layoutPosition)
                .setBackgroundColor(R.id.tv, ContextCompat.getColor(mContext, if (selectIndex == helper.layoutPosition) R.color.gray_fa else R.color.white))
    }
}
