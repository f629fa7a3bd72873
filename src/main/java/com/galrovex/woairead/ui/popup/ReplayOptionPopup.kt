/*
 * Shows a reply option bubble above an anchor view. Tapping either the reply text or the
 * background view forwards the tapped view to the listener and then dismisses.
 * setOnReplayOptionClickListener must be called before any click, because mListener is lateinit
 * and reading it unset throws.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.view.View

import com.galrovex.woairead.R

import razerdp.basepopup.BasePopupWindow

/**
 * ReplayOptionPopup
 * 回复选项 弹窗
 */
class ReplayOptionPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener {
    private lateinit var mListener: ReplayOptionClickListener

    init {
        initEvent()
    }

    private fun initEvent() {
        findViewById<View>(R.id.tv_replay).setOnClickListener(this)
        findViewById<View>(R.id.iv_background).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_replay -> {
                mListener.onReplayOptionClick(v)
                dismiss()
            }
            R.id.iv_background -> {
                mListener.onReplayOptionClick(v)
                dismiss()
            }

        }
    }

    fun setOnReplayOptionClickListener(listener: ReplayOptionClickListener) {
        mListener = listener
    }


    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_replay_option)

    // 显示在锚点视图上方并水平居中
    override fun showPopupWindow(v: View) {
        // Example: an anchor 200 wide and 60 high with a popup 100 by 40 gives offsetX 100 - 50 =
        // 50 and offsetY -40 - 60 = -100.
        offsetX = v.width / 2 - width / 2
        offsetY = -height - v.height
        super.showPopupWindow(v)
    }

    interface ReplayOptionClickListener {
        fun onReplayOptionClick(v: View)
    }
}
