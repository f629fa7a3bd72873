/*
 * Shows a centered sign-in success dialog that fades in and out, with its body text set by
 * setContent. The done button and the close icon both dismiss the popup and then pass the clicked
 * view to listener, so a caller tells them apart by view id. Showing cancels AutoSize adaptation
 * for the host Activity and dismissing reapplies width-based conversion, so the context must be an
 * Activity.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.galrovex.woairead.R

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * SingInSuccessPopup
 * 连载详情页面 签到成功弹窗
 */
class SingInSuccessPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {
    private lateinit var mBtnDone: Button
    private lateinit var mIvClose: ImageView

    /**
     * Nullable: when unset, both buttons just dismiss. When set, it is invoked after dismiss for
     * either button.
     */
    var listener:((View)->Unit)?=null

    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
    }

    private fun initEvent() {
        mBtnDone = findViewById(R.id.btn_done)
        mIvClose=findViewById(R.id.iv_close)

        mBtnDone.setOnClickListener(this)
        mIvClose.setOnClickListener(this)
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_doing_detail_sing_in_success)

    override fun onCreateShowAnimation(): Animation = getDefaultAlphaAnimation(true)

    override fun onCreateDismissAnimation(): Animation = getDefaultAlphaAnimation(false)

    override fun onClick(v: View) {
        dismiss()
        listener?.invoke(v)
    }

    fun setContent(str:String){
        findViewById<TextView>(R.id.tv_content).text = str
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
