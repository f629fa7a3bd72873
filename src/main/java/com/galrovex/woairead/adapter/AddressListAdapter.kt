/*
 * Binds one shipping address row: name, phone, then province, city, district and street joined
 * with no separator, and a default checkbox ticked only when is_default equals "1". Delete, edit
 * and the checkbox are registered as child clicks, so the screen's item-child listener handles
 * them.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.AddressBean

class AddressListAdapter(layoutResId:Int)
    :BaseQuickAdapter<AddressBean,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: AddressBean) {
        helper.setText(R.id.tv_name,item.consignee)
            .setText(R.id.tv_phone,item.mobile)
            .setText(R.id.tv_address,item.province+item.city+item.district+item.address)
            .setChecked(R.id.cb_default,item.is_default=="1")
            .addOnClickListener(R.id.tv_delete)
            .addOnClickListener(R.id.tv_edit)
            .addOnClickListener(R.id.cb_default)
    }

}
