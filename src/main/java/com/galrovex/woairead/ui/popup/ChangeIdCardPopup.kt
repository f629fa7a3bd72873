/*
 * Collects an ID card number in a bottom-anchored popup that shifts above the soft keyboard and
 * opens it on the input field. The done button and the keyboard's done action run the same check.
 * Empty input shows a toast and leaves the popup open; otherwise the popup dismisses and the raw
 * text goes to listener. Showing cancels AutoSize adaptation and dismissing restores it at a 375
 * width, which requires an Activity context.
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

/**
 * 修改身份证号
 */
class ChangeIdCardPopup(context: Context) : BasePopupWindow(context),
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
            // Only empty text is rejected, so whitespace or a malformed number passes through
            // unchanged. Keep this branch in step with the one in onEditorAction.
            if (et.text.isNullOrEmpty()) {
                "请输入身份证号码".toast()
            } else {
                dismiss()
                listener?.onChangeIdCard(et.text.toString())
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_id_card)
    }

    var listener: ChangeIdCardListener? = null

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (et.text.isNullOrEmpty()) {
                "请输入身份证号码".toast()
            } else {
                dismiss()
                listener?.onChangeIdCard(et.text.toString())
            }
            // Returns true to consume the done action even when the input is rejected, so no
            // default handling follows. Other actions return false.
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

    interface ChangeIdCardListener {
        fun onChangeIdCard(idCard: String)
    }
}
