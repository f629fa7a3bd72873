/*
 * Binds each DynamicBean in the home feed list to a row: convert fills every view on a full bind,
 * loads the avatar and cover through the loadCircle/loadRadius extensions, and shortens long text.
 * onBindViewHolder catches refreshes that carry a payload and rewrites only the like, comment and
 * sound-length views, so a caller that changed just those fields can notify with any payload and
 * skip reloading images. Taps on the registered child views reach the adapter's child-click
 * listener, which the owning screen sets.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loadRadius
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.TimeUtils

/**
 *
 * 主页动态列表
 */

class HomeDynamicAdapter(layoutResId: Int) : BaseQuickAdapter<DynamicBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: DynamicBean) {

        // Visibility follows BaseViewHolder.setGone(id, visible): the text description shows only
        // when is_amr is 0, the sound length only when is_amr is 1, and the follow button only for
        // posts whose uid differs from the stored user id. The time turns app_color when TimeUtils
        // reports at most 10 minutes since item.time, otherwise it stays font_sub_gray.
        helper.setText(R.id.tv_name, item.nickname)
                .setText(R.id.tv_address, item.province + item.city)
                .setText(R.id.tv_time, TimeUtils.fromToday(item.time))
                .setText(R.id.tv_title,item.goods_name)
                .setText(R.id.tv_read_type, if (item.type == "clock") "心得感想" else "有声朗读")
                .setText(R.id.tv_desc, item.content)
                .setText(R.id.tv_sound_time, "${item.sound_time}s")
                .setText(R.id.tv_like, item.liked_number.toString())
                .setText(R.id.tv_comment, item.comment_number.toString())
                .setImageResource(R.id.iv_like, if (item.is_like == 0) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                .setImageResource(R.id.iv_comment, if (item.is_comment == 0) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
                .setTextColor(R.id.tv_like, ContextCompat.getColor(mContext, if (item.is_like == 0) R.color.font_sub_gray else R.color.app_color))
                .setTextColor(R.id.tv_comment, ContextCompat.getColor(mContext, if (item.is_comment == 0) R.color.font_sub_gray else R.color.app_color))
                .setTextColor(R.id.tv_time, ContextCompat.getColor(mContext, if (TimeUtils.getIntervalByNow(item.time, TimeUtils.TimeUnit.MIN) <= 10) R.color.app_color else R.color.font_sub_gray))
                .setGone(R.id.tv_desc, item.is_amr == 0)
                .setGone(R.id.tv_sound_time, item.is_amr == 1)
                .setGone(R.id.tv_focus_on, item.uid != spGetUserInt(Constant.USER_ID))
                .addOnClickListener(R.id.ll_like).addOnClickListener(R.id.ll_reading_info).addOnClickListener(R.id.tv_sound_time).addOnClickListener(R.id.iv_user_head).addOnClickListener(R.id.ll_comment).addOnClickListener(R.id.tv_focus_on).addOnClickListener(R.id.tvReport)

        //打卡类型的有声朗读不显示关注
        if (item.type == "clock" && item.is_amr == 1) {
            // Runs after the chain above, so it overrides the uid-based visibility for clock posts
            // that carry audio.
            helper.setGone(R.id.tv_focus_on, false)
        }

        //头像跟书本图片
        val iv_head = helper.getView<ImageView>(R.id.iv_user_head)
        loadCircle(iv_head, mContext, item.face, R.mipmap.ic_def_user_img)

        val iv_cover = helper.getView<ImageView>(R.id.iv_cover)
        loadRadius(iv_cover, mContext, item.cover_img, 2)

        // Overwrites the full text set in the chain: content of 40 characters becomes its first 33
        // characters plus the colored "...《阅读全文》" suffix, while content of 33 characters or fewer
        // stays whole.
        if (item.content.length > 33) {
            val text = item.content.substring(0, 33)
            helper.setText(R.id.tv_desc, text)
            helper.getView<TextView>(R.id.tv_desc).append(Html.fromHtml("...<font color='#1882FF'>《阅读全文》</font> "))
        }

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a normal bind, which goes through super and therefore
        // through convert.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // A partial refresh leaves the name, time color, description truncation and images
            // untouched; only the counts, the sound length and the like/comment icons and colors
            // are reapplied from mData.
            holder.setText(R.id.tv_like, mData[position].liked_number.toString())
                    .setText(R.id.tv_comment, mData[position].comment_number.toString())
                    .setText(R.id.tv_sound_time, "${mData[position].sound_time}s")
                    .setImageResource(R.id.iv_like, if (mData[position].is_like == 0) R.mipmap.ic_dynamic_un_like else R.mipmap.ic_dynamic_like)
                    .setImageResource(R.id.iv_comment, if (mData[position].is_comment == 0) R.mipmap.ic_dynamic_un_comment else R.mipmap.ic_dynamic_comment)
                    .setTextColor(R.id.tv_like, ContextCompat.getColor(mContext, if (mData[position].is_like == 0) R.color.font_sub_gray else R.color.app_color))
                    .setTextColor(R.id.tv_comment, ContextCompat.getColor(mContext, if (mData[position].is_comment == 0) R.color.font_sub_gray else R.color.app_color))
        }
    }

}
