/*
 * Pairs a View and a Presenter: getData takes a page plus province, city, area, an Int school type
 * and a title, returning SchoolCityBean through two callbacks, while getCourseData yields a list
 * of SchoolCityBean.Data.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.SchoolCityBean

interface SchoolCityContract {

    interface View : BaseContract.BaseView {
        fun onCourseData(data: ArrayList<SchoolCityBean.Data>)
        fun onSchoolCityData(data: SchoolCityBean)
        fun onMoreSchoolCityData(data: SchoolCityBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(page: Int, province: String, city: String, area: String, schoolType: Int, title: String)
        fun getCourseData()
    }
}
