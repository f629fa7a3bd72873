/*
 * Shows a centered popup with a money text; its close icon dismisses it and passes position to
 * listener. Every show turns off AndroidAutoSize density adaptation and dismiss restores it
 * against a 375 width, so the constructor's Context must be an Activity.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galrovex.woairead.R

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class DoingBonusPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    private lateinit var mTvMoney: TextView

    init {
        popupGravity = Gravity.CENTER
        initEvent()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_doing_bonus)
    }


    /**
     * Runs from init, so mTvMoney is bound before setContent can be called.
     */
    private fun initEvent() {
        mTvMoney = findViewById(R.id.tv_money)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }


    fun setContent(str: String) {
        mTvMoney.text = str
    }


    /**
     * Any click dismisses first; only the close icon then calls listener, which does nothing until
     * a caller replaces it.
     */
    override fun onClick(v: View) {
        dismiss()
        when (v.id) {
            R.id.iv_close -> {
                listener(position)
            }
        }
    }


    var position = 0
    var listener: ((position: Int) -> Unit) = {}

    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)// 加这句，适配三方框架 android auto size
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)// 加这句，适配三方框架 android auto size
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375F)// 加这句，适配三方框架 android auto size
        super.onDismiss()
    }
}
