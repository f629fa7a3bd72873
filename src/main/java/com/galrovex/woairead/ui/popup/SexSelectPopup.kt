/*
 * Slides up a bottom sheet holding a non-cycling WheelView of three sex options and reports the
 * choice as a 1-based code through SelectListener. initEvent builds and fills the wheel during
 * construction, before the popup can be shown. Confirm reads the wheel's selectedIndex, calls the
 * listener, then dismisses, while cancel only dismisses. Show and dismiss toggle AutoSize
 * adaptation on the host Activity, so the context must be an Activity.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.animation.Animation

import com.galrovex.woairead.R
import com.galrovex.woairead.ui.view.WheelView
import com.galrovex.woairead.utils.TimeUtils
import com.galrovex.woairead.utils.UiUtils

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * SexSelectPopup
 * 性别选择弹窗
 */
class SexSelectPopup(context: Activity)
    : BasePopupWindow(context), View.OnClickListener ,WheelView.OnItemSelectListener{
    private var popupView: View? = null
    private lateinit var mWv: WheelView
    /**
     * The item order fixes the reported codes, so reordering these entries changes what
     * onSexSelect receives.
     */
    private val mData = ArrayList<String>()

    /**
     * Because this is lateinit, setOnSelectListener must run before confirm is tapped, or reading
     * it throws.
     */
    private lateinit var mListener: SelectListener

    fun interface SelectListener {
        fun onSexSelect(sex:Int)
    }

    init {
        setPopupGravity(Gravity.BOTTOM)
        initEvent()
    }

    private fun initEvent() {
        mWv = findViewById(R.id.wv)
        // Fills mData before setItems below, so the wheel receives all three entries.
        initData()
        mWv.setTextSize(16f)
        mWv.setOffset(2)
        mWv.setCycleDisable(true)
        mWv.dividerConfig.setThick(UiUtils.dip2px(3f).toFloat())
        mWv.setDividerColor(Color.parseColor("#2ACA76"))
        mWv.setTextColor(
            ContextCompat.getColor(context, R.color.font_sub_color),
            ContextCompat.getColor(context, R.color.font_color)
        )
        mWv.setItems(mData)
        mWv.setSelectedIndex(Integer.valueOf(TimeUtils.year) - 1900)

        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
    }

    /**
     * Translates vertically from 1 to 0 over 300 ms. The dismiss animation below runs from 0 to 1,
     * so the sheet enters and leaves by the same path.
     */
    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 300)

    override fun onCreateDismissAnimation(): Animation =
            getTranslateVerticalAnimation(0f, 1f, 300)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> {
                // Adds one to the zero-based index, so the first item sends 1, the second 2 and
                // the third 3.
                mListener.onSexSelect(mWv.selectedIndex+1)
                dismiss()
            }
        }
    }

    private fun initData(){
        mData.add("男")
        mData.add("女")
        mData.add("未知")
    }

    fun setOnSelectListener(listener:SelectListener){
        mListener=listener
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_sex_select)

    override fun showPopupWindow(v: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(v)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    override fun onSelected(index: Int) {
    }
}
