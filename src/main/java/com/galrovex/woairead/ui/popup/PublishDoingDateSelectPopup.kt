/*
 * Shows a bottom-anchored popup with five wheels for year, month, day, hour and minute, preset to
 * the current time from TimeUtils, and passes the chosen values as zero-padded strings to a
 * SelectListener on confirm. Each wheel reads from its own string list. Choosing a month or a year
 * rebuilds the day list to that month's length and keeps the day selection inside it. The lists
 * must be filled before the wheels' selections are set, and the listener must be registered before
 * confirm is tapped. While the popup is shown, AutoSize adaptation is cancelled for the host
 * activity and re-applied on dismiss.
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

/**
 * The month wheel uses this class's onSelected directly, while the year wheel gets its own
 * anonymous listener in setYearSelect.
 */
class PublishDoingDateSelectPopup(context: Activity) : BasePopupWindow(context), View.OnClickListener, WheelView.OnItemSelectListener {

    /**
     * A wheel's selectedIndex indexes straight into its list, so each list must match the items
     * last set on its wheel; dayData is rebuilt and re-set whenever the month or year changes.
     */
    private var yearData =  ArrayList<String>()
    private var monthData = ArrayList<String>()
    private var dayData = ArrayList<String>()
    private var hourData = ArrayList<String>()
    private var minuteData = ArrayList<String>()

    private lateinit var popupView: View

    /**
     * Lateinit, so setOnSelectListener must be called before confirm is tapped, or onClick throws
     * when it reads mListener.
     */
    private lateinit var mListener: SelectListener
    private lateinit var mWvYear:WheelView
    private lateinit var mWvMonth:WheelView
    private lateinit var mWvDay:WheelView
    private lateinit var mWvHour:WheelView
    private lateinit var mWvMinute:WheelView

    init {
        popupGravity = Gravity.BOTTOM
        initEvent()
    }

    private fun initEvent(){
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_publish_doing_date_select,null)
        mWvYear = findViewById(R.id.wv_year) as WheelView
        mWvMonth = findViewById(R.id.wv_month) as WheelView
        mWvDay = findViewById(R.id.wv_day) as WheelView
        mWvHour = findViewById(R.id.wv_hour) as WheelView
        mWvMinute = findViewById(R.id.wv_minute) as WheelView
        // All lists are filled before any setItems call; initDayData(32) gives a provisional
        // 31-day list that onSelected replaces once the month is known.
        initYearData()
        initMonthData(false)
        initDayData(32)
        initHourData()
        initMinuteData()

