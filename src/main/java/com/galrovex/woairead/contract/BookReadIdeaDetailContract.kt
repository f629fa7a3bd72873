/*
 * Declares a reading-note detail screen. getData loads a BookReadIdeaBean, and
 * getBookMoreReadIdeaComment loads paged comments on it.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.entity.BookReadIdeaCommentBean

/**
 * 读后感详情
 */
interface BookReadIdeaDetailContract {

    interface View : BaseContract.BaseView {
        fun onBookReadDetail(data : BookReadIdeaBean)
        fun onBookReadIdeaCommentList(data : BookReadIdeaCommentBean)
        /**
         * Both comment callbacks take a whole BookReadIdeaCommentBean rather than a ListDataBean.
         */
        fun onBookMoreReadIdeaCommentList(data : BookReadIdeaCommentBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getBookMoreReadIdeaComment(id: Int,page : Int)
        fun getData(id: Int)
    }
}
