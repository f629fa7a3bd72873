/*
 * Fetches admin statistics and school lists for the view by posting filter parameters through OkGo
 * and routing each reply to a view callback. Both requests follow the same paging rule: page 1
 * goes to the first-page callback and any other page goes to the matching "more" callback, so the
 * view can tell a fresh load from a further page. Errors from either request are passed unchanged
 * to showApiError. Every request is tagged with mObject, so OkGo can cancel them together by that
 * tag.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AdminSelectDataContract
import com.galrovex.woairead.entity.AdminSelectDataBean
import com.galrovex.woairead.entity.AdminSelectSchoolBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AdminSelectDataPresenter(view: AdminSelectDataContract.View) : BasePresenter<AdminSelectDataContract.View>(view),
    AdminSelectDataContract.Presenter<AdminSelectDataContract.View> {

    override fun getSelectData(
        type: Int,
        page: Int,
        province: String,
        city: String,
        area: String,
        school: String,
        startDate: String,
        endDate: String
    ) {
        // A type of 0 selects the total-number endpoint, and every other value, such as 1 or 2,
        // selects the total-integral endpoint. The region, school, page and date parameters are
        // the same for both, with the dates sent as stime and etime.
        OkGo.post<ResultDataBean<AdminSelectDataBean?>>(

            if (type == 0) Api.ADMIN_SELECT_DATA_TOTAL_NUMBER else Api.ADMIN_SELECT_DATA_TOTAL_INTEGRAL
        ).params("province", province).params("city", city)
            .params("area", area).params("page", page).params("school", school)
            .params("stime", startDate).params("etime", endDate).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<AdminSelectDataBean?>>() {

                override fun onSuccess(response: Response<ResultDataBean<AdminSelectDataBean?>>) {
                    // Page 1 hands the data to onSelectData, and page 2 or higher goes to
                    // onMoreSelectData. Both calls are skipped when mView is null.
                    if (page == 1) {
                        mView?.onSelectData(response.body().data!!)
                    } else {
                        mView?.onMoreSelectData(response.body().data!!)
                    }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun getSchoolData(page: Int, title: String, province: String, city: String, area: String) {
        // Searches schools by title within the given region. Unlike getSelectData, the data object
        // is passed to the view as received, without unwrapping.
        OkGo.post<ResultDataBean<ListDataBean<AdminSelectSchoolBean>>>(Api.ADMIN_SELECT_SCHOOL_DATA).params("province", province).params("city", city)
            .params("area", area).params("page", page).params("title", title).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<AdminSelectSchoolBean>>>() {
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<AdminSelectSchoolBean>>>) {
                    if (page == 1) {
                        mView?.onSchoolData(response.body().data)
                    } else {
                        mView?.onMoreSchoolData(response.body().data)
                    }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
