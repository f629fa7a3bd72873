/*
 * Binds MessageBean entries to message rows. Common fields are filled first: a title of nickname
 * plus type_name, the content, the time, view_read and the avatar. The when on type then overrides
 * the layout. Coin, points and report-review messages hide the avatar and show a fixed icon. Every
 * other type shows the title and avatar and hides the icon. Rows are recycled, so each branch sets
 * the visibility of all three views.
 */
package com.galrovex.woairead.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.MessageBean
import com.galrovex.woairead.extension.loadCircle

class MessageListAdapter (layoutResId: Int) : BaseQuickAdapter<MessageBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: MessageBean) {

        helper.setText(R.id.tv_title, item.nickname + item.type_name)
            .setText(R.id.tv_message, item.content)
            .setText(R.id.tv_time, item.time)
            .setGone(R.id.view_read, item.status == 1)

        loadCircle(helper.getView(R.id.iv_user_img), mContext, item.face, R.mipmap.ic_def_user_img)


        when (item.type) {

            "users_jb" -> {// 金币

                helper.setGone(R.id.tv_title, false)
                    .setGone(R.id.iv_user_img, false)
                    .setGone(R.id.iv_icon, true)
                    .setImageResource(R.id.iv_icon, R.mipmap.ic_message_gold)
                    .setText(R.id.tv_message, item.type_name + "，" + item.content)

            }
            "users_points" -> { // 积分

                helper.setGone(R.id.tv_title, false)
                    .setGone(R.id.iv_user_img, false)
                    .setGone(R.id.iv_icon, true)
                    .setImageResource(R.id.iv_icon, R.mipmap.ic_message_integal)
                    .setText(R.id.tv_message, item.type_name + "，" + item.content)

            }
            "users_complain" -> { // 举报审核

                // The title becomes type_name alone, without the nickname used for other types.
                helper.setText(R.id.tv_title, item.type_name)
                    .setGone(R.id.tv_title, true)
                    .setGone(R.id.iv_user_img, false)
                    .setGone(R.id.iv_icon, true)
                    .setImageResource(R.id.iv_icon, R.mipmap.ic_message_report)
                    .setText(R.id.tv_message, item.content)

            }
            else -> {

                // This branch keeps the nickname-plus-type_name title and the avatar set above.
                helper.setGone(R.id.tv_title, true)
                    .setGone(R.id.iv_user_img, true)
                    .setGone(R.id.iv_icon, false)

            }

        }

    }

}
