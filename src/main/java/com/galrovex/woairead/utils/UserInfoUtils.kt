/*
 * Stores the signed-in user's profile and id through spPutUser, keeps App's login state in step,
 * and broadcasts login and logout over EventBus. saveUserInfo only writes profile fields. save
 * records the id, marks the app logged in, then posts the login-success event. clearUserInfo
 * empties the Constant.USER store, resets the id and flag, then posts logout.
 */
package com.galrovex.woairead.utils

import com.galrovex.woairead.app.App
import com.galrovex.woairead.entity.UserInfoBean
import com.galrovex.woairead.extension.spPutUser

import org.greenrobot.eventbus.EventBus

object UserInfoUtils {
    // 注意添加新字段时这也要做修改

    /**
     * 保存个人信息
     */
    fun saveUserInfo(data: UserInfoBean) {
        data.let {
            spPutUser(Constant.PHONE, it.mobile)
            spPutUser(Constant.NICK_NAME, it.nickname)
            spPutUser(Constant.ID_CARD, it.idcard)
            spPutUser(Constant.USER_NAME, it.username)
            spPutUser(Constant.HEAD_IMG, it.face)
            spPutUser(Constant.SEX, it.sex)
            spPutUser(Constant.SCHOOL_ID, it.school_id)
            spPutUser(Constant.SCHOOL, it.school)
            spPutUser(Constant.PROVINCE, it.province)
            spPutUser(Constant.CITY, it.city)
            spPutUser(Constant.AREA, it.area)
            spPutUser(Constant.SUBJECT, it.subject)
            spPutUser(Constant.SUBJECT_NAME, it.subject_name)
            spPutUser(Constant.AUTH, it.auth)
            spPutUser(Constant.RANK, it.rank)

            spPutUser(Constant.BIND_WECHAT, it.is_wxlogin)
            spPutUser(Constant.IS_EXAM, it.is_exam)
            spPutUser(Constant.REMARKS, it.remarks)
        }

    }

    fun save(userId: Int) {
        spPutUser(Constant.USER_ID, userId)
        App.app.usersId = userId
        App.app.login = true
        // The event is posted after App.app is updated, so subscribers already see the new id and
        // login flag.
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
    }

    /**
     * 退出登录
     */
    fun clearUserInfo() {
        SPUtils.getInstance(Constant.USER).clear(true)
        App.app.run {
            // An id of -1 with login false is the logged-out state that save reverses.
            usersId = -1
            login = false
        }
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGOUT_SUCCESS)
    }
}
