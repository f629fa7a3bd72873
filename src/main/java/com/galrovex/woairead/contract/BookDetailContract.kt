/*
 * Declares the book detail screen. getData loads a BookDetailBean by id, and bookSwitch takes no
 * arguments and returns a MessageNumBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookDetailBean
import com.galrovex.woairead.entity.MessageNumBean

/**
 * 商品详情
 */
interface BookDetailContract {

    interface View : BaseContract.BaseView {
        fun onBookDetailData(data: BookDetailBean)
        fun onBookSwitch(data : MessageNumBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(id: Int)
        fun bookSwitch()
    }
}
