/*
 * This is a Glide bitmap transformation whose identity is its pixel radius. equals, hashCode and
 * the disk cache key all use the radius, so two instances with the same radius share cached
 * results.
 */
package com.galrovex.woairead.common

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops the bitmap to the target size, then rounds its corners by [radiusDp] dp. The crop
 * is done here because a transform set after centerCrop() replaces it.
 */
class GlideRoundTransform(radiusDp: Int) : BitmapTransformation() {

    /**
     * Dp is converted to pixels with the system density, and toInt drops the fraction. For
     * example, 4 dp at density 2.75 is 11 px.
     */
    private val radius = (Resources.getSystem().displayMetrics.density * radiusDp).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The cache key has to change with the radius; otherwise a bitmap cached for another
        // radius would be reused.
        messageDigest.update("$ID$radius".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius

    companion object {
        private const val ID = "com.galrovex.woairead.common.GlideRoundTransform"
    }
}
