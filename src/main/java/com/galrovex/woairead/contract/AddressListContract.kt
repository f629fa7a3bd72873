/*
 * Declares the address list screen: getAddress fills the list, and the default and delete actions
 * each take an address id plus a list position.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AddressBean

/**
 * 地址管理列表
 */
interface AddressListContract {

    interface View : BaseContract.BaseView {
        fun onAddressList(data: List<AddressBean>)
        fun onDefaultAddress(data: String, position: Int)
        fun onDeleteAddress(data: String, position: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * The position argument has a matching parameter on onDefaultAddress and onDeleteAddress,
         * which lets the view find the affected row.
         */
        fun defaultAddress(addressId: Int, position: Int)
        fun deleteAddress(addressId: Int, position: Int)
        fun getAddress()
    }
}
