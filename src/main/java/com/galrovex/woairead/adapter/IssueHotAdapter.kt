/*
 * Binds the hot-topic list. Each row shows its rank as position plus one, the title, an optional
 * cover and the answer count labelled as heat. The top three positions also get medal images.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.extension.loadRadius

//热门话题
class IssueHotAdapter(layoutResId: Int) : BaseQuickAdapter<IssueFollowBean.Data, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: IssueFollowBean.Data) {


        // Rank text comes from layoutPosition, so position 0 shows "1" and position 4 shows "5".
        helper.setText(R.id.tv_ranking, (helper.layoutPosition + 1).toString())
                .setText(R.id.tv_desc, item.title)
                .setGone(R.id.iv_cover, !(item.img.isNullOrEmpty()))
                .setText(R.id.tv_hot_num, "${item.answer}热度")

        val iv_cover = helper.getView<ImageView>(R.id.iv_cover)
        loadRadius(iv_cover, mContext, item.img, 4)

        // Positions 0 to 2 show a medal and a red number background. The else branch hides the
        // medal and switches to orange, so a recycled holder drops an earlier row's medal.
        when (helper.layoutPosition) {
            0 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_first)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_red)
            }

            1 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_second)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_red)
            }

            2 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_third)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_red)
            }

            else -> {
                helper.setGone(R.id.iv_head, false)
                helper.setBackgroundRes(R.id.tv_ranking, R.drawable.bg_ranking_num_orange)
            }
        }


    }

}
