/*
 * Declares a paged list of answer records: getBookList takes only a page number. Pages come back
 * as ListDataBean of DevelopReadingAnswerLogBean through a first-load callback and a load-more
 * callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DevelopReadingAnswerLogBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 我的答题记录
 */
interface DevelopReadingAnswerLogContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载答题记录成功
         */
        fun onDevelopReadingAnswerLog(data: ListDataBean<DevelopReadingAnswerLogBean>)

        /**
         * 加载更多答题记录成功
         */
        fun onMoreDevelopReadingAnswerLog(data: ListDataBean<DevelopReadingAnswerLogBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取已阅读的书籍列表
         */
        fun getBookList(page: Int)

    }

}
