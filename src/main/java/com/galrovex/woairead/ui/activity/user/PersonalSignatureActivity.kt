/*
 * Edits the user's signature: the stored value is loaded into the text field, a counter tracks its
 * length as the user types, and Save posts the text through CommonPresenter. The presenter reports
 * back through onOptionSuccess, which closes the screen, or showApiError, which shows the error
 * message and keeps the screen open.
 */
package com.galrovex.woairead.ui.activity.user

import android.view.View

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.spGetUserStr
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.TextChangeListener
import kotlinx.android.synthetic.main.activity_personal_signature.*

/**
 * 个性签名
 */
class PersonalSignatureActivity : BaseActivity(), View.OnClickListener, CommonContract.View,
    TextChangeListener.TextChange {

    // Created in configData, so calls in onClick and onDestroy depend on configData having run.
    private lateinit var mCommonPresenter: CommonPresenter

    override fun getLayoutId() = R.layout.activity_personal_signature

    override fun configView() {
        iv_back.setOnClickListener(this)
        btn_save.setOnClickListener(this)
        tv_title.text = "个性签名"
        // Each edit calls onTextChange with the field's current text.
        et_content.addTextChangedListener(TextChangeListener(et_content, this))
    }

    override fun configData() {
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    override fun initData() {
        // Prefills the field from the user value stored under Constant.REMARKS.
        et_content.setText(spGetUserStr(Constant.REMARKS))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.btn_save -> {
                // The loading indicator stays up until onOptionSuccess or showApiError hides it.
                loading(this)
                val params = HttpParams()
                // The whole text is sent untrimmed under the "remarks" key.
                params.put("remarks", et_content.text.toString())
                mCommonPresenter.option(Api.PERSONAL_SIGNATURE, params)
            }
        }
    }

    override fun onTextChange(view: View, s: String) {
        // Shows the length against 30, for example "hello" gives "5/30".
        tv_num.text = s.length.toString().plus("/30")
    }

    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        // The returned data and type are ignored.
        finish()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logD()
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unhooks this activity from the presenter it was attached to in configData.
        mCommonPresenter.detachView()
    }

}
