// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import java.io.File
import java.io.FileOutputStream

/**
 * Entry point: create(activity).openGallery(...)...forResult(code), then obtainMultipleResult on
 * the returned Intent.
 */
class PictureSelector private constructor(val activity: Activity) {

    fun openGallery(mimeType: Int): PictureSelectionModel = PictureSelectionModel(this, mimeType)

    /**
     * Shows the picture at [position] in the device's image viewer.
     */
    fun externalPicturePreview(position: Int, medias: List<LocalMedia>) {
        val media = medias.getOrNull(position) ?: return
        val path = media.path
        val uri = if (path.contains("://")) Uri.parse(path) else Uri.fromFile(File(path))
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, media.pictureType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    companion object {
        private const val MAX_SIDE = 1920
        private const val QUALITY = 80

        @JvmStatic
        fun create(activity: Activity): PictureSelector = PictureSelector(activity)

        /**
         * The pictures the picker returned (clip data or data uri), each read into a file, then
         * cropped and compressed as the last forResult asked.
         */
        @JvmStatic
        fun obtainMultipleResult(data: Intent?): MutableList<LocalMedia> {
            val result = ArrayList<LocalMedia>()
            if (data == null) return result
            val uris = ArrayList<Uri>()
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    clipData.getItemAt(i).uri?.let { uris.add(it) }
                }
            }
            if (uris.isEmpty()) data.data?.let { uris.add(it) }
            val config = PictureSelectionConfig.current
            val max = if (config.selectionMode == PictureConfig.SINGLE) 1 else config.maxSelectNum
            for (uri in uris.take(maxOf(max, 1))) {
                result.add(readMedia(config, uri))
            }
            return result
        }

        private fun readMedia(config: PictureSelectionConfig, uri: Uri): LocalMedia {
            val context = config.context
            val isFile = uri.scheme == null || uri.scheme == "file"
            val path = (if (isFile) uri.path else copyToCache(context, uri)) ?: uri.toString()
            val media = LocalMedia(path, mimeTypeOf(context, uri))
            val readable = context != null && File(path).isFile
            var current = path
            if (config.enableCrop) {
                if (readable && config.aspectRatioX > 0 && config.aspectRatioY > 0) {
                    crop(context!!, current, config.aspectRatioX, config.aspectRatioY)?.let {
                        media.isCut = true
                        current = it
                    }
                }
                media.cutPath = current
            }
            if (config.isCompress) {
                if (readable && File(current).length() > config.minimumCompressSize * 1024L) {
                    compress(context!!, current)?.let {
                        media.isCompressed = true
                        current = it
                    }
                }
                media.compressPath = current
            }
            return media
        }

        private fun mimeTypeOf(context: Context?, uri: Uri): String {
            context?.contentResolver?.getType(uri)?.let { return it }
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension?.lowercase()) ?: "image/jpeg"
        }

        private fun copyToCache(context: Context?, uri: Uri): String? {
            if (context == null) return null
            return try {
                val input = context.contentResolver.openInputStream(uri) ?: return null
                val file = File.createTempFile("IMG_", ".img", PictureFileUtils.getCacheDir(context))
                input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }

        private fun decode(path: String): Bitmap? {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, bounds)
            var sampleSize = 1
            while (bounds.outWidth / sampleSize > MAX_SIDE || bounds.outHeight / sampleSize > MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize
            return BitmapFactory.decodeFile(path, options)
        }

        private fun save(context: Context, bitmap: Bitmap, prefix: String): String? {
            return try {
                val file = File.createTempFile(prefix, ".jpg", PictureFileUtils.getCacheDir(context))
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }

        /** Cuts the largest centred part of the picture with the ratio x:y. */
        private fun crop(context: Context, path: String, x: Int, y: Int): String? {
            val bitmap = decode(path) ?: return null
            var width = bitmap.width
            var height = width * y / x
            if (height > bitmap.height) {
                height = bitmap.height
                width = height * x / y
            }
            if (width <= 0 || height <= 0) return null
            val cut = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
            return save(context, cut, "CUT_")
        }

        /** Scales the picture down to at most MAX_SIDE pixels a side and saves it as JPEG. */
        private fun compress(context: Context, path: String): String? {
            val bitmap = decode(path) ?: return null
            return save(context, bitmap, "CMP_")
        }
    }
}
