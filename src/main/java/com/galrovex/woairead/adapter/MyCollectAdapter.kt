/*
 * An adapter for CollectBean rows whose convert binds nothing, so rows show only the layout's
 * static content.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.entity.CollectBean

class MyCollectAdapter (layoutResId: Int) : BaseQuickAdapter<CollectBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: CollectBean) {
    }

}
