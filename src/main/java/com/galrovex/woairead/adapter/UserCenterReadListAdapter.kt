/*
 * Binds each entry to a row: author, place, time, book title, a type label, the text body or the
 * voice length, the avatar as a circle and the cover with rounded corners. Taps on the author name
 * and on the voice label reach the host through BaseQuickAdapter's child-click listener, which is
 * registered per view id.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.UserCenterReadListBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loadRadius
import android.widget.ImageView

/**
 * One user's entries for one book, each either text or a voice clip, depending on is_amr. The
 * author name and the voice label are the clickable views.
 */
class UserCenterReadListAdapter(layoutResId: Int) : BaseQuickAdapter<UserCenterReadListBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: UserCenterReadListBean) {
        helper.setText(R.id.tvAuthor, item.nickname)
                .setText(R.id.tv_city, "${item.province}${item.city}")
                .setText(R.id.tv_create_time, item.time)
                .setText(R.id.tv_title, item.goods_name)
                .setText(R.id.tv_type, if (item.type == "clock") "心得感想" else "有声朗读")
                .setText(R.id.tv_comment_content, item.content)
                .setText(R.id.tvContent, "${item.sound_time}s")
                .setGone(R.id.tv_comment_content, item.is_amr == 0)
                .setGone(R.id.tvContent, item.is_amr == 1)
                .addOnClickListener(R.id.tvAuthor)
                .addOnClickListener(R.id.tvContent)

        helper.getView<ImageView>(R.id.iv_user_image).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
        helper.getView<ImageView>(R.id.iv).loadRadius(mContext, item.cover_img, 2)
    }
}
