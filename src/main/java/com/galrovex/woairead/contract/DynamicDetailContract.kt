/*
 * Declares the post detail screen with two requests on the same post id: getData loads the post
 * into onDynamicDetailData as one DynamicBean. getComment pages through the post's comments as
 * ListDataBean, answered by onCommentList for a first load and onMoreCommentList for later pages.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.DynamicCommentBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 动态详情
 */
interface DynamicDetailContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载动态详情成功
         * data:动态详情
         */
        fun onDynamicDetailData(data: DynamicBean)

        /**
         * 获取评论列表成功
         */
        fun onCommentList(data: ListDataBean<DynamicCommentBean>)

        /**
         * 加载更多评论列表成功
         */
        fun onMoreCommentList(data: ListDataBean<DynamicCommentBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载动态详情
         */
        fun getData(id: Int)

        /**
         * 获取动态评论
         * id:动态id
         * page:页数
         */
        fun getComment(id: Int, page: Int)

    }

}
