/*
 * Declares the quiz flow for the reading feature: getAnswer loads the question list into
 * onAnswerList. submit then sends all answers packed into one String, and its String reply reaches
 * onSubmitSuccess.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DevelopReadingAnswerBean

/**
 * 晒朗读答题
 */
interface DevelopReadingAnswerContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取答题数据成功
         */
        fun onAnswerList(data: List<DevelopReadingAnswerBean>)

        /**
         * 答题提交成功
         */
        fun onSubmitSuccess(data: String)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取答题列表
         */
        fun getAnswer()

        /**
         * 提交答题
         * str:答案数据
         */
        fun submit(str: String)

    }

}
