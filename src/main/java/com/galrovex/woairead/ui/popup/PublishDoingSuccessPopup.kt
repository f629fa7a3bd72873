/*
 * Shows a centered success dialog with a single done button. Clicking it dismisses the popup and
 * then hands doingId to listener. Showing cancels AutoSize adaptation on the host Activity and
 * dismissing restores width-based conversion, so the context must be an Activity or the casts
 * throw.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button

import com.galrovex.woairead.R

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * PublishDoingSuccessPopup
 * 连载发布成功
 */
class PublishDoingSuccessPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {
    /**
     * Assign this before done is tapped, otherwise listener receives the default 0.
     */
    var doingId: Int = 0
    var listener:(Int)->Unit={}
    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
    }

    private fun initEvent() {
        findViewById<Button>(R.id.btn_done).setOnClickListener(this)
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_publish_doing_success)


    override fun onClick(v: View) {
        dismiss()
        if(v.id==R.id.btn_done) listener.invoke(doingId)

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
    }
}
