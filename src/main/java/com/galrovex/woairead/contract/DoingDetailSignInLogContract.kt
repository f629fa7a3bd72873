/*
 * Declares an activity's check-in log: getDetailSignInLog pages by activity id and page number,
 * filtered by a user id passed as a String. likeSignInLog likes one entry by its check-in id, not
 * the activity id. The position given to likeSignInLog matches the position parameter of
 * onLikeSuccess, so the View can find the liked row.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingDetailSignInLogBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 活动详情 打卡记录
 */
interface DoingDetailSignInLogContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取打卡记录列表成功
         */
        fun onDoingDetailSignInLog(data: ListDataBean<DoingDetailSignInLogBean>)

        /**
         * 加载更多打卡记录列表成功
         */
        fun onMoreDoingDetailSignInLog(data: ListDataBean<DoingDetailSignInLogBean>)

        /**
         * 点赞成功
         * data:提交返回的消息
         * position:点赞的打卡章节的位置
         */
        fun onLikeSuccess(data: String, position: Int)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取打卡记录列表
         * id:活动id
         * page:页码
         * userId:用户id
         */
        fun getDetailSignInLog(id: Int, page: Int, userId: String)

        /**
         * 打卡记录点赞
         * id:打卡id
         */
        fun likeSignInLog(id: Int, position: Int)

    }

}
