/*
 * Binds DoingBean entries to cards with an author, an avatar, a title, a description, a date range
 * and a status label. The constructor type and isShowStatus decide which status views appear. The
 * date icon, date text and status text turn gray when is_over is 2 and red otherwise. getStatus
 * derives the label from status, pay and is_over, checked in that order.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loadRadius

class MyDoingListAdapter (layoutResId: Int, type: Int) : BaseQuickAdapter<DoingBean, BaseViewHolder>(layoutResId) {

    /**
     * When false, tv_status is hidden whatever the type.
     */
    var isShowStatus = true

    /**
     * Mutable, so the display mode can change after construction; rows already shown update only
     * after a refresh.
     */
    var type = type

    override fun convert(helper: BaseViewHolder, item: DoingBean) {

        helper.setText(R.id.tv_name, item.nickname)
            .setText(R.id.tv_time, item.time)
            .setText(R.id.tv_title, item.title)
            .setText(R.id.tv_message, item.description)
            .setText(R.id.tv_date, item.startime.replace("-", "/") + " - " + item.endtime.replace("-", "/"))
            .setText(R.id.tv_status, getStatus(item))
            .setGone(R.id.tv_status, (type != 3) && isShowStatus)
            .setGone(R.id.ll_status, type == 0 || type == 3)
            .setGone(R.id.iv, !(item.img.isNullOrEmpty()))
            .setGone(R.id.iv_vip, item.is_authority == 2)
            .addOnClickListener(R.id.iv_user_img)

        loadCircle(helper.getView(R.id.iv_user_img), mContext, item.face, R.mipmap.ic_def_user_img)
        // The image gets rounded corners with a radius value of 4.
        loadRadius(helper.getView(R.id.iv), mContext, item.img, 4)

        if (item.is_over == 2) {
            helper.setImageResource(R.id.iv_date, R.mipmap.ic_doing_date_gray)
                .setTextColor(R.id.tv_date, ContextCompat.getColor(mContext, R.color.font_sub_gray))
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.font_sub_gray))
        }else {
            helper.setImageResource(R.id.iv_date, R.mipmap.ic_doing_date_red)
                .setTextColor(R.id.tv_date, ContextCompat.getColor(mContext, R.color.doing_red))
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.doing_red))
        }

    }

    /**
     * 获取显示的状态
     */
    private fun getStatus(data: DoingBean): String {

        // status 1 takes priority, so a record with status 1 and pay 1 still shows "未审核".
        // Otherwise pay 1 shows "去付款" before is_over is checked. is_over values other than 1 or 2
        // give an empty label.
        return if (data.status == 1) {
            "未审核"
        }else {
            if (data.pay == 1) { // 没付款
                "去付款"
            }else {
                when (data.is_over) {
                    1 -> "活动未过期"
                    2 -> "活动已过期"
                    else -> ""
                }
            }
        }


    }

}
