/*
 * Declares the paged activity list: getData filters by a participation status code given as a
 * String and takes a page number. Results come through onDoingList for a first load and
 * onMoreDoingList for later pages.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 发现页
 */
interface DoingListContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取活动列表成功
         * data:数据
         */
        fun onDoingList(data: ListDataBean<DoingBean>)

        /**
         * 加载更多活动列表成功
         * data:数据
         */
        fun onMoreDoingList(data: ListDataBean<DoingBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载活动列表
         * code:参赛状态
         * page:页码
         */
        fun getData(code: String, page: Int)

    }

}
