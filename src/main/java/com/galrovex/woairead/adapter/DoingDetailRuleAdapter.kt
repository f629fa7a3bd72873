/*
 * Binds numbered rule rows, with a divider-like view_temp shown under every row except the last.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DoingDetailRuleEntity

class DoingDetailRuleAdapter(layoutId: Int) :
        BaseQuickAdapter<DoingDetailRuleEntity, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DoingDetailRuleEntity) {
        helper.setText(R.id.tv_number, item.data)
                .setText(R.id.tv_info, item.info)
                .setGone(R.id.view_temp, helper.layoutPosition != mData.size-1)

    }
}
