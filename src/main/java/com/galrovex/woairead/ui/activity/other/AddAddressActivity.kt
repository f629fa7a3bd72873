/*
 * Provides a form for creating or editing a shipping address, with contact name, phone, a region
 * picked through AddressSelectPopup, a street address and a default flag. A non-zero incoming
 * address id selects edit mode, in which AddressDetailPresenter loads the saved address and
 * onAddressData fills the form. Saving checks the fields with isEmptyParams, builds the request
 * with initParams and hands it to the presenter, which answers through onEditSuccess or
 * showApiError. The region strings live in province, city and area. They are written by
 * onAddressSelect or onAddressData and read when the request is built.
 */
package com.galrovex.woairead.ui.activity.other

import android.view.View

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.AddressDetailContract
import com.galrovex.woairead.entity.AddressBean
import com.galrovex.woairead.extension.hideSoftKeyboard
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AddressDetailPresenter
import com.galrovex.woairead.ui.popup.AddressSelectPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity(), View.OnClickListener, AddressDetailContract.View, AddressSelectPopup.SelectListener {

    private lateinit var mAddressDetailPresenter: AddressDetailPresenter
    // Zero means a new address: nothing is fetched and no address_id is sent. For example, an
    // intent without the extra leaves the form empty.
    var addressId = 0
    private lateinit var mAddressSelectPopup: AddressSelectPopup
    private var province = ""
    private var city = ""
    private var area = ""
    override fun getLayoutId(): Int = R.layout.activity_add_address

    override fun configView() {
        tv_title.text = "添加收货地址"
        iv_back.setOnClickListener(this)
        ll_city.setOnClickListener(this)
        btn_save.setOnClickListener(this)
        // The popup reports picked regions back through onAddressSelect, which is registered on
        // the next line.
        mAddressSelectPopup = act@this.let { AddressSelectPopup(it) }
        mAddressSelectPopup.setOnSelectListener(this)
    }

    override fun configData() {
        addressId = intent.getIntExtra(Constant.DATA, 0)
        mAddressDetailPresenter = AddressDetailPresenter(this)
        mAddressDetailPresenter.setTag(this)
    }

    override fun initData() {
        if (addressId != 0) {
            mAddressDetailPresenter.getData(addressId)
        }
    }

    override fun onClick(v: View) {
        // The keyboard is closed before any button action, including opening the popup.
        hideSoftKeyboard(this)
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_save -> {
                if (isEmptyParams()) {
                    // The loading indicator is dismissed in onEditSuccess or showApiError.
                    loading()
                    mAddressDetailPresenter.edit(initParams())
                }
            }
            R.id.ll_city -> {
                mAddressSelectPopup.showPopupWindow()
            }
        }
    }

    override fun onAddressSelect(pro: String, city: String, area: String) {
        province = pro
        // The parameter shadows the field, so the field is reached through this.
        this.city = city
        this.area = area
        tv_city.text = "$pro $city $area"
    }

    /**
     * Returns true when all required fields are filled in; otherwise shows a hint and returns false.
     */
    fun isEmptyParams(): Boolean {
        // Name and phone only need to be non-empty, so whitespace-only input passes, but the
        // street address must be non-blank. Province is the only region check, because both region
        // setters write city and area together with it.
        if (et_name.text.isNullOrEmpty()) {
            "请输入联系人".toast()
        } else if (et_phone.text.isNullOrEmpty()) {
            "请输入联系电话".toast()
        } else if (province.isBlank()) {
            "请选择省市区".toast()
        } else if (et_address.text.isNullOrBlank()) {
            "请输入详细地址".toast()
        } else {
            return true
        }
        return false
    }

    fun initParams(): HttpParams {
        val httpParams = HttpParams()
        if (addressId != 0) {
            // Sending address_id makes the same request target an existing address.
            httpParams.put("address_id", addressId)
        }
        httpParams.put("consignee", et_name.text.toString())
        httpParams.put("mobile", et_phone.text.toString())
        httpParams.put("province", province)
        httpParams.put("city", city)
        httpParams.put("district", area)
        httpParams.put("address", et_address.text.toString())
        // The flag is sent as the string "1" or "0", the same form onAddressData compares against.
        httpParams.put("is_default", if (cb_default.isChecked) "1" else "0")
        return httpParams
    }

    override fun onDestroy() {
        super.onDestroy()
        mAddressDetailPresenter.detachView()
    }

    override fun onAddressData(data: AddressBean) {
        province = data.province
        city = data.city
        area = data.district
        et_name.setText(data.consignee)
        et_name.setSelection(et_name.length())
        et_phone.setText(data.mobile)
        et_phone.setSelection(et_phone.length())
        tv_city.text = "${data.province} ${data.city} ${data.district}"
        et_address.setText(data.address)
        et_address.setSelection(et_address.length())
        cb_default.isChecked = data.is_default == "1"
    }

    override fun onEditSuccess(data: String) {
        hideLoading()
        data.toast()
        // Result code 200 lets the calling screen see that the address was saved.
        setResult(200)
        finish()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("AddAddressActivity")
        e.msg.toast()
    }
}
