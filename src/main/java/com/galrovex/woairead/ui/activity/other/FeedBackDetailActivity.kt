/*
 * Shows one feedback entry with its reply list, lets the user post a reply and, when the launching
 * type is "1", shows the poster's details and lets the entry be marked resolved after a
 * confirmation popup. configView reads the type and wires the views. configData reads the id and
 * builds both presenters and the popup. initData then requests the detail, so it must run after
 * configData. Results return through the View callbacks, and every path that calls loading() ends
 * with hideLoading() in a success callback or in showApiError.
 */
package com.galrovex.woairead.ui.activity.other

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.FeedBackDetailAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.FeedbackDetailContract
import com.galrovex.woairead.entity.FeedbackDetailBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.FeedBackDetailPresenter
import com.galrovex.woairead.ui.popup.PublishDoingHintPopup
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_feed_back_detail.*

class FeedBackDetailActivity : BaseActivity(), View.OnClickListener, FeedbackDetailContract.View, CommonContract.View {
    override fun getLayoutId() = R.layout.activity_feed_back_detail

    private lateinit var mFeedBackDetailPresenter: FeedBackDetailPresenter

    private lateinit var mCommonPresenter: CommonPresenter

    private lateinit var mFeedBackDetailAdapter: FeedBackDetailAdapter

    private lateinit var mPublishDoingHintPopup: PublishDoingHintPopup

    // Mode flag sent with the detail and reply requests; "1" shows the option row and user info.
    private var type = ""

    // Feedback id from the intent, 0 if the extra is missing; used for loading, replying and
    // resolving.
    private var id = 0

    override fun configView() {
        // A missing extra becomes "0", so only an explicit "1" turns on the extra controls.
        type = intent.getStringExtra(Constant.TYPE) ?: "0"
        iv_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        tv_resolve.setOnClickListener(this)
        tv_replay.setOnClickListener(this)
        tv_title.text = "意见反馈详情"
        mFeedBackDetailAdapter = FeedBackDetailAdapter(R.layout.item_feedback_detail, type)
        recyclerView.adapter = mFeedBackDetailAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.isNestedScrollingEnabled = false
        // In type "1" the option row and user info replace the plain submit button.
        if (type == "1") {
            ll_option.visible()
            btn_submit.gone()
            ll_user_info.visible()
        }
    }

    override fun configData() {
        loading()
        id = intent.getIntExtra(Constant.DATA, 0)
        mFeedBackDetailPresenter = FeedBackDetailPresenter(this)
        mFeedBackDetailPresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mPublishDoingHintPopup = PublishDoingHintPopup(this)
        mPublishDoingHintPopup.setContent("是否标为解决？", "＊一旦标为解决则不再进行回复")
        // Runs only after the popup is confirmed, sending the resolve request for this id; success
        // arrives in onOptionSuccess.
        mPublishDoingHintPopup.listener = {
            loading()
            mCommonPresenter.option(Api.FEED_BACK_DETAIL_RESOLVE_ADMIN, HttpParams("id", id.toString()))
        }
    }

    override fun initData() {
        mFeedBackDetailPresenter.getFeedbackDetail(type, id)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_resolve -> mPublishDoingHintPopup.showPopupWindow()
            R.id.tv_replay -> {
                if (et_content.text.isNullOrBlank()) {
                    // Scrolls down so the empty input comes into view before the hint is shown.
                    scroll_view.scrollTo(0, scroll_view.height)
                    "请输入内容".toast()
                } else {
                    loading()
                    mFeedBackDetailPresenter.add(id, et_content.text.toString(), type)
                }
            }
            // Same reply request as tv_replay but without scrolling; this button is hidden in type
            // "1".
            R.id.btn_submit -> {
                if (et_content.text.isNullOrBlank()) {
                    "请输入内容".toast()
                } else {
                    loading()
                    mFeedBackDetailPresenter.add(id, et_content.text.toString(), type)
                }
            }
        }
    }

    // Both presenters are lateinit and set in configData, so this relies on configData having run
    // before the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        mCommonPresenter.detachView()
        mFeedBackDetailPresenter.detachView()
    }

    // The type parameter shadows the field and is not used; the locked state matches the resolved
    // branch of onFeedbackDetail.
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        et_content.gone()
        tv_replay.gone()
        tv_resolve.isEnabled = false
        tv_resolve.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_d5))
        tv_resolve.text = "已解决"
    }

    override fun onAddFeedbackSuccess(data: String) {
        hideLoading()
        et_content.setText("")
        // Reloads the whole detail so the new reply appears in the list.
        initData()
    }

    override fun onFeedbackDetail(data: FeedbackDetailBean) {
        hideLoading()
        mFeedBackDetailAdapter.setNewData(data.comment)
        // The leading spaces indent the first line of the content.
        tv_content.text = "         ${data.content}"
        // An is_read of 2 is shown as resolved: all reply inputs are hidden and the resolve
        // control is disabled.
        if (data.is_read == 2) {
            et_content.gone()
            btn_submit.gone()
            tv_replay.gone()
            tv_resolve.isEnabled = false
            tv_resolve.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_d5))
            tv_resolve.text = "已解决"
        }
        if (type == "1") {
            tv_name.text = data.username
            tv_phone.text = data.mobile
            // Province and city are joined with no separator.
            tv_city.text = data.province + data.city
            iv_user_img.loadCircle(this, data.face, R.mipmap.ic_def_user_img)
        }
    }

    // Handles failures from both presenters, ending any loading state and showing the error
    // message.
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("FeedBackDetailActivity")
        e.msg.toast()
    }
}
