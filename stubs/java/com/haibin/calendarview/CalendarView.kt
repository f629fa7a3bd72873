// Replacement of CalendarView (com.haibin.calendarview), not served by any registry: only the members this app calls.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A month grid (weeks from Sunday) that marks the days of the scheme map with their colour,
 * highlights the selected day, and reports month changes and day selections.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar?)

        fun onCalendarSelect(calendar: Calendar, isClick: Boolean)
    }

    private val today = java.util.Calendar.getInstance()
    private var shownYear = today.get(java.util.Calendar.YEAR)
    private var shownMonth = today.get(java.util.Calendar.MONTH) + 1
    private var selected: Calendar? = null
    private var schemes: Map<String, Calendar> = HashMap()
    private var monthChangeListener: OnMonthChangeListener? = null
    private var calendarSelectListener: OnCalendarSelectListener? = null
    private val density = context.resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 14 * density
    }

    /** This year, whatever month is shown. */
    val curYear: Int
        get() = today.get(java.util.Calendar.YEAR)

    /** This month (1 to 12), whatever month is shown. */
    val curMonth: Int
        get() = today.get(java.util.Calendar.MONTH) + 1

    fun setOnMonthChangeListener(listener: OnMonthChangeListener) {
        monthChangeListener = listener
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener) {
        calendarSelectListener = listener
    }

    /**
     * Shows the month of the given day and selects that day.
     */
    fun scrollToCalendar(year: Int, month: Int, day: Int, smoothScroll: Boolean) {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        if (year !in MIN_YEAR..MAX_YEAR || month !in 1..12 || day !in 1..daysInMonth(year, month)) {
            calendarSelectListener?.onCalendarOutOfRange(calendar)
            return
        }
        showMonth(year, month)
        select(calendar, false)
    }

    fun scrollToPre(smoothScroll: Boolean) {
        if (shownMonth == 1) showMonth(shownYear - 1, 12) else showMonth(shownYear, shownMonth - 1)
    }

    fun scrollToNext(smoothScroll: Boolean) {
        if (shownMonth == 12) showMonth(shownYear + 1, 1) else showMonth(shownYear, shownMonth + 1)
    }

    fun setSchemeDate(schemes: Map<String, Calendar>) {
        this.schemes = HashMap(schemes)
        invalidate()
    }

    fun clearSchemeDate() {
        schemes = HashMap()
        invalidate()
    }

    private fun showMonth(year: Int, month: Int) {
        if (year !in MIN_YEAR..MAX_YEAR) return
        if (year == shownYear && month == shownMonth) return
        shownYear = year
        shownMonth = month
        invalidate()
        monthChangeListener?.onMonthChange(year, month)
    }

    private fun select(calendar: Calendar, isClick: Boolean) {
        selected = calendar
        invalidate()
        calendarSelectListener?.onCalendarSelect(calendar, isClick)
    }

    private fun daysInMonth(year: Int, month: Int): Int {
        val c = java.util.Calendar.getInstance()
        c.clear()
        c.set(year, month - 1, 1)
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
    }

    /** Column (0 = Sunday) of the month's first day. */
    private fun firstColumn(): Int {
        val c = java.util.Calendar.getInstance()
        c.clear()
        c.set(shownYear, shownMonth - 1, 1)
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1
    }

    private fun rows(): Int = (firstColumn() + daysInMonth(shownYear, shownMonth) + 6) / 7

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val rowHeight = (48 * density).toInt()
        setMeasuredDimension(width, resolveSize(rowHeight * 6, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = width / 7f
        val cellHeight = height / 6f
        val radius = minOf(cellWidth, cellHeight) * 0.4f
        val first = firstColumn()
        for (day in 1..daysInMonth(shownYear, shownMonth)) {
            val index = first + day - 1
            val cx = (index % 7 + 0.5f) * cellWidth
            val cy = (index / 7 + 0.5f) * cellHeight
            val key = Calendar().also { it.year = shownYear; it.month = shownMonth; it.day = day }
            val scheme = schemes[key.toString()]
            textPaint.color = Color.DKGRAY
            if (key == selected) {
                markPaint.style = Paint.Style.FILL
                markPaint.color = scheme?.schemeColor ?: Color.LTGRAY
                canvas.drawCircle(cx, cy, radius, markPaint)
                textPaint.color = Color.WHITE
            } else if (scheme != null) {
                markPaint.style = Paint.Style.STROKE
                markPaint.strokeWidth = density
                markPaint.color = scheme.schemeColor
                canvas.drawCircle(cx, cy, radius, markPaint)
                textPaint.color = scheme.schemeColor
            }
            canvas.drawText(day.toString(), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val column = (event.x / (width / 7f)).toInt()
            val row = (event.y / (height / 6f)).toInt()
            val day = row * 7 + column - firstColumn() + 1
            if (column in 0..6 && row < rows() && day in 1..daysInMonth(shownYear, shownMonth)) {
                val calendar = Calendar()
                calendar.year = shownYear
                calendar.month = shownMonth
                calendar.day = day
                select(calendar, true)
                performClick()
            }
        }
        return true
    }

    companion object {
        private const val MIN_YEAR = 1971
        private const val MAX_YEAR = 2100
    }
}
