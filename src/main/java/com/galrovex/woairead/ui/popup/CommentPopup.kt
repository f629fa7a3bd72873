/*
 * Takes comment or reply text in a bottom popup that raises the keyboard on the input and adjusts
 * for it. Before showing, a caller can set id and call setReplayInfo to fill the reply label.
 * Submitting by button or keyboard done rejects empty text with a toast. Otherwise it dismisses
 * the popup and calls listener with the text and the current id. Only the no-argument show clears
 * earlier input. Like the other popups, showing and dismissing toggle AutoSize adaptation and need
 * an Activity context.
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
import android.widget.LinearLayout
import android.widget.TextView
import com.galrovex.woairead.R
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.toast
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

/**
 * 评论
 */
class CommentPopup(context: Context) : BasePopupWindow(context),
    TextView.OnEditorActionListener {

    private lateinit var et: EditText
    private lateinit var tv: TextView
    private lateinit var mLlReplayInfo: LinearLayout

    init {
        popupGravity = Gravity.BOTTOM
        isAdjustInputMethod = true
        et = findViewById(R.id.et_comment)
        tv = findViewById(R.id.tv_replay_name)
        mLlReplayInfo = findViewById(R.id.ll_replay_info)
        et.setOnEditorActionListener(this)
        setAutoShowInputMethod(et, true)
        val btn = findViewById<Button>(R.id.btn_done)
        btn.setOnClickListener {
            if (et.text.isNullOrEmpty()) {
                "请输入内容".toast()
            } else {
                dismiss()
                // id is read at submit time, so changing it while the popup is open affects which
                // value is sent.
                listener?.onComment(et.text.toString(), id)
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_comment)
    }

    var listener: CommentListener? = null
    /**
     * Passed back unchanged with each comment; stays 0 unless the caller assigns it, and is not
     * reset on dismiss.
     */
    var id = 0

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (et.text.isNullOrEmpty()) {
                "请输入内容".toast()
            } else {
                dismiss()
                listener?.onComment(et.text.toString(), id)
            }
            // Consumes the done action in both the rejected and the submitted case; other editor
            // actions are left to default handling.
            return true
        }
        return false
    }

    fun clearInput() {
        et.setText("")
    }

    fun setReplayInfo(str: String) {
        tv.text = str
        // The label text is always replaced, and the reply row's visibility is driven by whether
        // str has non-blank content.
        mLlReplayInfo.setGone(str.isNotBlank())
    }

    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        // Clearing happens only here, so showing through the anchored overload keeps whatever text
        // was typed last.
        clearInput()
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    interface CommentListener {
        fun onComment(content: String, id: Int)
    }
}
