/*
 * Each call to updateApproveList rebuilds the row from scratch, adding one 30 dp square avatar per
 * face in list order. Later avatars are drawn over earlier ones.
 */
package com.galrovex.woairead.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.galrovex.woairead.R
import com.galrovex.woairead.extension.loadCircle

/**
 * A row of round avatars, each overlapping the one before it.
 */
class ApproveListLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val mAvatarSize = (30 * resources.displayMetrics.density).toInt()
    private val mOverlap = (10 * resources.displayMetrics.density).toInt()

    init {
        orientation = HORIZONTAL
    }

    /** Replaces the avatars with one per face url. */
    fun updateApproveList(faces: ArrayList<String>) {
        removeAllViews()
        faces.forEachIndexed { index, face ->
            val imageView = ImageView(context)
            val params = LayoutParams(mAvatarSize, mAvatarSize)
            // A negative left margin pulls every avatar after the first 10 dp over its neighbour.
            // Four avatars take 30 + 3 × 20 = 90 dp.
            if (index > 0) params.leftMargin = -mOverlap
            imageView.layoutParams = params
            imageView.loadCircle(context, face, R.mipmap.ic_def_user_img)
            addView(imageView)
        }
    }
}
