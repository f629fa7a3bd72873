/*
 * Loads one page of home feed items for a type from Api.HOME_DYNAMIC, reading a cached copy first
 * and then the network. Page 1 results, from cache or network, go to onDynamicList; later pages
 * come only from the network and go to onMoreDynamicList. Errors go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.HomeDynamicContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class HomeDynamicPresenter(view: HomeDynamicContract.View) : BasePresenter<HomeDynamicContract.View>(view), HomeDynamicContract.Presenter<HomeDynamicContract.View> {
    override fun getDynamic(type: String, page: Int) {
        val params = HttpParams()
        params.put("page", page)
        params.put("type", type)
        OkGo.post<ResultDataBean<ListDataBean<DynamicBean>>>(Api.HOME_DYNAMIC)
                .params(params)
                .tag(mObject)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(Api.HOME_DYNAMIC + type)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<DynamicBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DynamicBean>>>) {
                        // Only page 1 counts as a first load; page 2, or page 0, takes the more
                        // branch.
                        if (page == 1) {
                            mView?.onDynamicList(response.body().data)
                        } else {
                            mView?.onMoreDynamicList(response.body().data)
                        }
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onCacheSuccess(response: Response<ResultDataBean<ListDataBean<DynamicBean>>>) {
                        super.onCacheSuccess(response)
                        // Cached data is ignored past page 1, so a cached result never reaches
                        // onMoreDynamicList.
                        if (page == 1) {
                            mView?.onDynamicList(response.body().data)
                        }
                    }
                })
    }

}
