/*
 * Inflates the book search list layout into a popup, adding no listeners, gravity or screen
 * adaptation handling.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.view.View

import com.galrovex.woairead.R

import razerdp.basepopup.BasePopupWindow

/**
 * SimpleBookSearchListPopup
 * 书籍搜索列表弹窗
 */
class SimpleBookSearchListPopup(context: Activity):BasePopupWindow(context){

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_simple_book_search_list)

}
