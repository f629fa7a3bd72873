/*
 * When set as a text view's movement method, this maps a touch to a character offset and fires the
 * first clickable span found there.
 */
package com.galrovex.woairead.common

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Handles taps on clickable spans only. A tap on a span runs the span and not the text view's own
 * click; any other touch is left to the text view, so row clicks and long clicks keep working.
 */
class CustomLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        // Only down and up are judged. Moves and cancels return false, so the text view handles
        // them itself.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return false
        val layout = widget.layout ?: return false
        // The touch point is turned into layout coordinates by removing the padding and adding the
        // scroll offset.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        // A touch beyond the end of the line is not on the last character's span.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return false
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
        if (links.isEmpty()) return false
        if (action == MotionEvent.ACTION_UP) {
            // The view posted its own click before the movement method ran; drop it.
            widget.cancelPendingInputEvents()
            // When several spans overlap at the offset, only the first one runs.
            links[0].onClick(widget)
        }
        // Returning true on both down and up marks the touch as handled by the span, so the text
        // view does not treat it as its own tap.
        return true
    }
}
