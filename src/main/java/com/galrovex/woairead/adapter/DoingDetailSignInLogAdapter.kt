/*
 * Binds sign-in log rows with avatar, nickname, text, time, an optional picture and a like count.
 * The like icon is chosen by is_liked. Taps on the like area and on the avatar are forwarded as
 * child clicks.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DoingDetailSignInLogBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loadRadius

class DoingDetailSignInLogAdapter(layoutId: Int) :
        BaseQuickAdapter<DoingDetailSignInLogBean, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DoingDetailSignInLogBean) {
        helper.setText(R.id.tv_users_name, item.nickname)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_date, item.time)
                .setGone(R.id.iv, !item.img.isNullOrEmpty()).setText(R.id.tv_like, item.liked.toString())
                .setImageResource(R.id.iv_like, if (item.is_liked == 1) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                .addOnClickListener(R.id.ll_like)
                .addOnClickListener(R.id.iv_face)
        helper.getView<ImageView>(R.id.iv_face).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
        // The picture is loaded with rounded corners even when img is empty; in that case the view
        // is already hidden.
        helper.getView<ImageView>(R.id.iv).loadRadius(mContext, item.img, 2)

    }
}
