/*
 * Declares the paged feedback list: getFeedbackData filters by a numeric type and a status string.
 * It also takes province, city and area names, each an empty string unless given. Pages arrive as
 * FeedbackBean rather than ListDataBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.FeedbackBean

/**
 * 反馈列表
 */
interface FeedbackListContract {

    interface View : BaseContract.BaseView {
        /**
         * 加载列表成功
         */
        fun onFeedbackList(data: FeedbackBean)

        /**
         * 加载更多列表成功
         */
        fun onMoreFeedbackList(data: FeedbackBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * 获取反馈列表
         * 1-作者大赛  2-朗读发展
         * status:0:未回复 1:已回复 2：已阅读
         * province:省名称
         * city:市名称
         * area:区名称
         */
        fun getFeedbackData(type: Int, page: Int, status: String, province: String = "", city: String = "", area: String = "")

    }

}
