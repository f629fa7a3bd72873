/*
 * Shows a centered update dialog filled from an AppUpdateBean. On confirm it asks for storage
 * write permission, downloads the APK with OkGo and opens the package installer. setData must run
 * before the popup is dismissed or a download starts, because onDismiss and downloadApk both read
 * mData. During the download the confirm button stays disabled and shows progress text, and an
 * error restores its text, the button layout and its enabled state. A forced update (is_recommend
 * 2) hides the cancel button and finishes the host Activity when the popup closes.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.galrovex.woairead.R
import com.galrovex.woairead.common.RuntimeRationale
import com.galrovex.woairead.entity.AppUpdateBean
import com.galrovex.woairead.utils.DataUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import java.io.File

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class UpdatePopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    //更新布局
    private lateinit var mTvContent: TextView
    private lateinit var mTvUpdate: TextView
    private lateinit var mTvCancel: TextView
    private lateinit var mViewLine: View

    interface UpdateClickListener {
        fun onUpdateClickListener(v: View)
    }

    private var listener: UpdateClickListener? = null
    private lateinit var mData: AppUpdateBean

    init {
        initEvent()
        setPopupGravity(Gravity.CENTER)
        // Touching outside never dismisses the popup, so in forced mode the Activity is only
        // finished through an explicit dismiss.
        setAllowDismissWhenTouchOutside(false)
    }


    private fun initEvent() {
        mTvContent = findViewById(R.id.tv_content)
        mTvUpdate = findViewById(R.id.tv_done)
        mTvCancel = findViewById(R.id.tv_cancel)
        mViewLine = findViewById(R.id.view_line)
        mTvUpdate.setOnClickListener(this)
        mTvCancel.setOnClickListener(this)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_update)

    fun setContent(content: String) {
        mTvContent.text = Html.fromHtml(content)
    }

    /**
     * A true value means a forced update: the cancel button and its divider are hidden so only the
     * update button remains. A false value shows them. onError also calls this to undo what
     * onStart hid.
     */
    private fun setType(isUpdate: Boolean) {
        if (isUpdate) {
            mTvCancel.visibility = View.GONE
            mViewLine.visibility = View.GONE
        } else {
            mTvCancel.visibility = View.VISIBLE
            mViewLine.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the data for the later download and dismiss logic, renders its HTML content and picks
     * the layout. An is_recommend of 2 gives the forced layout, and any other value, such as 1,
     * gives the optional one. Returns this so calls can be chained.
     */
    fun setData(data: AppUpdateBean): UpdatePopup {
        mData = data
        setContent(data.content)
        setType(data.is_recommend == 2)//类型 1.非强制更新  2.强制更新
        return this
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_done ->{
                // The button is disabled to block repeat taps while permission and download are
                // pending. It is enabled again on permission denial or download error.
                mTvUpdate.isEnabled=false
                requestPermission()
            }
        }
    }

    fun setOnUpdateClickListener(l: UpdateClickListener) {
        listener = l
    }

    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
        // The density is restored before the forced-update check, so the host Activity finishes
        // with AutoSize adaptation back on.
        if (mData.is_recommend == 2) {
            (context as Activity).finish()
        }
    }

    fun downloadApk() {
        val apkUrl=mData.url
        // Saves the original label so onError can put it back after the progress text has replaced
        // it.
        val updateText = mTvUpdate.text
        OkGo.get<File>(apkUrl)
            .execute(object : FileCallback() {
                override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    // Cancel and the divider are hidden during every download, even for an
                    // optional update, so the dialog cannot be closed mid-download.
                    mTvCancel.visibility = View.GONE
                    mViewLine.visibility = View.GONE
                    mTvUpdate.text = "正在更新0%.."
                }
                override fun onSuccess(response: Response<File>) {
                    // A finished download goes straight to installation, and the button stays
                    // disabled with its last progress text.
                    installApk(response.body())
                }

                override fun downloadProgress(progress:Progress) {
                    super.downloadProgress(progress)
                    // Computes the fraction of bytes received and passes it to
                    // DataUtils.getPercentValue with 0. For example, 512 of 2048 bytes passes
                    // 0.25.
                    val percentValue= DataUtils.getPercentValue((progress.currentSize.toDouble()/progress.totalSize.toDouble()),0)
                    mTvUpdate.text = "正在更新" + percentValue + "%.."
                }

                override fun onError(response: Response<File>) {
                    super.onError(response)
                    Log.e("CheckUpdateUtils", "e:" + response.exception)
                    mTvUpdate.text = updateText
                    // Brings back the cancel and divider visibility that matches the update type,
                    // reversing onStart.
                    setType(mData.is_recommend == 2)
                    mTvUpdate.isEnabled = true
                }
            })
    }


    private fun installApk(file: File) {

        val intent = Intent(Intent.ACTION_VIEW)
        // 判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0, a file URI cannot be handed to another app. The APK is therefore
            // exposed as a FileProvider content URI under the app's authority, and the installer
            // is granted read access to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    context,
                    "com.galrovex.woairead.fileProvider",
                    file
                ), "application/vnd.android.package-archive"
            )
        } else {
            // Before Android 7.0, the installer reads the file URI directly, and no read grant is
            // added.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through AndPermission, with RuntimeRationale shown when
     * needed. If granted, it starts downloadApk. If denied, it re-enables the update button and,
     * when the denial is permanent, offers the system settings dialog.
     */
    fun requestPermission(){
        AndPermission.with(context)
            .runtime()
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .rationale(RuntimeRationale())
            .onGranted(Action<List<String>> {
                downloadApk()
            })
            .onDenied(Action<List<String>> {
                mTvUpdate.isEnabled = true
                if (AndPermission.hasAlwaysDeniedPermission(context, it)) {
                    //提示用户去设置里打开权限
                    RuntimeRationale.showSettingDialog(context, it)
                }
            })
            .start()
    }
}
