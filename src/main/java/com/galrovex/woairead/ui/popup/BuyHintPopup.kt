/*
 * A centered hint popup that the user cannot close by touching outside it or by pressing back, so
 * it can only be closed from code. setContent changes its text unless the new text is blank. Like
 * the purchase popup, it suspends AutoSize while showing and restores the 375-wide density when
 * dismissed.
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

class BuyHintPopup(context: Context) : BasePopupWindow(context) {

    private lateinit var mTvContent: TextView

    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
        setAllowDismissWhenTouchOutside(false)
        setBackPressEnable(false)
    }

    private fun initEvent() {
        mTvContent = findViewById(R.id.tv)

    }

    override fun onCreateContentView(): View =
            createPopupById(R.layout.popup_buy_hint)

    fun setContent(string: String) {
        // Blank input keeps the text that is already shown.
        if (!string.isBlank()) {
            mTvContent.text = string
        }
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
