/*
 * Binds each medal row to its name and one of two images, picking the image by comparing the
 * adapter's points with the medal's coin threshold.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.MedalBean
import com.galrovex.woairead.extension.load

class MyMedalAdapter(layoutId: Int) : BaseQuickAdapter<MedalBean.Data, BaseViewHolder>(layoutId) {

    /**
     * Read only when a row binds; with a coin of 50, points of 50 pick images and 49 pick img.
     */
    var points: Int = 0

    override fun convert(helper: BaseViewHolder, item: MedalBean.Data) {
        helper.setText(R.id.tv_name, item.name)
        // Earned medals show their unlocked image
        helper.getView<ImageView>(R.id.iv).load(mContext, if (points >= item.coin) item.images else item.img)
    }

}
