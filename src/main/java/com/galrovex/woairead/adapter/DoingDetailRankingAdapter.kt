/*
 * Binds ranking rows with rank number, nickname, day count and avatar. Taps on the avatar are
 * forwarded as child clicks. The rank comes from item.index, not from the row position, and ranks
 * 1 to 3 get a head badge and a red rank background.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DoingDetailRankingBean
import com.galrovex.woairead.extension.loadCircle

class DoingDetailRankingAdapter(layoutId: Int) :
        BaseQuickAdapter<DoingDetailRankingBean, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DoingDetailRankingBean) {
        helper.setText(R.id.tv_rank, item.index.toString()) //序号
                .setText(R.id.tv_users_name, item.nickname) //名字
                .setText(R.id.tv_times, item.day.toString()).setVisible(R.id.iv_right, false)
                .addOnClickListener(R.id.iv_face)
        helper.getView<ImageView>(R.id.iv_face).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
        // The rank value is 1-based. Index 1 gets the first-place image, and every index outside 1
        // to 3 falls to else.
        when (item.index) {
            1 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_first)
                helper.setBackgroundRes(R.id.tv_rank, R.drawable.bg_ranking_num_red)
            }
            2 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_second)
                helper.setBackgroundRes(R.id.tv_rank, R.drawable.bg_ranking_num_red)
            }
            3 -> {
                helper.setGone(R.id.iv_head, true)
                helper.setImageResource(R.id.iv_head, R.mipmap.ic_list_head_third)
                helper.setBackgroundRes(R.id.tv_rank, R.drawable.bg_ranking_num_red)
            }
            else -> {
                helper.setGone(R.id.iv_head, false)
                helper.setBackgroundRes(R.id.tv_rank, R.drawable.bg_ranking_num_orange)
            }
        }

    }
}
