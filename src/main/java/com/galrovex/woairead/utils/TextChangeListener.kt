/*
 * Adapts TextWatcher to one callback that gets the watched view and the new text.
 */
package com.galrovex.woairead.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * 输入监听：文字改变后回调 inputView 和当前文字
 */
class TextChangeListener(private val inputView: View, private val textChange: TextChange) : TextWatcher {

    interface TextChange {
        fun onTextChange(view: View, s: String)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Only the after-change event reports, once per edit and with the whole text; setText counts
     * as an edit too.
     */
    override fun afterTextChanged(s: Editable?) {
        textChange.onTextChange(inputView, s.toString())
    }
}
