/*
 * Declares one paged list that serves both follows and fans: getFollowList picks the list by its
 * api string and takes a page number. Pages of FollowOrFansBean return as ListDataBean through
 * onFollowList and onMoreFollowList.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.FollowOrFansBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 关注和粉丝
 */
interface FollowOrFansListContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载数据成功
         */
        fun onFollowList(data: ListDataBean<FollowOrFansBean>)

        /**
         * 加载更多数据成功
         */
        fun onMoreFollowList(data: ListDataBean<FollowOrFansBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取关注或粉丝列表
         * api:interest(关注),fans(粉丝)
         * page:页码
         */
        fun getFollowList(api: String, page: Int)

    }

}
