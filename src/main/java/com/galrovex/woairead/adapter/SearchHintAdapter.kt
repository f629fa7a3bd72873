/*
 * Shows search suggestions as a plain list of book names, with one text field per row and no
 * selection state.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.SimpleBookBean

class SearchHintAdapter(layoutId: Int) : BaseQuickAdapter<SimpleBookBean, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: SimpleBookBean) {
        helper.setText(R.id.tv_name, item.goods_name)
    }

}
