/*
 * Pairs a View and a Presenter for fetching, clearing and reading messages: getMessage takes a
 * page and a type, and clear and read each have their own success callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.MessageBean

interface MessageListContract {

    interface View : BaseContract.BaseView {
        fun onMessageList(data: ListDataBean<MessageBean>)
        fun onMoreMessageList(data: ListDataBean<MessageBean>)
        fun onClearSuccess(data: String)
        fun onReadSuccess(data: String, position: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getMessage(page: Int, type: String)
        fun clear()
        /**
         * Both parameters default to -1, so read() can be called with no arguments, and an
         * implementation then sees -1 for each.
         */
        fun read(id: Int = -1, position: Int = -1)
    }
}
