/*
 * Supplies a school-by-city screen with a course list and a paged, filtered school list.
 * getCourseData is a plain POST whose ArrayList result goes straight to onCourseData. getData
 * builds filter parameters, serves page 1 from the cache first and then from the network, and
 * routes each result to the first-page or more-pages callback.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.SchoolCityContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.SchoolCityBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import java.util.ArrayList

class SchoolCityPresenter(view : SchoolCityContract.View) : BasePresenter<SchoolCityContract.View>(view), SchoolCityContract.Presenter<SchoolCityContract.View>{

    override fun getCourseData() {
        OkGo.post<ResultDataBean<ArrayList<SchoolCityBean.Data>>>(Api.COURSE_DATA).tag(mObject).execute(object : JsonCallback<ResultDataBean<ArrayList<SchoolCityBean.Data>>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<ArrayList<SchoolCityBean.Data>>>) {
                mView?.onCourseData(response.body().data)
            }
        })
    }


    override fun getData(page: Int, province: String, city: String, area: String, schoolType: Int, title: String) {
        val params = HttpParams()
        params.put("page",page)
        params.put("province",province)
        params.put("city",city)
        params.put("area",area)
        // mpkschool is sent only when schoolType is nonzero and an area is chosen: schoolType 2
        // with an empty area omits it, while schoolType 2 with a non-empty area sends it.
        if (schoolType != 0 && area.isNotEmpty())
            params.put("mpkschool",schoolType)
        params.put("title",title)
        // The cache key joins HOME_DYNAMIC with province, city, area, title, page and school type;
        // only the first page is read from the cache, later pages come from the network alone.
        OkGo.post<ResultDataBean<SchoolCityBean>>(Api.SCHOOLE_CITY_DATA).params(params).tag(mObject).cacheMode(if (page == 1) CacheMode.FIRST_CACHE_THEN_REQUEST else CacheMode.NO_CACHE).cacheKey(Api.HOME_DYNAMIC + province + city + area + title + "_" + page + "_" + schoolType).execute(object : JsonCallback<ResultDataBean<SchoolCityBean>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            // Page 1 replaces the list through onSchoolCityData; page 2 onward goes to
            // onMoreSchoolCityData.
            override fun onSuccess(response: Response<ResultDataBean<SchoolCityBean>>) {
                if (page == 1)
                    mView?.onSchoolCityData(response.body().data)
                else
                    mView?.onMoreSchoolCityData(response.body().data)
            }

            // With FIRST_CACHE_THEN_REQUEST, OkGo calls onCacheSuccess with the stored data and
            // later onSuccess with the network result, so on page 1 the view can receive
            // onSchoolCityData twice and should replace its list each time.
            override fun onCacheSuccess(response: Response<ResultDataBean<SchoolCityBean>>) {
                super.onCacheSuccess(response)
                if (page == 1)
                    mView?.onSchoolCityData(response.body().data)
                else
                    mView?.onMoreSchoolCityData(response.body().data)
            }
        })
    }
}
