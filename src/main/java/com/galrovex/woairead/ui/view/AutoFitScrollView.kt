/*
 * Sizes a NestedScrollView to its first child, which is measured with the same specs this view
 * received, with the height clamped to 450 pixels.
 */
package com.galrovex.woairead.ui.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View

/**
 * 高度随子View自适应，最大450
 */
class AutoFitScrollView : NestedScrollView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * getChildAt(0) must return a child or measure fails. For example, a child 600 tall gives 450
     * and one 300 tall gives 300, while the width always copies the child's.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)
        child.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(child.measuredWidth, Math.min(child.measuredHeight, 450))
    }
}
