/*
 * Lists issue sort tags that the user picks either one at a time or several at once, depending on
 * isSingle. A click either moves the single selected position and redraws the whole list, or flips
 * that item's isCheck flag and redraws only that row. convert then gives selected or checked rows
 * the highlighted background and dark text, and all others the gray look. getCheckId reads only
 * the isCheck flags, so it reflects multi-select choices, not the single position.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.IssueSortBean

class AddIssueSortAdapter(layoutResId:Int)
    :BaseQuickAdapter<IssueSortBean,BaseViewHolder>(layoutResId){

    /**
     * Chooses between single-choice mode, keyed by position, and multi-choice mode, keyed by each
     * item's isCheck flag; set it before the rows are bound.
     */
    var isSingle = false
    /**
     * Position of the chosen row in single mode; it starts at 0, so the first row looks selected
     * before any click.
     */
    var single = 0

    init {
        setOnItemClickListener { adapter, view, position ->
            if (isSingle){
                single = position
                // A full refresh is needed because the previously selected row must also lose its
                // highlight.
                notifyDataSetChanged()
            } else {
                mData[position].isCheck= !mData[position].isCheck
                notifyItemChanged(position)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: IssueSortBean) {
        helper.setText(R.id.tv_sort,item.name)
        if (isSingle){
            val resId = if (single != helper.layoutPosition) {
                R.drawable.bg_gray_e_radius_4
            } else R.mipmap.bg_add_issue_sort
            helper.setBackgroundRes(R.id.rl_root,resId)
            val resColorId = if (single
                    != helper.layoutPosition
            ) {
                R.color.font_gray
            } else R.color.font_color
            val color = ContextCompat.getColor(mContext,resColorId)
            helper.setTextColor(R.id.tv_sort,color)
        } else {
            val resId = if (!item.isCheck) {
                R.drawable.bg_gray_e_radius_4
            } else R.mipmap.bg_add_issue_sort
            helper.setBackgroundRes(R.id.rl_root,resId)
            val resColorId = if (!item.isCheck) {
                R.color.font_gray
            } else R.color.font_color
            val color = ContextCompat.getColor(mContext,resColorId)
            helper.setTextColor(R.id.tv_sort,color)
        }
    }

    // Comma-separated ids of all checked items
    fun getCheckId(): String =
        mData.filter { it.isCheck }.run {
            // For checked ids 3 and 7 this builds "3,7," and then drops the trailing comma to give
            // "3,7"; with nothing checked the string stays empty and is returned as is.
            var ids = ""
            forEach { ids += "${it.id}," }
            if (ids.isNotEmpty()) ids.substring(0,ids.length-1)
            else ids
        }

}
