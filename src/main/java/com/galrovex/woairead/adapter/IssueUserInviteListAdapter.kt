/*
 * Binds each IssueUserPlazaBean to a row with a nickname, a round avatar and an invite button. The
 * button's label, background and text color all switch together on is_invite. convert registers
 * child clicks on tv_invite and iv_head, so the host handles both taps through the adapter's
 * item-child click callback.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.extension.loadCircle

class IssueUserInviteListAdapter (layoutResId: Int) : BaseQuickAdapter<IssueUserPlazaBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: IssueUserPlazaBean) {

        // An is_invite of 1 gives "邀请" with the main-color background and white text. Any other
        // value, including 0, gives "已邀请" in gray.
        helper.setText(R.id.tv, item.nickname)
            .setText(R.id.tv_invite, if (item.is_invite == 1) "邀请" else "已邀请") // 1 可邀请
            .setBackgroundRes(R.id.tv_invite, if (item.is_invite == 1) R.drawable.bg_main_4 else R.drawable.bg_gray_e_radius_4) // 1 可邀请
            .setTextColor(R.id.tv_invite, ContextCompat.getColor(mContext, if (item.is_invite == 1) R.color.white else R.color.font_sub_gray)) // 1 可邀请
            .addOnClickListener(R.id.tv_invite)
            .addOnClickListener(R.id.iv_head)

        // ic_def_user_img is passed to loadCircle as the default avatar image.
        loadCircle(helper.getView(R.id.iv), mContext, item.face, R.mipmap.ic_def_user_img)

    }

}
