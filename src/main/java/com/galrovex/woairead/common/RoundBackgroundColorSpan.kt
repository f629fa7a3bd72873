/*
 * The span replaces its text with a custom drawing. getSize reserves the width, and draw paints
 * the tag and then the text, putting the paint's colour back afterwards.
 */
package com.galrovex.woairead.common

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws its text in [textColor] on a rounded [bgColor] tag, followed by a small gap.
 */
class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int) : ReplacementSpan() {

    private val padding = Resources.getSystem().displayMetrics.density * 4
    private val radius = Resources.getSystem().displayMetrics.density * 2

    /**
     * The width is the text plus three paddings: one on each side inside the tag and one as the
     * gap after it. With 40 px of text and 8 px padding the span is 64 px.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (paint.measureText(text, start, end) + padding * 3).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        val oldColor = paint.color
        val width = paint.measureText(text, start, end)
        paint.color = bgColor
        // The tag spans the full line height, from top to bottom, and is two paddings wider than
        // the text.
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width + padding * 2, bottom.toFloat()), radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        paint.color = oldColor
    }
}
