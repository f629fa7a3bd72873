/*
 * Pairs a View and a Presenter for account settings: each Presenter call has its own View
 * callback, and most change calls report back with a single message String.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.SchoolCityBean
import com.galrovex.woairead.entity.ThirdLoginBean

interface SettingContract {
    interface View : BaseContract.BaseView {
        /**
         * Reuses SchoolCityBean.Data, the same element type that SchoolCityContract's onCourseData
         * receives.
         */
        fun onCourseData(msg: ArrayList<SchoolCityBean.Data>)
        fun onChangeUserImgSuccess(msg: String)
        fun onChangeNickNameSuccess(msg: String)
        fun onChangeSexSuccess(msg: String)
        fun onChangeSchoolSuccess(msg: String)
        fun onChangeCourseSuccess(msg: String)
        /**
         * Unlike the other change callbacks, this one carries a data string as well as a message.
         */
        fun onChangeIdCardSuccess(data: String, msg: String)
        fun onDeleteAccountSuccess(data: String)
        fun onBindSuccess(data: ThirdLoginBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getCourseData()
        fun changeUserImg(img: String)
        fun changeNickName(nickName: String)
        /**
         * sex is an Int here, whereas bind and LoginContract's threadLogin take sex as a String.
         */
        fun changeSex(sex: Int)
        /**
         * A school is set by both its schoolId and its name, alongside province, city and area.
         */
        fun changeSchool(province: String, city: String, area: String, schoolId: String, school: String)
        fun changeCourse(subjectId: String)
        fun changeIdCard(idCard: String)
        fun deleteAccount()
        fun bind(unionId: String, openId: String, nickname: String, sex: String, avatar: String)
    }
}
