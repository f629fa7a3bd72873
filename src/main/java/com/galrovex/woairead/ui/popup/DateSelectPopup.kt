/*
 * Shows a bottom-anchored popup with three wheels for year, month and day, and passes the selected
 * labels to a SelectListener on confirm. Years 1900–2050, months 01–12 and days are kept as
 * zero-padded string lists, and each wheel index maps straight into its list. A month change
 * rebuilds the day list for that month's length, and a year change re-checks February for leap
 * years. updateMaxDay clamps the day index whenever the list gets shorter. AutoSize adaptation is
 * cancelled while the popup is shown and restored when it is dismissed.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation

import com.galrovex.woairead.R
import com.galrovex.woairead.ui.view.WheelView
import com.galrovex.woairead.utils.TimeUtils
import com.galrovex.woairead.utils.UiUtils

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class DateSelectPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener, WheelView.OnItemSelectListener {

    /**
     * Holds labels "1900" to "2050", 151 entries, so index = year − 1900.
     */
    private var yearData = ArrayList<String>()
    private var monthData = ArrayList<String>()
    private var dayData = ArrayList<String>()
    private lateinit var mWvYear: WheelView
    private lateinit var mWvMonth: WheelView
    private lateinit var mWvDay: WheelView

    private lateinit var mListener: SelectListener
    /**
     * Month wheel callback with a zero-based month; 0, 2, 4, 6, 7, 9 and 11 are January, March,
     * May, July, August, October and December, which get days 01 to 31, and no clamp is needed
     * because 31 is the longest list.
     */
    override fun onSelected(index: Int) {
        when (index) {
            0, 2, 4, 6, 7, 9, 11 -> {
                initDayData(32)
                mWvDay.setItems(dayData)
            }
            1 -> {
                // 2月份单独处理，有28天或29天
                updateFebruary()
            }
            // These are April, June, September and November, each with 30 days.
            3, 5, 8, 10 -> {
                // 4、6、9、11  1-30天
                initDayData(31)
                mWvDay.setItems(dayData)
                //天数变少时，把超出范围的日期重置为最后一天
                updateMaxDay()
            }
        }

    }



    /**

     * *更新2月份天数

     */

    fun updateFebruary() {
        try {
            // The year comes from the year wheel's index, so this needs yearData built and the
            // year wheel already holding items.
            val s = yearData[mWvYear.selectedIndex]

            val year = s.replace("年", "").toInt()
            // Gregorian leap rule: 2024 and 2000 give 29 February days through initDayData(30),
            // while 1900 gives 28 because it divides by 100 but not by 400.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                initDayData(30)
            } else {
                initDayData(29)
            }
            mWvDay.setItems(dayData)
            //天数变少时，把超出范围的日期重置为最后一天
            updateMaxDay()
        } catch (e: Exception) {
            // A label that fails to parse leaves the day list as it was instead of crashing the
            // popup.
            e.printStackTrace()
        }

    }

    /**

     * *更新天数，防止溢出

     */

    fun updateMaxDay() {
        // For example, with day 31 selected (index 30), switching to April leaves 30 entries, so
        // the index drops to 29, which is "30".
        if (mWvDay.getSelectedIndex() >= dayData.size) {
            mWvDay.setSelectedIndex(dayData.size - 1)
        }

    }

    init {
        popupGravity = Gravity.BOTTOM
        initEvent()

    }

    private lateinit var popupView: View

    private fun initEvent() {
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_date_select, null)
        mWvYear = findViewById(R.id.wv_year)
        mWvMonth = findViewById(R.id.wv_month)
        mWvDay = findViewById(R.id.wv_day)

        //初始化时间数据
        initYearData()
        initMonthData(false)
        // Fills "01"–"31" so the day wheel has items before the month-specific fit below.
        initDayData(32)

        mWvYear.setTextSize(16.0f)
        mWvYear.setOffset(2)
        mWvYear.setCycleDisable(true)
        mWvYear.dividerConfig.setThick(UiUtils.dip2px(3f).toFloat())
        mWvYear.setDividerColor(Color.parseColor("#2ACA76"))
        mWvYear.setTextColor(ContextCompat.getColor(context, R.color.font_sub_color), ContextCompat.getColor(context, R.color.font_color))
        mWvYear.setItems(yearData)


        mWvMonth.setTextSize(16.0f)
        mWvMonth.setOffset(2)
        mWvMonth.setCycleDisable(true)
        mWvMonth.dividerConfig.setThick(UiUtils.dip2px(3f).toFloat())
        mWvMonth.setDividerColor(Color.parseColor("#2ACA76"))
        mWvMonth.setTextColor(ContextCompat.getColor(context, R.color.font_sub_color), ContextCompat.getColor(context, R.color.font_color))
        mWvMonth.setItems(monthData)

        mWvDay.setTextSize(16.0f)
        mWvDay.setOffset(2)
        mWvDay.setCycleDisable(true)
        mWvDay.setTextColor(ContextCompat.getColor(context, R.color.font_sub_color), ContextCompat.getColor(context, R.color.font_color))
        mWvDay.setItems(dayData)

        //设置初始年月日

        mWvYear.setSelectedIndex(Integer.valueOf(TimeUtils.getYear()) - 1900)
        // The year listener is attached after the initial year is chosen, and the month wheel is
        // set up afterwards so its February case can read that year.
        setYearSelect()

        // The initial day list is fitted to the current month, as a month change fits it.
        mWvMonth.setSelectedIndex(Integer.valueOf(TimeUtils.getMonth()) - 1)
        mWvMonth.setOnItemSelectListener(this)
        onSelected(mWvMonth.selectedIndex)

        // Set after the day list is fitted, so the day number d becomes index d − 1 inside the
        // current month's range.
        mWvDay.setSelectedIndex(Integer.valueOf(TimeUtils.getDay()) - 1)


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

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel ->
                dismiss()
            R.id.tv_confirm -> {
                // Sends the visible labels rather than numbers, for example "2024", "02", "29";
                // the listener must have been set beforehand.
                val s = yearData[mWvYear.selectedIndex]
                val months = monthData[mWvMonth.selectedIndex]

                val days = dayData[mWvDay.selectedIndex]

                mListener.onDateSelect(s, months, days)
                dismiss()
            }
        }

    }

    private fun initYearData() {
        // Inclusive range, giving 151 years.
        for (i in 1900..2050) {

            yearData.add("" + unitFormat(i))


        }
    }

    private fun initMonthData(isCurrentYear: Boolean) {

        monthData.clear()
        for (i in 1..12) {

            monthData.add("" + unitFormat(i))
        }
    }


    /**

     * 生成从 1 到 dayThirtyOne - 1 的日期数据

     * @param dayThirtyOne 天数上限（不含）

     */

    private fun initDayData(dayThirtyOne: Int) {

        if (dayData == null) {

            dayData = ArrayList()
        }

        dayData.clear()
        // The bound is exclusive of the argument: initDayData(32) yields "01".."31", and
        // initDayData(29) yields "01".."28".
        for (i in 1..dayThirtyOne - 1) {


            dayData.add(unitFormat(i))


        }

    }


    fun setOnSelectListener(listener: SelectListener) {
        mListener = listener
    }

    /**

     * *设置年月,数据变化

     */

    private fun setYearSelect() {

        // Replaces the popup as the year wheel's listener with one that re-checks February,
        // reloads the months and clamps the day.
        mWvYear.setOnItemSelectListener(object : WheelView.OnItemSelectListener {

            override fun onSelected(i: Int) {

                // Only February depends on the year, so the other months keep their day list.
                if (mWvMonth.getSelectedIndex() === 1) {

                    updateFebruary()

                }
                initMonthData(i === yearData.size - 1)

                mWvMonth.setItems(monthData)

                // Keeps the day index inside whatever day list is current after the February
                // update.
                updateMaxDay()

            }

        })

    }

    /**
     * 日期选择
     */
    interface SelectListener {
        fun onDateSelect(year: String, month: String, day: String)
    }

    /*
    * 返回当前的视图
    * */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_date_select)
    }


    /**
     * Zero-pads single digits only: 5 → "05", 12 → "12", and 2024 stays "2024".
     */
    private fun unitFormat(i: Int): String {
        var retStr: String? = null
        if (i >= 0 && i <= 9) {
            retStr = "0" + Integer.toString(i)
        } else {
            retStr = "" + i
        }
        return retStr
    }

    override fun showPopupWindow(anchorView: View?) {
        // Cancels AutoSize density scaling before showing, matching the restore done in onDismiss.
        AutoSize.cancelAdapt(context as Activity)

        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Applies the 375-wide density adaptation again once the popup closes.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

}
