/*
 * Shows a centred popup with a done button and a close icon, fading in and out. The user can close
 * it only by tapping one of the two. Either tap dismisses the popup and then passes the tapped
 * view to listener. Showing turns off AutoSize density adaptation for the host and dismissing
 * turns it back on, so the context must be an Activity or the cast fails.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import com.galrovex.woairead.R
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

/**
 * 购买成功提示
 */
class BuySuccessHintPopup(context: Context) : BasePopupWindow(context),
    View.OnClickListener {

    private lateinit var mBtnDone: Button
    private lateinit var mIvClose: ImageView

    /**
     * Receives the tapped view, so a caller can compare its id with btn_done or iv_close to tell
     * the two apart.
     */
    var listener: ((v: View) -> Unit)? = null

    init {
        popupGravity = Gravity.CENTER
        initEvent()
        // With outside touches and back press both disabled, the two views wired in initEvent are
        // the only way to close the popup.
        isAllowDismissWhenTouchOutside = false
        isBackPressEnable = false
    }

    private fun initEvent() {
        mBtnDone = findViewById(R.id.btn_done)
        mIvClose = findViewById(R.id.iv_close)
        mBtnDone.setOnClickListener(this)
        mIvClose.setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_buy_success_hint)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultAlphaAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultAlphaAnimation(false)
    }

    override fun onClick(v: View) {
        // The popup is dismissed before the listener runs, so the callback always fires after
        // closing has started.
        dismiss()
        listener?.invoke(v)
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
        // Restores width-based adaptation with a 375 design width, undoing the cancelAdapt done by
        // either show method.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }
}
