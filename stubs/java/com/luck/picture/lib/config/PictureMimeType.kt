// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.config

/**
 * Media kinds: 1 image, 2 video, 3 audio.
 */
object PictureMimeType {
    const val TYPE_IMAGE = 1
    const val TYPE_VIDEO = 2
    const val TYPE_AUDIO = 3

    @JvmStatic
    fun ofImage(): Int = TYPE_IMAGE

    /**
     * Media kind of a mime type such as "image/jpeg"; anything not video or audio counts as an image.
     */
    @JvmStatic
    fun pictureToVideo(pictureType: String?): Int {
        val type = pictureType ?: return TYPE_IMAGE
        return when {
            type.startsWith("video") -> TYPE_VIDEO
            type.startsWith("audio") -> TYPE_AUDIO
            else -> TYPE_IMAGE
        }
    }
}
