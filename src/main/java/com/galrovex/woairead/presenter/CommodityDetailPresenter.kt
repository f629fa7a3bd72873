/*
 * Loads one goods item's details and adds that item to the shopping cart, each by a single OkGo
 * post keyed by goods_id. Both calls are tagged with mObject, send errors to showApiError and
 * deliver success to a separate view callback; nothing is stored between calls.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.CommodityDetailContract
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class CommodityDetailPresenter : BasePresenter<CommodityDetailContract.View>,
    CommodityDetailContract.Presenter<CommodityDetailContract.View> {
    constructor(view: CommodityDetailContract.View) : super(view)

    /**
     * The CommodityBean from the reply's data is passed to onCommodityData; mView is null-checked,
     * so a reply that arrives while mView is null is dropped.
     */
    override fun getData(goodsId: Int) {
        OkGo.post<ResultDataBean<CommodityBean>>(Api.COMMODITY_DETAIL).tag(mObject).params("goods_id",goodsId)
            .execute(object : JsonCallback<ResultDataBean<CommodityBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<CommodityBean>>) {
                    mView?.onCommodityData(response.body().data)
                }
            })
    }

    /**
     * Only the server's msg text reaches onAddShopCart; the data part of the reply is ignored.
     */
    override fun addShopCart(goodsId: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.ADD_SHOP_CART).tag(mObject).params("goods_id",goodsId)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onAddShopCart(response.body().msg)
                }
            })
    }
}
