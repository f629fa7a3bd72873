/*
 * Shows a centered confirm dialog whose title and body come from setContent. Cancel and done both
 * dismiss it, and only done then runs listener. Each show overload first cancels AutoSize
 * adaptation for the host Activity, and onDismiss reapplies width-based conversion. The context
 * must therefore be an Activity, or the casts throw.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.galrovex.woairead.R

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * PublishDoingHintPopup
 * 发布提示弹窗
 */
class PublishDoingHintPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    /**
     * Runs after dismiss, and only for done. The empty default means done simply closes the popup
     * when nothing is assigned.
     */
    var listener: () -> Unit = {}

    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_done).setOnClickListener(this)
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_publish_doing_hint)


    override fun onClick(v: View) {
        dismiss()
        if (v.id == R.id.tv_done) {
            listener()
        }
    }

    fun setContent(title: String, content: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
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
