// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.tools

import android.content.Context
import java.io.File

/**
 * The folder where picked pictures are copied, cropped and compressed.
 */
object PictureFileUtils {
    private const val CACHE_DIR = "picture_selector"

    @JvmStatic
    fun getCacheDir(context: Context): File {
        val dir = File(context.cacheDir, CACHE_DIR)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Deletes every file the picker left in its cache folder.
     */
    @JvmStatic
    fun deleteCacheDirFile(context: Context?) {
        if (context == null) return
        File(context.cacheDir, CACHE_DIR).listFiles()?.forEach { it.deleteRecursively() }
    }
}
