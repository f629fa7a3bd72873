/*
 * Binds IssueUserPlazaBean rows to a nickname, a round avatar and a follow button whose label,
 * background and text color all depend on is_follow. Only tv_follow gets a child click listener,
 * so taps on it reach the host's item-child callback.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.extension.loadCircle

class IssueUserPlazaListAdapter (layoutResId: Int) : BaseQuickAdapter<IssueUserPlazaBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: IssueUserPlazaBean) {

        // An is_follow of 1 shows the "+ 关注" action in white on bg_main_15. Any other value shows
        // "已关注" on the gray bordered background.
        helper.setText(R.id.tv_nickname, item.nickname)
            .setText(R.id.tv_follow, if (item.is_follow == 1) "+ 关注" else "已关注")
            .setBackgroundRes(R.id.tv_follow, if (item.is_follow == 1) R.drawable.bg_main_15 else R.drawable.bg_gray_d5_border_radius_15)
            .setTextColor(R.id.tv_follow, ContextCompat.getColor(mContext, if (item.is_follow == 1) R.color.white else R.color.font_sub_gray))
            .addOnClickListener(R.id.tv_follow)

        loadCircle(helper.getView(R.id.iv), mContext, item.face, R.mipmap.ic_def_user_img)

    }

}
