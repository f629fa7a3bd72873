/*
 * Shows a shipment's tracking details: the activity reads type, data and id from its launching
 * intent, passes them to ReadExpressPresenter, and fills the header views and a list of status
 * rows when onExpressData delivers the result. Both the adapter and the presenter are lateinit, so
 * configView and configData must run before initData or onExpressData touch them.
 */
package com.galrovex.woairead.ui.activity.other

import android.support.v7.widget.LinearLayoutManager

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.ReadExpressAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.ReadExpressContract
import com.galrovex.woairead.entity.ReadExpressBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.ReadExpressPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_read_express.*

class ReadExpressActivity : BaseActivity(), ReadExpressContract.View {
    private lateinit var mReadExpressPresenter: ReadExpressPresenter
    private lateinit var mAdapter: ReadExpressAdapter

    override fun configView() {
        tv_title.text = "物流信息"
        iv_back.setOnClickListener {
            finish()
        }
        mAdapter = ReadExpressAdapter(R.layout.item_read_express_status)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun configData() {
        mReadExpressPresenter = ReadExpressPresenter(this)
        mReadExpressPresenter.setTag(this)
    }

    override fun initData() {
        loading()
        // Missing extras fall back to type 1 and to 0 for data and id.
        val type = intent.getIntExtra(Constant.TYPE, 1)
        val data = intent.getIntExtra(Constant.DATA, 0)
        val id = intent.getIntExtra(Constant.ID, 0)
        // The spinner started by loading() is cleared only in onExpressData or showApiError, so
        // every request path must end in one of them.
        mReadExpressPresenter.getData(type, data, id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets the presenter drop its link to this finished view.
        mReadExpressPresenter.detachView()
    }

    override fun onExpressData(data:ReadExpressBean) {
        hideLoading()
        tv_express.text = "物流状态："
        tv_express_status.text = data.status
        tv_order_number.text = "订单号：${data.order_id}"
        tv_express_number.text = "物流号：${data.express} - ${data.tracking}"
        iv_goods.loadCenter(this, data.goods_img)
        // setNewData replaces any existing rows with the status entries from data.data.
        mAdapter.setNewData(data.data)
    }


    // The full exception text goes to the log under this file's tag, while the user only sees
    // e.msg.
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("ReadExpressActivity.kt")
        e.msg.toast()
    }

    override fun getLayoutId(): Int = R.layout.activity_read_express

}
