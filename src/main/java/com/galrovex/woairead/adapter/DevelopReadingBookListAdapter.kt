/*
 * Binds selectable book rows and reads the selection back from the adapter's data list. convert
 * draws each check icon from the item's select flag and forwards taps on it as child clicks, but
 * never changes the flag. getSelect and getSelectSize scan every item for that flag.
 */
package com.galrovex.woairead.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DevelopReadingBookBean
import com.galrovex.woairead.extension.loadCenter

class DevelopReadingBookListAdapter(layoutId: Int) :
        BaseQuickAdapter<DevelopReadingBookBean.Data, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: DevelopReadingBookBean.Data) {
        helper.setText(R.id.tv_title, item.goods_name)
        helper.setImageResource(R.id.iv_check, if (item.select) R.mipmap.ic_select_book else R.mipmap.ic_un_select_book)
        // Registers the icon so taps reach the item-child click listener.
        helper.addOnClickListener(R.id.iv_check)
        helper.getView<ImageView>(R.id.iv).loadCenter(mContext, item.cover_img)
    }

    fun getSelect(): String {
        val sb = StringBuilder()
        mData.forEach {
            if (it.select) sb.append(it.goods_id).append(",")
        }
        // Joins the goods_id of each selected item with commas and cuts the trailing comma, so ids
        // 3 and 7 give "3,7". With nothing selected the result is an empty string.
        return if (sb.isBlank()) "" else sb.toString().substring(0, sb.toString().length-1)
    }

    fun getSelectSize(): Int {
        return mData.filter { it.select }.size
    }
}
