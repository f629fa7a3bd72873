/*
 * Declares the topic detail screen: getDetail takes the topic's Int id, and the View receives one
 * IssueDetailBean through onDetailData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueDetailBean

/**
 * 话题详情
 */
interface IssueDetailContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取话题详情成功
         */
        fun onDetailData(data: IssueDetailBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取话题详情
         */
        fun getDetail(id: Int)

    }

}
