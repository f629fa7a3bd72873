// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia

/**
 * Collects the options of one selection; forResult opens the device's picture picker.
 */
class PictureSelectionModel(private val selector: PictureSelector, mimeType: Int) {
    val config = PictureSelectionConfig()

    init {
        config.mimeType = mimeType
    }

    fun maxSelectNum(maxSelectNum: Int) = apply { config.maxSelectNum = maxSelectNum }

    fun minSelectNum(minSelectNum: Int) = apply { config.minSelectNum = minSelectNum }

    fun imageSpanCount(imageSpanCount: Int) = apply { config.imageSpanCount = imageSpanCount }

    fun selectionMode(selectionMode: Int) = apply { config.selectionMode = selectionMode }

    fun previewImage(enablePreview: Boolean) = apply { config.enablePreview = enablePreview }

    fun isCamera(isCamera: Boolean) = apply { config.isCamera = isCamera }

    fun compress(isCompress: Boolean) = apply { config.isCompress = isCompress }

    fun synOrAsy(synOrAsy: Boolean) = apply { config.synOrAsy = synOrAsy }

    /** Pictures up to this many KB are not compressed. */
    fun minimumCompressSize(size: Int) = apply { config.minimumCompressSize = size }

    fun isZoomAnim(zoomAnim: Boolean) = apply { config.zoomAnim = zoomAnim }

    fun sizeMultiplier(sizeMultiplier: Float) = apply { config.sizeMultiplier = sizeMultiplier }

    fun previewEggs(previewEggs: Boolean) = apply { config.previewEggs = previewEggs }

    fun isGif(isGif: Boolean) = apply { config.isGif = isGif }

    fun glideOverride(width: Int, height: Int) = apply {
        config.overrideWidth = width
        config.overrideHeight = height
    }

    fun enableCrop(enableCrop: Boolean) = apply { config.enableCrop = enableCrop }

    fun withAspectRatio(aspectRatioX: Int, aspectRatioY: Int) = apply {
        config.aspectRatioX = aspectRatioX
        config.aspectRatioY = aspectRatioY
    }

    fun hideBottomControls(hideBottomControls: Boolean) = apply { config.hideBottomControls = hideBottomControls }

    fun freeStyleCropEnabled(freeStyleCropEnabled: Boolean) = apply { config.freeStyleCropEnabled = freeStyleCropEnabled }

    fun circleDimmedLayer(circleDimmedLayer: Boolean) = apply { config.circleDimmedLayer = circleDimmedLayer }

    fun isDragFrame(isDragFrame: Boolean) = apply { config.isDragFrame = isDragFrame }

    fun scaleEnabled(scaleEnabled: Boolean) = apply { config.scaleEnabled = scaleEnabled }

    fun rotateEnabled(rotateEnabled: Boolean) = apply { config.rotateEnabled = rotateEnabled }

    fun imageFormat(suffixType: String) = apply { config.imageFormat = suffixType }

    fun selectionMedia(selectionMedia: List<LocalMedia>?) = apply {
        config.selectionMedias = selectionMedia ?: ArrayList()
    }

    /**
     * Opens the system picker for images; the pictures come back to the activity's
     * onActivityResult under [requestCode], to be read with PictureSelector.obtainMultipleResult.
     */
    fun forResult(requestCode: Int) {
        val activity = selector.activity
        config.context = activity.applicationContext
        PictureSelectionConfig.current = config
        val multiple = config.selectionMode != PictureConfig.SINGLE && config.maxSelectNum > 1
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            activity.startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode
            )
        }
    }
}
