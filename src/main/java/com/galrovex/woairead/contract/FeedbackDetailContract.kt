/*
 * Declares viewing and writing feedback: both requests take the same type string, which selects
 * between the contest kind and the reading kind.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.FeedbackDetailBean

/**
 * 反馈详情和编写
 */
interface FeedbackDetailContract {

    interface View : BaseContract.BaseView {
        /**
         * Receives the feedback loaded by getFeedbackDetail.
         */
        fun onFeedbackDetail(data: FeedbackDetailBean)
        /**
         * Receives the String reply after add submits new feedback.
         */
        fun onAddFeedbackSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * 获取详情
         * type:class(大赛),read(朗读)
         */
        fun getFeedbackDetail(type: String, id: Int)

        /**
         * 提交反馈
         * id：所属大赛或朗读id
         * type:class(大赛),read(朗读)
         */
        fun add(id: Int, content: String, type: String)

    }

}
