/*
 * Declares following or unfollowing a topic: follow takes a topic id, a type of 1 or 2, and a
 * position that is -1 unless given. The type and position are reported back with the message in
 * onFollowSuccess.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract

/**
 * 话题关注
 */
interface IssueFollowContract {

    interface View : BaseContract.BaseView {

        /**
         * 关注/取消关注话题成功
         * position默认-1，0为详情
         */
        fun onFollowSuccess(msg: String, type: Int, position: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 话题关注
         * guid:话题id
         * type:1:关注  2:取消关注
         */
        fun follow(guid: Int, type: Int, position: Int = -1)

    }

}
