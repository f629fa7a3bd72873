/*
 * Binds rows of a follow or fan list, where type picks the wording and icon. An isfollow value of
 * 2 marks a followed user, drawn as gray text on a gray bordered background instead of white on
 * the main colour. The follow button is registered as a child click so the screen can toggle the
 * relation.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.FollowOrFansBean
import com.galrovex.woairead.extension.loadCircle

class FollowListAdapter(layoutResId: Int, var type: Int) : BaseQuickAdapter<FollowOrFansBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: FollowOrFansBean) {
        helper.setText(R.id.tv_name, item.nickname)
                .setText(R.id.tv_content, item.province + item.city + item.area + item.school)
                .setTextColor(R.id.tv_follow, ContextCompat.getColor(mContext, if (item.isfollow == 2) R.color.font_sub_gray else R.color.white))
                .setBackgroundRes(R.id.ll_follow, if (item.isfollow == 2) R.drawable.bg_gray_d5_border_radius_15 else R.drawable.bg_main_15)
                .addOnClickListener(R.id.ll_follow)
        // type 1 shows 已关注 and always hides iv_follow. Any other type shows 互相关注 and reveals
        // iv_follow only when isfollow == 2.
        if (type == 1) {
            helper.setText(R.id.tv_follow, if (item.isfollow == 2) "已关注" else "+ 关注")
                    .setGone(R.id.iv_follow, false)
        } else {
            helper.setText(R.id.tv_follow, if (item.isfollow == 2) "互相关注" else "+ 关注")
                    .setGone(R.id.iv_follow, item.isfollow == 2)
        }
        loadCircle(helper.getView<ImageView>(R.id.iv), mContext, item.face, R.mipmap.ic_def_user_img)

    }
}
