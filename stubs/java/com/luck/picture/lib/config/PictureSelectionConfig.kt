// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.config

import android.content.Context
import com.luck.picture.lib.entity.LocalMedia

/**
 * The options of one selection. The last one sent by forResult is kept in [current], so that
 * obtainMultipleResult can crop, compress and count the pictures that come back.
 */
class PictureSelectionConfig {
    var context: Context? = null
    var mimeType = PictureMimeType.ofImage()
    var maxSelectNum = 9
    var minSelectNum = 0
    var imageSpanCount = 4
    var selectionMode = PictureConfig.MULTIPLE
    var enablePreview = true
    var isCamera = true
    var isCompress = false
    var synOrAsy = true
    var minimumCompressSize = 100
    var zoomAnim = true
    var sizeMultiplier = 1f
    var previewEggs = false
    var isGif = false
    var overrideWidth = 0
    var overrideHeight = 0
    var enableCrop = false
    var aspectRatioX = 0
    var aspectRatioY = 0
    var hideBottomControls = true
    var freeStyleCropEnabled = false
    var circleDimmedLayer = false
    var isDragFrame = true
    var scaleEnabled = true
    var rotateEnabled = true
    var imageFormat = ".jpeg"
    var selectionMedias: List<LocalMedia> = ArrayList()

    companion object {
        @JvmStatic
        var current = PictureSelectionConfig()
    }
}
