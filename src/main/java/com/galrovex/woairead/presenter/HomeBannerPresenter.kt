/*
 * Loads home banner items from Api.HOME_BANNER in OkGo's first-cache-then-request mode, so a
 * stored copy can be delivered first and the network reply afterwards. Both the cached and the
 * fresh response go through onBannerData, so the view can receive it twice for one getBanner call
 * and the second delivery replaces the first.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.HomeBannerContract
import com.galrovex.woairead.entity.BannerBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

/**
 * 首页顶部轮播图
 */
class HomeBannerPresenter(view: HomeBannerContract.View) : BasePresenter<HomeBannerContract.View>(view), HomeBannerContract.Presenter<HomeBannerContract.View> {

    override fun getBanner() {
        OkGo.post<ResultDataBean<List<BannerBean>>>(Api.HOME_BANNER)
                .tag(mObject)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(Api.HOME_BANNER)
                .execute(object : JsonCallback<ResultDataBean<List<BannerBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<List<BannerBean>>>) {
                        mView?.onBannerData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    // Runs when the stored copy is read, before the network reply arrives in
                    // onSuccess.
                    override fun onCacheSuccess(response: Response<ResultDataBean<List<BannerBean>>>) {
                        super.onCacheSuccess(response)
                        mView?.onBannerData(response.body().data)
                    }
                })
    }

}
