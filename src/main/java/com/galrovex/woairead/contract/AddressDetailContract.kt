/*
 * Declares how one address is loaded and edited. getData fetches it by id and answers through
 * onAddressData; edit sends an HttpParams bundle and answers through onEditSuccess with a string.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AddressBean

/**
 * 地址管理
 */
interface AddressDetailContract{

    interface View : BaseContract.BaseView {
        fun onEditSuccess(data: String)
        fun onAddressData(data: AddressBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun edit(params: HttpParams)
        fun getData(addressId: Int)
    }
}
