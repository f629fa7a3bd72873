/*
 * Lists schools with one figure each, prefixed with a plus sign: the user count when type is 0,
 * and the points for any other type.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.AdminSelectDataBean

class AdminSelectDataAdapter(layoutResId:Int,var type:Int)
    :BaseQuickAdapter<AdminSelectDataBean.School,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: AdminSelectDataBean.School) {
        helper.setText(R.id.tv_school_name,item.school_name)
            .setText(R.id.tv_integral,if (type==0) "人数：+${item.user}" else "积分：+${item.points}")
    }

}
