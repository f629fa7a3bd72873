/*
 * Centred confirmation dialog that shows a message with cancel and done buttons; either button
 * dismisses it, and only done calls listener with the position stored by setContent. While it is
 * shown, AutoSize adaptation is cancelled, and it is restored with a 375 width base on dismiss, so
 * the context must be an Activity.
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

class HintPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {
    private lateinit var mTvContent: TextView

    var position = 0
    /**
     * Defaults to a no-op, so tapping done works even when no listener was set.
     */
    var listener: ((position: Int) -> Unit) = {}

    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
    }

    private fun initEvent() {
        mTvContent = findViewById(R.id.tv_content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_done).setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_hint)
    }

    /**
     * position defaults to 0, so a call without it replaces any position stored earlier.
     */
    fun setContent(content: String, position: Int = 0) {
        this.position = position
        mTvContent.text = content
    }

    override fun onClick(v: View) {
        // Dismisses first for both buttons; cancel calls nothing else.
        dismiss()
        when (v.id) {
            R.id.tv_done -> listener.invoke(position)
        }
    }
    /**
     * 取消适配
     */
    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }
    /**
     * 取消适配
     */
    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }
    /**
     * 恢复适配
     */
    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }
}
