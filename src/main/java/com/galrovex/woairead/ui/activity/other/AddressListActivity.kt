/*
 * Shows the user's delivery addresses and lets them add, edit, delete or set a default address, or
 * pick one and return it to the caller. configView wires the list and click handlers, configData
 * creates the presenter and the delete confirmation popup, and initData shows loading and requests
 * the list. initData uses the presenter made in configData, so configData must run first. Each
 * presenter callback hides the loading indicator and then updates the adapter in place. Add and
 * edit both open AddAddressActivity with request code 0, and a returned result code of 200 reloads
 * the whole list.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.AddressListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.AddressListContract
import com.galrovex.woairead.entity.AddressBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AddressListPresenter
import com.galrovex.woairead.ui.popup.HintPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_address_list.*

class AddressListActivity : BaseActivity(), View.OnClickListener, AddressListContract.View, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private lateinit var mAdapter: AddressListAdapter
    private lateinit var mAddressListPresenter: AddressListPresenter
    private lateinit var mHintPopup: HintPopup

    override fun getLayoutId(): Int {
        return R.layout.activity_address_list
    }

    override fun configView() {
        tv_title.text = "收货地址"
        iv_back.setOnClickListener(this)
        tv_add_address.setOnClickListener(this)
        mAdapter = AddressListAdapter(R.layout.item_address_list)
        mAdapter.onItemChildClickListener = this
        mAdapter.onItemClickListener = this
        // The adapter shows this layout instead of rows whenever its data list is empty.
        mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun configData() {
        mAddressListPresenter = AddressListPresenter(this)
        mAddressListPresenter.tag = this
        mHintPopup = HintPopup(this)
        // The popup hands back the row position given to setContent in onItemChildClick. That
        // position goes to the presenter with the address id, so onDeleteAddress can remove the
        // same row.
        mHintPopup.listener = {
            loading()
            mAddressListPresenter.deleteAddress(mAdapter.data.get(it).address_id, it)
        }
    }

    override fun initData() {
        loading()
        mAddressListPresenter.getAddress()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_add_address -> startActivityForResult(Intent(this, AddAddressActivity::class.java), 0)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.cb_default -> {
                loading()
                // The position is passed along so onDefaultAddress knows which row to mark.
                mAddressListPresenter.defaultAddress(mAdapter.data.get(position).address_id, position)
            }
            R.id.tv_delete -> {
                mHintPopup.setContent("确定删除该地址吗？", position)
                mHintPopup.showPopupWindow()
            }
            R.id.tv_edit -> {
                // Editing passes the address id under Constant.DATA. Adding passes no extra.
                startActivityForResult(Intent(this, AddAddressActivity::class.java).putExtra(Constant.DATA, mAdapter.data.get(position).address_id), 0)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Opened for picking an address: hand the chosen address id back to the caller
        if (intent.getIntExtra(Constant.DATA, 0) == 200) {
            setResult(200, Intent().putExtra(Constant.DATA, mAdapter.data.get(position).address_id))
            finish()
        }
    }

    override fun onAddressList(data: List<AddressBean>) {
        hideLoading()
        mAdapter.setNewData(data)
    }

    override fun onDeleteAddress(data: String, position: Int) {
        hideLoading()
        // Only the deleted row is removed locally; the list is not fetched again.
        mAdapter.remove(position)
        data.toast()
    }

    override fun onDefaultAddress(data: String, position: Int) {
        hideLoading()
        // Only one row may be default. Every flag is cleared to "0" and then the chosen row is set
        // to "1". For example, with row 0 default, tapping row 2 leaves row 0 at "0" and row 2 at
        // "1". Several rows change, so the whole list is redrawn.
        for (mData in mAdapter.data) {
            mData.is_default = "0"
        }
        mAdapter.data.get(position).is_default = "1"
        mAdapter.notifyDataSetChanged()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("AddressListActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAddressListPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked because add and edit share code 0. Any result code other than
        // 200 leaves the list as it is.
        if (resultCode == 200) {
            initData()
        }
    }
}
