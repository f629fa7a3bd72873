/*
 * Draws five stars as paths and colours those whose index is below the rounded mShownCount. The
 * view sizes itself from the star size and spacing. setStar stores the count and either jumps
 * mShownCount straight to it or animates it up from zero, redrawing on every frame. Touches on a
 * clickable view go through setStar without animation.
 */
package com.galrovex.woairead.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Five stars, the first [getStarCount] of them filled. When the view is clickable
 * (android:clickable="true") a touch sets the count to the star under the finger.
 */
class RatingBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val mStarSize = 20 * resources.displayMetrics.density
    private val mStarSpacing = 6 * resources.displayMetrics.density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mStarPath = Path()
    private var mStarCount = 0
    /** Stars shown as filled, which runs up to mStarCount while animating. */
    private var mShownCount = 0f
    private var mAnimator: ValueAnimator? = null

    /** Sets the count (kept within 0..5); [animate] fills the stars one after another. */
    fun setStar(count: Int, animate: Boolean) {
        mStarCount = count.coerceIn(0, STAR_MAX)
        // A fill that is still running is stopped first, so it cannot overwrite the new count.
        mAnimator?.cancel()
        if (animate && mStarCount > 0) {
            mAnimator = ValueAnimator.ofFloat(0f, mStarCount.toFloat()).apply {
                // Each star takes 150 ms, so three stars fill in 450 ms.
                duration = 150L * mStarCount
                addUpdateListener {
                    mShownCount = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            mShownCount = mStarCount.toFloat()
            invalidate()
        }
    }

    fun getStarCount(): Int = mStarCount

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Five 20 dp stars with four 6 dp gaps make 124 dp, plus the horizontal padding.
        val width = (mStarSize * STAR_MAX + mStarSpacing * (STAR_MAX - 1)).toInt() + paddingLeft + paddingRight
        val height = mStarSize.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = mStarSize / 2
        // The stars are centred vertically in the padded area, so a taller view keeps them in the
        // middle.
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until STAR_MAX) {
            val centerX = paddingLeft + radius + i * (mStarSize + mStarSpacing)
            buildStar(centerX, centerY, radius)
            // Rounding lights a star once the animation passes its halfway point. At 1.5 shown,
            // two stars are filled.
            mPaint.color = if (i < Math.round(mShownCount)) COLOR_ON else COLOR_OFF
            canvas.drawPath(mStarPath, mPaint)
        }
    }

    private fun buildStar(centerX: Float, centerY: Float, radius: Float) {
        mStarPath.reset()
        for (point in 0 until 10) {
            // Even points are the tips and odd points are the inner corners, at 40% of the radius.
            // The points sit 36° apart, starting straight up.
            val r = if (point % 2 == 0) radius else radius * 0.4f
            val angle = Math.PI / 5 * point - Math.PI / 2
            val x = centerX + (r * Math.cos(angle)).toFloat()
            val y = centerY + (r * Math.sin(angle)).toFloat()
            if (point == 0) mStarPath.moveTo(x, y) else mStarPath.lineTo(x, y)
        }
        mStarPath.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // This is the 1-based star under the finger, where each star owns the gap to its
                // right. For example, 30 dp past the left padding gives 30 / 26 → 1, plus 1, so
                // star 2.
                val star = ((event.x - paddingLeft) / (mStarSize + mStarSpacing)).toInt() + 1
                // The view is redrawn only when the clamped star changes, so a drag within one
                // star does nothing.
                if (star.coerceIn(1, STAR_MAX) != mStarCount) setStar(star, false)
                // On down the parent is told not to intercept, so a scrolling parent cannot take a
                // drag across the stars.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        // Stopping the animator here keeps it from invalidating a detached view.
        mAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val STAR_MAX = 5
        private const val COLOR_ON = 0xFFFFB400.toInt()
        private const val COLOR_OFF = 0xFFE0E0E0.toInt()
    }
}
