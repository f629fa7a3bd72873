/*
 * Binds bonus-list rows with avatar, nickname, day count and award text. The award is greyed out
 * when it matches one of two status texts; any other award is shown in red. A head badge image
 * marks only the first three data rows.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DoingBonusListBean
import com.galrovex.woairead.extension.loadCircle

class DoingBonusListAdapter(layoutId: Int) :
        BaseQuickAdapter<DoingBonusListBean, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DoingBonusListBean) {
        helper.setText(R.id.tv_users_name, item.nickname)
                .setText(R.id.tv_times, "${item.day}天")
                .setText(R.id.tv_money, item.award)
                .setTextColor(R.id.tv_money, ContextCompat.getColor(mContext, if (item.award == "结算中" || item.award == "未达标") R.color.font_sub_gray else R.color.doing_red))
        helper.getView<ImageView>(R.id.iv_face).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
        // Header views are subtracted so the data index decides the rank. With one header, adapter
        // position 1 becomes index 0 and gets the first-place badge.
        when (helper.adapterPosition - headerLayoutCount) {
            0 -> {
                // For this library's setGone, true makes the view visible and false hides it.
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_first)
            }
            1 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_second)
            }
            2 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_third)
            }
            else -> helper.setGone(R.id.iv_head, false)
        }
    }
}
