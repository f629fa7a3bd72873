/*
 * Binds ranking list rows, and type switches between a person view and a school view. Type 0 shows
 * the name, area and avatar block. A type above 0 replaces the name with the school, hides the
 * area and hides the avatar block. Medals and the number background come from the row's layout
 * position rather than item.index, so the first three rows of the list always get medals.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.extension.loadCircle

/**
 *
 * 排行榜
 */
class IntegralListAdapter(layoutResId: Int, var type: Int) : BaseQuickAdapter<IntegralListBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: IntegralListBean) {
        // Falls back to username when nickname is null or blank.
        helper.setText(R.id.tv_name, if (item.nickname.isNullOrBlank()) item.username else item.nickname)
                .setText(R.id.tv_area, item.province + item.city + item.area)
                .setText(R.id.tv_integral, item.points)
                .setText(R.id.tv_ranking, item.`index`.toString())
                .setGone(R.id.rl_user_img, type == 0)
                .addOnClickListener(R.id.iv_user_head)

        //头像
        val iv_head = helper.getView<ImageView>(R.id.iv_user_head)
        loadCircle(iv_head, mContext, item.face, R.mipmap.ic_def_user_img)

        // There are no braces, but the chained setGone still belongs to this if, because the chain
        // is one expression.
        if (type > 0)
            helper.setText(R.id.tv_name, item.school)
                    .setGone(R.id.tv_area, false)

        // Every branch sets both medal views' visibility and the ranking background, so a recycled
        // holder never keeps an earlier row's medal. With type 0 only iv_head shows, and with a
        // type above 0 only iv_ranking_head shows.
        when (helper.layoutPosition) {
            0 -> {
                helper.setGone(R.id.iv_head, type == 0)
                helper.setGone(R.id.iv_ranking_head, type > 0)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_first)
                helper.setImageResource(R.id.iv_ranking_head, R.mipmap.ic_list_head_first)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_red) }

            1 -> {
                helper.setGone(R.id.iv_head, type == 0)
                helper.setGone(R.id.iv_ranking_head, type > 0)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_second)
                helper.setImageResource(R.id.iv_ranking_head, R.mipmap.ic_list_head_second)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_red) }

            2 -> {
                helper.setGone(R.id.iv_head, type == 0)
                helper.setGone(R.id.iv_ranking_head, type > 0)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_third)
                helper.setImageResource(R.id.iv_ranking_head, R.mipmap.ic_list_head_third)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_red) }

            else -> {
                helper.setGone(R.id.iv_head, false)
                helper.setGone(R.id.iv_ranking_head, false)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_orange)
            }
        }


    }
}
