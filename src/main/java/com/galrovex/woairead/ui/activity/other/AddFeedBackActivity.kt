/*
 * Collects a feedback text and submits it through CommonPresenter under Api.ADD_FEED_BACK as a
 * single content parameter. A blank entry only shows a hint. Otherwise a loading indicator runs
 * until onOptionSuccess or showApiError ends it. On success the screen posts an EventBus event
 * about the feedback list and closes.
 */
package com.galrovex.woairead.ui.activity.other

import android.view.View

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_add_feed_back.*

import org.greenrobot.eventbus.EventBus

class AddFeedBackActivity : BaseActivity(), View.OnClickListener, CommonContract.View {

    override fun getLayoutId(): Int = R.layout.activity_add_feed_back

    private lateinit var mCommonPresenter: CommonPresenter

    override fun configView() {
        btn_submit.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_title.text = "添加意见反馈"
    }

    override fun configData() {
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_submit -> {
                // Whitespace-only input counts as empty and is never sent.
                if (et_content.text.isNullOrBlank()) {
                    "请输入内容".toast()
                } else {
                    loading()
                    mCommonPresenter.option(Api.ADD_FEED_BACK, HttpParams("content", et_content.text.toString()))
                }
            }
        }
    }

    /**
     * The returned data and type are ignored, so every success posts the event and closes the
     * screen.
     */
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        // The constant itself is the event, so subscribers of the feedback list can react to it.
        EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_FEEDBACK_LIST)
        finish()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("AddFeedBackActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter created in configData is detached once the screen is destroyed.
        mCommonPresenter.detachView()
    }
}
