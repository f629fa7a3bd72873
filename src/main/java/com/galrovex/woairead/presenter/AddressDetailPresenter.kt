/*
 * Loads and saves a single address: getData fetches the record by its address_id and hands it to
 * the view, while edit posts a parameter set built by the caller and reports only the server
 * message back. The two requests are independent, and nothing here links the loaded record to a
 * later edit, so the caller must put the address id and fields into the HttpParams itself.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AddressDetailContract
import com.galrovex.woairead.entity.AddressBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AddressDetailPresenter(view: AddressDetailContract.View) :
    BasePresenter<AddressDetailContract.View>(view),
    AddressDetailContract.Presenter<AddressDetailContract.View> {

    override fun edit(params: HttpParams) {
        OkGo.post<ResultDataBean<Any>>(Api.EDIT_ADDRESS)
            .params(params)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    // The response data is typed Any and is not read; only msg reaches the view.
                    mView?.onEditSuccess(response.body().msg)
                }

            })
    }

    override fun getData(addressId: Int) {
        // Both requests share the tag mObject, so cancelling by that tag through OkGo stops either
        // one.
        OkGo.post<ResultDataBean<AddressBean>>(Api.ADDRESS_DETAIL)
            .params("address_id", addressId)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<AddressBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<AddressBean>>) {
                    mView?.onAddressData(response.body().data)
                }

            })
    }

}
