/*
 * Fetches one page of goods matching a name and an optional category, then tells the view whether
 * that page is the first or a later one. The caller owns the page counter: the presenter posts it
 * unchanged and uses it only to pick the callback.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.CommoditySearchListContract
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class CommoditySearchListPresenter :BasePresenter<CommoditySearchListContract.View>,CommoditySearchListContract.Presenter<CommoditySearchListContract.View>{
    constructor(view:CommoditySearchListContract.View):super(view)

    /**
     * A cateId of 0 is sent as an empty cateid, so 0 gives "" and 5 gives "5"; goodsName is posted
     * as given.
     */
    override fun getData(page:Int,cateId:Int,goodsName:String){
        OkGo.post<ResultDataBean<ListDataBean<CommodityBean>>>(Api.COMMODITY_SEARCH).tag(mObject)
            .params("page",page)
            .params("cateid",if(cateId==0) "" else cateId.toString())
            .params("goods_name",goodsName)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<CommodityBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<CommodityBean>>>) {
                    // Only page 1 goes to onCommodityList; every other value, such as 2 or 0, goes
                    // to onMoreCommodityList.
                    if (page == 1) {
                        mView?.onCommodityList(response.body().data)
                    }else{
                        mView?.onMoreCommodityList(response.body().data)
                    }
                }
            })
    }
}
