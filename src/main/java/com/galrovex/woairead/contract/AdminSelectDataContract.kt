/*
 * Declares two paged queries. getSchoolData lists schools through onSchoolData and
 * onMoreSchoolData. getSelectData returns an AdminSelectDataBean through onSelectData and
 * onMoreSelectData. Each pair of callbacks shares one parameter type, so the view tells them apart
 * only by which callback is invoked.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AdminSelectDataBean
import com.galrovex.woairead.entity.AdminSelectSchoolBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 校园卡列表
 */
interface AdminSelectDataContract {

    interface View : BaseContract.BaseView {
        fun onSchoolData(data: ListDataBean<AdminSelectSchoolBean>)
        fun onMoreSchoolData(data: ListDataBean<AdminSelectSchoolBean>)
        fun onSelectData(data: AdminSelectDataBean)
        fun onMoreSelectData(data: AdminSelectDataBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * All eight arguments are required, including the school name as a string and the start
         * and end dates.
         */
        fun getSelectData(type: Int, page: Int, province: String, city: String, area: String, school: String, startDate: String, endDate: String)
        /**
         * Every filter after page defaults to an empty string.
         */
        fun getSchoolData(page: Int, title: String = "", province: String = "", city: String = "", area: String = "")
    }
}
