/*
 * Shows a fixed page where two buttons each copy a hard-coded short link to the clipboard,
 * together with the stored user id. All of the setup happens in configData, and initData and
 * configView are left empty.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.ClipData
import android.content.ClipboardManager

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_report_download.*

/**
 * 报表下载页面
 */
class ReportDownloadActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_report_download

    override fun initData() {
    }

    override fun configView() {
    }

    override fun configData() {
        tv_title.text = "报表下载"
        iv_back.setOnClickListener {
            this.finish()
        }
        tv_login_url_copy.setOnClickListener {    //复制链接
            // Each tap replaces the whole primary clipboard with a new plain-text clip, so
            // anything copied earlier is overwritten.
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText("Label", "http://t.cn/EfE59ct")
            "复制成功".toast()
        }
        tv_reserve_login_url_copy.setOnClickListener {    //复制链接
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText("Label", "http://tinyurl.com/y69sr2fa")
            "复制成功".toast()
        }
        // The id is read through spGetUserInt using the Constant.USER_ID key and shown as an
        // integer.
        tv_user_id.text = "用户名：${Constant.USER_ID.spGetUserInt()}"
    }
}
