/*
 * Sends the user's account and profile changes to the server and passes each outcome back to the
 * settings view. Each method builds one OkGo POST to its own Api endpoint, adds form fields from
 * its arguments, tags it with mObject and runs it asynchronously through a JsonCallback. On
 * success a handler forwards either the body's msg or its data to a matching view callback, and on
 * failure it forwards the ApiException to showApiError. The methods share no state beyond mView
 * and mObject from BasePresenter and need no call order, so replies reach the view in whatever
 * order the server answers.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.SettingContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.SchoolCityBean
import com.galrovex.woairead.entity.ThirdLoginBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

import java.util.ArrayList

class SettingPresenter(view: SettingContract.View) : BasePresenter<SettingContract.View>(view), SettingContract.Presenter<SettingContract.View> {

    /**
     * subjectId goes out under the form key subject, and only the reply's msg reaches the view.
     */
    override fun changeCourse(subjectId: String) {
        // Tagging this and every other request with mObject groups them under one OkGo tag,
        // through which the library can cancel them together.
        OkGo.post<ResultDataBean<Any>>(Api.CHANGE_COURSE)
                .params("subject",subjectId)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onChangeCourseSuccess(response.body().msg)
                    }

                    // JsonCallback turns failures into an ApiException, and every method in this
                    // class hands that to the same generic showApiError.
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * All five location fields travel in one request, so the server gets the school together with
     * its province, city and area. schoolId is sent as school_id and the school's name as school.
     */
    override fun changeSchool(province:String,city:String,area:String,schoolId:String,school:String) {
        OkGo.post<ResultDataBean<Any>>(Api.CHANGE_SCHOOL)
                .params("province",province)
                .params("city",city)
                .params("area",area)
                .params("school_id",schoolId)
                .params("school",school)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onChangeSchoolSuccess(response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * sex is sent as an Int here, whereas bind sends its sex argument as a String.
     */
    override fun changeSex(sex:Int) {
        OkGo.post<ResultDataBean<Any>>(Api.CHANGE_USER_SEX)
                .params("sex",sex)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onChangeSexSuccess(response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    override fun changeNickName(nickName:String) {
        OkGo.post<ResultDataBean<Any>>(Api.CHANGE_NICK_NAME)
                .params("nickname",nickName)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onChangeUserImgSuccess(response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * The handler passes idCard back to the view together with msg, because it uses only the
     * reply's msg and not any value returned by the server.
     */
    override fun changeIdCard(idCard:String) {
        OkGo.post<ResultDataBean<Any>>(Api.CHANGE_ID_CARD)
                .params("idcard",idCard)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onChangeIdCardSuccess(idCard,response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * img is posted under the form key face, as the string the caller supplies.
     */
    override fun changeUserImg(img:String) {
        OkGo.post<ResultDataBean<Any>>(Api.CHANGE_USER_IMG)
                .params("face",img)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onChangeUserImgSuccess(response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * No form fields are sent. The reply's data, a list of SchoolCityBean.Data, goes straight to
     * onCourseData.
     */
    override fun getCourseData() {
        OkGo.post<ResultDataBean<ArrayList<SchoolCityBean.Data>>>(Api.COURSE_DATA)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ArrayList<SchoolCityBean.Data>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ArrayList<SchoolCityBean.Data>>>) {
                        mView?.onCourseData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * Sends the WeChat identity (unionid, openid) and profile fields to Api.BIND_WECHAT. The ip
     * field always carries the loopback address, whatever the device's own address is.
     */
    override fun bind(unionId: String, openId: String, nickname: String, sex: String, avatar: String) {
        OkGo.post<ResultDataBean<ThirdLoginBean>>(Api.BIND_WECHAT)
                .params("unionid",unionId)
                .params("openid",openId)
                .params("nickname",nickname)
                .params("sex",sex)
                .params("avatar",avatar)
                .params("ip","127.0.0.1")
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ThirdLoginBean>>() {

                    override fun onError(e: ApiException) {
                        // Like the other handlers here, an error that arrives after the view is
                        // gone is dropped.
                        mView?.showApiError(e)
                    }

                    // Unlike most handlers in this class, this one forwards the body's data, a
                    // ThirdLoginBean, instead of msg.
                    override fun onSuccess(response: Response<ResultDataBean<ThirdLoginBean>>) {
                        mView?.onBindSuccess(response.body().data)
                    }

                })
    }

    /**
     * The request carries no form fields, and only the reply's msg is passed to
     * onDeleteAccountSuccess.
     */
    override fun deleteAccount() {
        OkGo.post<ResultDataBean<Any>>(Api.DELETE_ACCOUNT)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {

                    override fun onError(e: ApiException) {
                        // As in bind, an error delivered after the view is cleared is dropped.
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onDeleteAccountSuccess(response.body().msg)
                    }

                })
    }
}
