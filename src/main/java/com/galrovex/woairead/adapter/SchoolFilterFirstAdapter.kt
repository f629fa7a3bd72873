/*
 * Shows fixed filter tabs for narrowing down a school: province, city, district and school, plus a
 * subject tab when courses are shown. The row at selectIndex is drawn as selected, with the second
 * arrow, the extra marker view and a light gray background. Other rows show the first arrow on
 * white.
 */
package com.galrovex.woairead.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.SchoolFilterFirstBean

class SchoolFilterFirstAdapter(layoutId: Int, isShowCourse: Boolean) :
        BaseQuickAdapter<SchoolFilterFirstBean, BaseViewHolder>(layoutId) {
    /**
     * Starts on the first tab; convert reads it only when rows bind, so a change needs a refresh.
     */
    var selectIndex = 0

    init {
        if (isShowCourse) {
            // Builds five tabs when isShowCourse is true and four otherwise, each created with 0
            // as its second value.
            setNewData(mutableListOf(SchoolFilterFirstBean("省", 0), SchoolFilterFirstBean("市", 0)
                    , SchoolFilterFirstBean("区县", 0), SchoolFilterFirstBean("学校", 0), SchoolFilterFirstBean("科目", 0)))
        } else {
            setNewData(mutableListOf(SchoolFilterFirstBean("省", 0), SchoolFilterFirstBean("市", 0)
                    , SchoolFilterFirstBean("区县", 0), SchoolFilterFirstBean("学校", 0)))
        }
    }

    override fun convert(helper: BaseViewHolder, item: SchoolFilterFirstBean) {
        helper.setText(R.id.tv_name, item.name)
                .setVisible(R.id.iv_arrow1, selectIndex != helper.layoutPosition)
                .setVisible(R.id.iv_arrow2, selectIndex == helper.layoutPosition)
                .setVisible(R.id.view, selectIndex == helper.layoutPosition)
                .setBackgroundColor(R.id.tv_name, if (selectIndex == helper.layoutPosition) ContextCompat.getColor(mContext, R.color.gray_fa) else ContextCompat.getColor(mContext, R.color.white))
    }

}
