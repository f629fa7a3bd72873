/*
 * Shows a small overflow menu anchored to a view, with read-message and clear-message entries. A
 * tap on either entry goes to the PopupMenuClickListener and then closes the popup. AutoSize
 * density adaptation is switched off for the Activity before showing and switched back on in
 * onDismiss, and the menu scales and fades in and out around its top-right corner.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator

import com.galrovex.woairead.R
import com.galrovex.woairead.ui.view.WheelView

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * OverflowMenu
 */
class MessageMenuPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener,
    WheelView.OnItemSelectListener {
    /**
     * Must be set through setOnPopupMenuClickListener before any entry can be tapped, because
     * onClick reads it unconditionally and reading an unassigned lateinit throws.
     */
    private lateinit var mListener: PopupMenuClickListener
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_message_menu)
    }

    private fun initEvent() {
        setBackground(0)
        findViewById<View>(R.id.tv_read_msg).setOnClickListener(this)
        findViewById<View>(R.id.tv_clear_msg).setOnClickListener(this)
    }

    override fun showPopupWindow(v: View) {
        // Shifts the popup left by its width minus nine tenths of the anchor width and up by a
        // third of the anchor height: a 300px popup over a 100px by 60px anchor gives offsetX
        // -(300 - 90) = -210 and offsetY -20.
        offsetX = -(width - v.width * 9 / 10)
        offsetY = -(v.height / 3)
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(v)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Restores AutoSize's width-based adaptation with a width of 375, undoing the cancelAdapt
        // made when the popup was shown.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    override fun onSelected(index: Int) {}
    override fun onCreateShowAnimation(): Animation? {
        val set = AnimationSet(true)
        // Pivot (1, 0) relative to the popup itself is its top-right corner, so the menu grows out
        // of that corner; the dismiss animation shrinks back into it.
        val scaleAnimation =
            getScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        set.setInterpolator(DecelerateInterpolator())
        set.addAnimation(scaleAnimation)
        set.addAnimation(defaultAlphaAnimation)
        return set
    }

    override fun onCreateDismissAnimation(): Animation? {
        val set = AnimationSet(true)
        val scaleAnimation =
            getScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        set.setInterpolator(DecelerateInterpolator())
        set.addAnimation(scaleAnimation)
        set.addAnimation(getDefaultAlphaAnimation(false))
        return set
    }

    override fun onClick(v: View) {
        mListener.onPopupMenuClick(v)
        dismiss()
    }

    fun setOnPopupMenuClickListener(listener: PopupMenuClickListener) {
        mListener = listener
    }

    interface PopupMenuClickListener {
        fun onPopupMenuClick(v: View)
    }

    init {
        initEvent()
    }
}
