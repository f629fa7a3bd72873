/*
 * Lists the users of a school with name, creation time, added points and a round avatar that falls
 * back to a default image.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.AdminSelectDataDetailBean
import com.galrovex.woairead.extension.loadCircle

class AdminSelectDataDetailAdapter(layoutResId:Int,var type:Int)
    :BaseQuickAdapter<AdminSelectDataDetailBean.School,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: AdminSelectDataDetailBean.School) {
        // The points line is visible only when type is 1 and is gone otherwise; the avatar is
        // registered as a child click target.
        helper.setText(R.id.tv_nickname,item.username)
            .setText(R.id.tv_date,item.create_time)
            .setText(R.id.tv_integral,"新增积分：+${item.points}")
            .setGone(R.id.tv_integral,type==1)
            .addOnClickListener(R.id.iv_user_img)
        helper.getView<ImageView>(R.id.iv_user_img).loadCircle(mContext,item.face,R.mipmap.ic_def_user_img)
    }

}
