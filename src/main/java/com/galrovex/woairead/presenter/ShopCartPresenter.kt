/*
 * Loads the shopping cart and edits item quantities on the server, reporting to the cart view.
 * getData posts to Api.SHOP_CART_LIST and passes the body's ShopCartBean to onShopCartList. edit
 * posts ids and numbers to Api.SHOP_CART_EDIT and reports the reply's msg. Both requests are
 * tagged with mObject and send failures to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.ShopCartContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.ShopCartBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class ShopCartPresenter(view: ShopCartContract.View) : BasePresenter<ShopCartContract.View>(view), ShopCartContract.Presenter<ShopCartContract.View> {

    override fun getData() {
        OkGo.post<ResultDataBean<ShopCartBean>>(Api.SHOP_CART_LIST)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ShopCartBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ShopCartBean>>) {
                        mView?.onShopCartList(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * type is never sent to the server. It is only handed back to onEditSuccess along with msg, so
     * the view can tell which kind of edit finished. ids and numbers are forwarded exactly as the
     * strings given.
     */
    override fun edit(ids: String,numbers: String,type:Int) {
        OkGo.post<ResultDataBean<Any>>(Api.SHOP_CART_EDIT)
                .params("id",ids)
                .params("number",numbers)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onEditSuccess(response.body().msg,type)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