        mWvYear.apply {
            setTextSize(16f)
            setOffset(2)
            setCycleDisable(true)
            dividerConfig.apply {
                setThick(UiUtils.dip2px(3f).toFloat())
            }
            setDividerColor(Color.parseColor("#2ACA76"))
            setTextColor(ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_sub_color),ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_color))
            setItems(yearData)
            // Years start at 1900, so the current year 2024 maps to index 124.
            selectedIndex = Integer.valueOf(TimeUtils.year) - 1900
        }
        setYearSelect()

        mWvMonth.apply {
            setTextSize(16f)
            setOffset(2)
            setCycleDisable(true)
            dividerConfig.apply {
                setThick(UiUtils.dip2px(3f).toFloat())
            }
            setDividerColor(Color.parseColor("#2ACA76"))
            setTextColor(ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_sub_color),ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_color))
            setItems(monthData)
            // Month and day lists start at 1, so the value minus 1 is the index.
            selectedIndex = Integer.valueOf(TimeUtils.month) - 1
            setOnItemSelectListener(this@PublishDoingDateSelectPopup)
        }
        // Runs the month logic once by hand so dayData fits the preset month before the day wheel
        // gets its items below; mWvDay is already found and mWvYear already selected, which
        // updateFebruary needs.
        onSelected(mWvMonth.selectedIndex)

        mWvDay.apply {
            setTextSize(16f)
            setOffset(2)
            setCycleDisable(true)
            setTextColor(ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_sub_color),ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_color))
            setItems(dayData)
            // Set after onSelected above, so the index points into a day list that already has the
            // current month's length.
            selectedIndex = Integer.valueOf(TimeUtils.day) - 1
        }

        mWvHour.apply {
            setTextSize(16f)
            setOffset(2)
            setCycleDisable(true)
            setTextColor(ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_sub_color),ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_color))
            setItems(hourData)
            // Hours run 0..23 and minutes 0..59, so the current value is the index into these
            // lists.
            selectedIndex = Integer.valueOf(TimeUtils.hour)
        }

        mWvMinute.apply {
            setTextSize(16f)
            setOffset(2)
            setCycleDisable(true)
            setTextColor(ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_sub_color),ContextCompat.getColor(this@PublishDoingDateSelectPopup.context,R.color.font_color))
            setItems(minuteData)
            selectedIndex = Integer.valueOf(TimeUtils.minute)
        }

        // Both buttons route through onClick, which tells them apart by view id.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
    }

    /**
     * The content slides in vertically over 300 ms, and the dismiss animation reverses it.
     */
    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 300)

    override fun onCreateDismissAnimation(): Animation= getTranslateVerticalAnimation(0f, 1f, 300)

    /**
     * The index is the 0-based month. Months with 31 days get initDayData(32), which gives
     * "01".."31". February is handled by updateFebruary. Indices 3, 5, 8 and 10 get 30 days and
     * then clamp the day, so a selected 31 (index 30) becomes 30 (index 29).
     */
    override fun onSelected(index: Int) {
        when(index){
            0,2,4,6,7,9,11 -> {
                initDayData(32)
                mWvDay.setItems(dayData)
            }
            1 -> updateFebruary()
            3,5,8,10 -> {
                initDayData(31)
                mWvDay.setItems(dayData)
                updateMaxDay()
            }
            else -> {}
        }
    }

    /**
     * Takes the selected year label, strips one character, parses it and tests divisibility by 4:
     * 2024 gives initDayData(30), which is 29 days, and 2023 gives 28 days. If parsing throws, the
     * stack trace is printed and the day list is left unchanged.
     */
    fun updateFebruary(){
        try {
            if (yearData[mWvYear.selectedIndex].replace("\u5e74", "").toInt() % 4 == 0) {
                initDayData(30)
            } else {
                initDayData(29)
            }
            mWvDay.setItems(dayData)
            updateMaxDay()
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Keeps the day index inside a shorter list, for example index 29 with a 28-entry February
     * list becomes 27.
     */
    fun updateMaxDay(){
        if(mWvDay.selectedIndex>=dayData.size){
            mWvDay.selectedIndex = dayData.size-1
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            // Each value is read from the list at its wheel's selected index, so the listener
            // receives strings such as "2024", "03", "09", "07", "05".
            R.id.tv_confirm -> {
                val year = yearData[mWvYear.selectedIndex]
                val month = monthData[mWvMonth.selectedIndex]
                val day = dayData[mWvDay.selectedIndex]
                val hour = hourData[mWvHour.selectedIndex]
                val minute = minuteData[mWvMinute.selectedIndex]
                mListener.onDateSelect(year,month,day,hour,minute)
                dismiss()
            }
            else -> {}
        }
    }

    /**
     * Appends without clearing, which works because initEvent is the only caller: 151 entries,
     * 1900 through 2050.
     */
    private fun initYearData() {
        for (i in 1900..2050) {
             yearData.add("" + unitFormat(i))
        }
    }

    /**
     * Clears first because the year listener calls this on every year change; the result is always
     * "01".."12".
     */
    private fun initMonthData(isCurrentYear:Boolean) {
        monthData.clear()
        for (i in 1 ..12) {
            monthData.add("" + unitFormat(i))
        }
    }

    /**
     * max is exclusive: the list holds days 1 until max, so max is the month length plus one.
     */
    private fun initDayData(max:Int) {
        if(dayData == null) dayData =  ArrayList()
        dayData.clear()
        for (i in 1 until max) {
            dayData.add(unitFormat(i))
        }
    }

    private fun initHourData() {
        if(hourData == null) hourData = ArrayList()
        hourData.clear()
        for (i in 0 until 24) {
            hourData.add(unitFormat(i))
        }
    }

    private fun initMinuteData() {
        if(minuteData == null) minuteData = ArrayList()
        minuteData.clear()
        for (i in 0..59) {
            minuteData.add(unitFormat(i))
        }
    }

    fun setOnSelectListener(listener:SelectListener) {mListener = listener}

    /**
     * When the year changes, February's length is re-derived if February is selected. The month
     * list is then rebuilt and re-set, and the day is clamped to the current day list.
     */
    private fun setYearSelect() {
        mWvYear.setOnItemSelectListener(object  : WheelView.OnItemSelectListener{
            override fun onSelected(index: Int) {
                if(mWvMonth.selectedIndex ==1){
                    updateFebruary()
                }
                initMonthData(index == yearData.size-1)
                mWvMonth.setItems(monthData)
                updateMaxDay()
            }
        })
    }

    /**
     * Receives the wheel strings exactly as displayed, zero-padded below 10.
     */
    interface SelectListener {
        fun onDateSelect(year:String,month:String,day :String,hour:String,minute:String)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_publish_doing_date_select)

    /**
     * "0"+value,fit for yyyy-MM-dd HH:mm
     */
    private fun unitFormat(i:Int):String = if(i in 0..9) "0" + Integer.toString(i) else "" + i

    /**
     * Both show overloads cancel AutoSize adaptation for the activity before showing, so the popup
     * is laid out without it.
     */
    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {

        // Re-applies width-based AutoSize density to the activity once the popup goes away,
        // matching the cancel done when it was shown.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity,375f)
        super.onDismiss()
    }
}
