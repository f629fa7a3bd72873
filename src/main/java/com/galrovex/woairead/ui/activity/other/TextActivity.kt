/*
 * Shows a titled, read-only rich-text page. The DATA extra is sent to TextPresenter, and the HTML
 * it returns through onTextData is written into re_content. initData calls the presenter, so
 * configData must already have run; otherwise the lateinit field throws. The presenter is detached
 * in onDestroy.
 */
package com.galrovex.woairead.ui.activity.other

import android.graphics.Color

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.TextContract
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.TextPresenter
import com.galrovex.woairead.utils.Constant

import kotlinx.android.synthetic.main.activity_text.*

class TextActivity : BaseActivity(), TextContract.View {
    override fun getLayoutId(): Int = R.layout.activity_text
    override fun initData() {
        // A missing extra is sent as an empty string, not null.
        mTextPresenter.getTextData(intent.getStringExtra(Constant.DATA) ?: "")
    }

    private lateinit var mTextPresenter: TextPresenter

    override fun configView() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_title.text = intent.getStringExtra(Constant.TITLE)
        re_content.setBackgroundColor(Color.WHITE)
        // These values are raw pixels, not dp, so the side margin changes with screen density.
        re_content.setPadding(16, 0, 16, 0)
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.setInputEnabled(false)
        // setGone receives true only when the title is exactly the about-us text.
        tv.setGone(tv_title.text == "关于我们")
    }

    override fun configData() {
        mTextPresenter = TextPresenter(this)
        mTextPresenter.setTag(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mTextPresenter.detachView()
    }

    override fun onTextData(data: String) {
        re_content.html = data
    }

    override fun showApiError(e: ApiException) {
        toast(e.msg)
        logE(e.toString(), "TextActivity")
    }
}
