/*
 * A bottom-anchored popup with three linked wheels that pick a province, a city and an area from a
 * nested AdminProvinceBean tree, where each level's options are the previous choice's children.
 * setData must be called after construction and before the wheels are scrolled or confirmed,
 * because every listener indexes mData. Scrolling a province reloads the city wheel and, when
 * areas are shown, the area wheel; scrolling a city reloads only the areas. Confirm reads the
 * three wheel indices and passes the chosen beans to the listener. While the popup is shown,
 * AutoSize density adaptation is switched off.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.AdminProvinceBean
import com.galrovex.woairead.ui.view.WheelView
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

// 地区选择popup
class AdminProvinceSelectPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener {

    private var mListener: SelectListener? = null

    private lateinit var mWvPro: WheelView
    private lateinit var mWvCity: WheelView
    private lateinit var mWvArea: WheelView

    /**
     * Province index from the last province scroll, used by the city listener to find its city
     * list; it starts at 0, matching the wheels that setData fills from the first province.
     */
    private var selectPor = 0



    /**
     * A lateinit field, so reading it before setData throws.
     */
    lateinit var mData: List<AdminProvinceBean>

    private var isShowArea = true

    init {
        popupGravity = Gravity.BOTTOM
        initEvent()
    }

    private fun initEvent() {

        mWvPro = findViewById(R.id.wv_pro)
        mWvCity = findViewById(R.id.wv_city)
        mWvArea = findViewById(R.id.wv_area)


        mWvPro.setTextSize(14f);
        mWvPro.setOffset(3);
        mWvPro.setCycleDisable(true);
        mWvPro.setTextColor(ContextCompat.getColor(context, R.color.font_gray), ContextCompat.getColor(context, R.color.font_color));
        mWvPro.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(i: Int) {
                selectPor = i
                // Both lower wheels reset to their first entry, so picking province 2 shows
                // mData[2].children and mData[2].children[0].children; the second list needs at
                // least one city.
                mWvCity.items = mData[i].children
                mWvCity.selectedIndex = 0

                if (isShowArea) {
                    mWvArea.items = mData[i].children[0].children
                    mWvArea.selectedIndex = 0
                }


            }
        })

        mWvCity.setTextSize(14f);
        mWvCity.setOffset(3);
        mWvCity.setCycleDisable(true);
        mWvCity.setTextColor(ContextCompat.getColor(context, R.color.font_gray), ContextCompat.getColor(context, R.color.font_color));
        mWvCity.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(i: Int) {

                if (isShowArea) {
                    mWvArea.items = mData[selectPor].children[i].children
                    mWvArea.selectedIndex = 0
                }


            }
        })

        mWvArea.setTextSize(14f);
        mWvArea.setOffset(3);
        mWvArea.setCycleDisable(true);
        mWvArea.setTextColor(ContextCompat.getColor(context, R.color.font_gray), ContextCompat.getColor(context, R.color.font_color));

        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)

    }

    /**
     * Both buttons dismiss first, so cancel only closes the popup.
     */
    override fun onClick(v: View) {
        dismiss()
        when (v.id) {

            R.id.tv_confirm -> {
                if (null != mListener) {

                    //省份列表
                    val proList = mData
                    // The current wheel indices are used here rather than selectPor.
                    val cityList = mData[mWvPro.selectedIndex].children
                    val areaList = mData[mWvPro.selectedIndex].children[mWvCity.selectedIndex].children

                    mListener?.onAddressSelect(proList[mWvPro.selectedIndex], cityList[mWvCity.selectedIndex], areaList[mWvArea.selectedIndex])
                }

            }
        }
    }

    /**
     * The data needs at least one province, and the first province needs at least one city when
     * areas are shown.
     */
    fun setData(data: List<AdminProvinceBean>) {
        this.mData = data

        mWvPro.items = mData
        mWvCity.items = mData[0].children

        if (isShowArea)
            mWvArea.items = mData[0].children[0].children
    }

    fun setOnSelectListener(listener: SelectListener) {
        this.mListener = listener
    }

    /**
     * This is safe to call before setData, because the wheels are bound during construction.
     */
    fun setShowArea(showArea: Boolean) {
        this.isShowArea = showArea

        mWvArea.visibility = if (showArea) View.VISIBLE else View.GONE
    }


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_address_select)
    }

    interface SelectListener {
        fun onAddressSelect(pro: AdminProvinceBean, city: AdminProvinceBean, area: AdminProvinceBean)
    }


    override fun showPopupWindow(anchorView: View?) {
        // This pauses AutoSize adaptation for the host activity; onDismiss restores width-based
        // density against a 375 design width.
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
