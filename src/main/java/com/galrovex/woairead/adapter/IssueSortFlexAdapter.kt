/*
 * Binds each IssueSortBean's name into a single mitv_name text view, and registers no click
 * targets of its own.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IssueSortBean

/**
 *
 * 话题分类
 */
class IssueSortFlexAdapter(layoutResId: Int) : BaseQuickAdapter<IssueSortBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: IssueSortBean) {

        helper.setText(R.id.mitv_name, item.name)
    }
}
