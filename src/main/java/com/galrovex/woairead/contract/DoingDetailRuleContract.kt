/*
 * Declares the activity rules screen: getDetailRule, partakeDoing and getShareData each take the
 * activity's Int id, and each answers through its own View callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.DoingShareBean

/**
 * 活动详情规则
 */
interface DoingDetailRuleContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取活动数据成功
         */
        fun onDoingDetailRule(data: DoingBean)

        /**
         * 参赛报名成功
         */
        fun onPartakeDoing(data: String)

        /**
         * Receives the activity's share data as a DoingShareBean.
         */
        fun onShareData(data: DoingShareBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取活动数据
         */
        fun getDetailRule(id: Int)

        /**
         * 参赛报名
         */
        fun partakeDoing(id: Int)

        /**
         * Asks for share data for the given id; the result arrives through onShareData.
         */
        fun getShareData(id: Int)

    }

}
