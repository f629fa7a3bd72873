/*
 * Manages the address list: getAddress fetches every address, while deleteAddress and
 * defaultAddress each post one address_id to remove it or make it the default. The position
 * argument of those two calls is never sent to the server; it is only passed back to the view
 * together with the server message. Each request runs on its own, so replies may arrive in any
 * order.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AddressListContract
import com.galrovex.woairead.entity.AddressBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AddressListPresenter(view: AddressListContract.View) :
    BasePresenter<AddressListContract.View>(view),
    AddressListContract.Presenter<AddressListContract.View> {
    /**
     * position is captured by the callback until the reply arrives, so it reflects the list as it
     * was when the call was made.
     */
    override fun deleteAddress(addressId: Int, position: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.DELETE_ADDRESS)
            .tag(mObject)
            .params("address_id", addressId)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onDeleteAddress(response.body().msg, position)
                }
            })
    }

    override fun defaultAddress(addressId: Int, position: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.DEFAULT_ADDRESS)
            .tag(mObject)
            .params("address_id", addressId)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onDefaultAddress(response.body().msg, position)
                }
            })
    }

    override fun getAddress() {
        // No parameters are added; the request carries only the endpoint and the tag.
        OkGo.post<ResultDataBean<List<AddressBean>>>(Api.ADDRESS_LIST)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<List<AddressBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<List<AddressBean>>>) {
                    mView?.onAddressList(response.body().data)
                }
            })
    }

}
