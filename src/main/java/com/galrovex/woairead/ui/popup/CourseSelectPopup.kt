/*
 * Shows a bottom-anchored popup with one wheel of SchoolCityBean.Data items and hands the chosen
 * item to a SelectListener when the confirm view is tapped. The wheel is styled in init and gets
 * its items from setData. On confirm, onClick uses the wheel's selected index to read from that
 * same list. While the popup is visible, AutoSize density adaptation is cancelled, and it is
 * applied again on dismissal.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.animation.Animation

import com.galrovex.woairead.R
import com.galrovex.woairead.entity.SchoolCityBean
import com.galrovex.woairead.ui.view.WheelView
import com.galrovex.woairead.utils.TimeUtils
import com.galrovex.woairead.utils.UiUtils

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * 课程分类选择
 */
class CourseSelectPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener, WheelView.OnItemSelectListener {

    /**
     * Set through setOnSelectListener; it must be assigned before confirm is tapped, because
     * reading an unassigned lateinit property throws.
     */
    private lateinit var mListener: CourseSelectPopup.SelectListener
    private lateinit var mWv: WheelView
    /**
     * Starts empty; setData swaps in the caller's list, which onClick indexes by the wheel's
     * selection.
     */
    private var mData = ArrayList<SchoolCityBean.Data>()

    init {
        popupGravity = Gravity.BOTTOM
        initEvent()

    }

    /**
     * Runs from init, so the views found here come from the layout returned by
     * onCreateContentView.
     */
    private fun initEvent() {
        mWv = findViewById(R.id.wv)
        mWv.setTextSize(16.0f)
        mWv.setOffset(2)
        mWv.setCycleDisable(true)
        mWv.dividerConfig.setThick(UiUtils.dip2px(3f).toFloat())
        mWv.setDividerColor(Color.parseColor("#2ACA76"))
        mWv.setTextColor(ContextCompat.getColor(context, R.color.font_sub_color), ContextCompat.getColor(context, R.color.font_color))

        //设置初始选中项

        mWv.selectedIndex = Integer.valueOf(TimeUtils.getYear()) - 1900

        //设置监听
        var mTvCancel = findViewById<View>(R.id.tv_cancel)
        var mtvConfirm = findViewById<View>(R.id.tv_confirm)
        mTvCancel.setOnClickListener(this)
        mtvConfirm.setOnClickListener(this)

    }

    /**
     * 显示动画
     *
     * @return 显示动画
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    /**
     * 退出动画
     *
     * @return 退出动画
     */
    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    /**
     * Scrolling triggers nothing here; the selection is read only when confirm is tapped.
     */
    override fun onSelected(index: Int) {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel ->
                dismiss()
            R.id.tv_confirm -> {
                // Reads the item at the wheel's current index, so the list given to setData must
                // be the one shown on the wheel.
                mListener.onCourseSelect(mData[mWv.selectedIndex])
                dismiss()
            }
        }

    }

    fun setData(data: ArrayList<SchoolCityBean.Data>) {
        mData = data
        // The wheel rows and mData are one list, so row n on screen is always mData[n].
        mWv.setItems(mData)
    }


    fun setOnSelectListener(listener: CourseSelectPopup.SelectListener) {
        mListener = listener
    }

    /*
    * 返回当前的视图
    * */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_course_select)
    }

    override fun showPopupWindow(anchorView: View?) {
        // Turns off AutoSize density scaling before the base class shows the window, so the popup
        // lays out with the system density.
        AutoSize.cancelAdapt(context as Activity)

        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Before the base dismissal runs, restores width-based adaptation against a 375-wide
        // design, undoing the cancel made when the popup was shown.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    interface SelectListener {
        fun onCourseSelect(data: SchoolCityBean.Data)
    }
}
