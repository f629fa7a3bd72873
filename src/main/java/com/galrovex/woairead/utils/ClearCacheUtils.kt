/*
 * Empties the app's internal and external cache directories, leaving the directories themselves in
 * place.
 */
package com.galrovex.woairead.utils

import android.content.Context
import android.os.Environment
import java.io.File

object ClearCacheUtils {

    /** Deletes everything inside the internal and external cache directories. */
    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteContents(context.externalCacheDir)
        }
    }

    private fun deleteContents(dir: File?) {
        // A missing directory, or one that cannot be listed, gives null and is skipped.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
