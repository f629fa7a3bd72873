// Replacement of SmallChart (com.idtk.smallchart), not served by any registry: only the members this app calls.
package com.idtk.smallchart.data

import android.graphics.Color
import android.graphics.PointF

/**
 * The points of one line and how it is painted. Widths and sizes are in pixels; the Int forms
 * take what the app's dip2px returns.
 */
class LineData {
    private var value: ArrayList<PointF> = ArrayList()
    private var color = Color.BLACK
    private var paintWidth = 1f
    private var textSize = 30f

    fun getValue(): ArrayList<PointF> = value

    fun setValue(value: ArrayList<PointF>) {
        this.value = value
    }

    fun getColor(): Int = color

    fun setColor(color: Int) {
        this.color = color
    }

    fun getPaintWidth(): Float = paintWidth

    fun setPaintWidth(paintWidth: Float) {
        this.paintWidth = paintWidth
    }

    fun setPaintWidth(paintWidth: Int) = setPaintWidth(paintWidth.toFloat())

    fun getTextSize(): Float = textSize

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
    }

    fun setTextSize(textSize: Int) = setTextSize(textSize.toFloat())
}
