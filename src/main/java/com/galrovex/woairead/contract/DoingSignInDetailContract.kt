/*
 * Declares the check-in detail screen: getData names one record by activity id, log id, another
 * user's Int id and a date string in year-month-day form. likeSignInLog likes a check-in by its
 * id. Unlike the log list, its callback carries only the reply message and no position.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingSignInDetailBean

/**
 * 打卡详情界面
 */
interface DoingSignInDetailContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取打卡进度详情数据成功
         */
        fun onDoingSignInDetail(data: DoingSignInDetailBean)

        /**
         * 点赞成功
         * data:提交返回的消息
         */
        fun onLikeSuccess(data: String)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取打卡进度详请
         * doingId:活动id
         * logId:打卡记录id
         * userId:其他用户id
         * date:打卡日期 2018-05-24
         */
        fun getData(doingId: Int, logId: Int, userId: Int, date: String)

        /**
         * 打卡记录点赞
         * id:打卡id
         */
        fun likeSignInLog(id: Int)

    }

}
