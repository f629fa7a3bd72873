/*
 * Shows a share and report menu beside an anchor view, growing out of its own top-right corner
 * while fading in and shrinking back into it on dismiss. A tap on either entry hands the clicked
 * view to the registered PopupMenuClickListener and then closes the menu. AndroidAutoSize
 * adaptation is off while the menu shows and is reset to a 375 width on dismiss, so the context is
 * cast to Activity.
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

class DoingDetailMenuPopup(context: Activity) : BasePopupWindow(context),
    View.OnClickListener, WheelView.OnItemSelectListener {

    interface PopupMenuClickListener {
        fun onPopupMenuClick(v: View)
    }

    init {
        initEvent()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_doing_detail_menu)
    }

    private fun initEvent() {
        setBackground(0)
        findViewById<View>(R.id.tv_share).setOnClickListener(this)
        findViewById<View>(R.id.tv_report).setOnClickListener(this)
    }

    override fun onCreateShowAnimation(): Animation {
        val set = AnimationSet(true)
        set.interpolator = DecelerateInterpolator()
        // Pivot is 100% of the popup's own width and 0 of its height, the top-right corner; the
        // dismiss animation reuses it.
        set.addAnimation(getScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f))
        set.addAnimation(getDefaultAlphaAnimation())
        return set
    }

    override fun onCreateDismissAnimation(): Animation {
        val set = AnimationSet(true)
        set.interpolator = DecelerateInterpolator()
        set.addAnimation(getScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f))
        set.addAnimation(getDefaultAlphaAnimation(false))
        return set
    }

    override fun showPopupWindow(v: View) {
        // Moves left by the popup width minus 90% of the anchor width and up by a third of the
        // anchor height, with integer division: a 300 wide popup on a 100 wide, 60 high anchor
        // gives offsets of -210 and -20.
        offsetX = -(width - v.width * 9 / 10)
        offsetY = -v.height / 3
        AutoSize.cancelAdapt(context as Activity)// 加这句，适配三方框架 android auto size
        super.showPopupWindow(v)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)// 加这句，适配三方框架 android auto size
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375F)// 加这句，适配三方框架 android auto size
        super.onDismiss()
    }

    override fun onSelected(index: Int) {
    }

    /**
     * The listener runs before dismiss; setOnPopupMenuClickListener must have been called first,
     * since mListener is lateinit.
     */
    override fun onClick(v: View) {
        mListener.onPopupMenuClick(v)
        dismiss()
    }

    private lateinit var mListener: PopupMenuClickListener


    fun setOnPopupMenuClickListener(listener: PopupMenuClickListener) {
        mListener = listener
    }
}
