/*
 * Only draw is overridden; the span's width and line metrics still come from ImageSpan.
 */
package com.galrovex.woairead.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span drawn centred on the text of its line instead of sitting on the baseline.
 */
class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        val image = drawable
        val fm = paint.fontMetricsInt
        // The text's middle lies halfway between baseline+ascent and baseline+descent. Subtracting
        // half of bounds.bottom (the drawable's height when its bounds start at 0) puts the
        // image's middle there. For example, y=100, ascent -40, descent 10 and a 30 px image give
        // (110+60)/2-15 = 70.
        val transY = (y + fm.descent + y + fm.ascent) / 2 - image.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}
