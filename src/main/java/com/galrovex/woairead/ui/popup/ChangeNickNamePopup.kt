/*
 * Asks for a new nickname in a popup at the bottom of the screen that opens the keyboard and stays
 * above it while typing. A tap on the done button and the keyboard's done action share one rule:
 * an empty field raises a toast and keeps the popup up. Any other text closes the popup and is
 * handed to listener as typed. The host must be an Activity, because show and dismiss switch
 * AutoSize adaptation off and back on.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galrovex.woairead.R
import com.galrovex.woairead.extension.toast
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

class ChangeNickNamePopup(context: Context) : BasePopupWindow(context),
    TextView.OnEditorActionListener {

    private lateinit var et: EditText
    private lateinit var btn: Button

    init {
        popupGravity = Gravity.BOTTOM
        isAdjustInputMethod = true
        et = findViewById(R.id.et_content)
        et.setOnEditorActionListener(this)
        setAutoShowInputMethod(et, true)
        btn = findViewById(R.id.btn_done)
        btn.setOnClickListener {
            // Leading or trailing spaces are not trimmed, and text made only of spaces is
            // accepted; onEditorAction repeats this check and must match it.
            if (et.text.isNullOrEmpty()) {
                "请输入昵称".toast()
            } else {
                dismiss()
                listener?.onNickName(et.text.toString())
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_nick_name)
    }

    /**
     * If no listener is set, a valid entry still closes the popup but the text is dropped.
     */
    var listener: ChangeNickNameListener? = null

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (et.text.isNullOrEmpty()) {
                "请输入昵称".toast()
            } else {
                dismiss()
                listener?.onNickName(et.text.toString())
            }
            // The done action is consumed whether or not the text was accepted, so the keyboard
            // does nothing further with it.
            return true
        }
        return false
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

    interface ChangeNickNameListener {
        fun onNickName(nickName: String)
    }
}
