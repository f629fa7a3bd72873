/*
 * Deletes files and directory trees.
 */
package com.galrovex.woairead.utils

import java.io.File

/**
 * 文件工具类
 */
object FileUtils {

    /**
     * 删除文件或目录（连同其内容）
     */
    fun delete(path: String): Boolean = delete(File(path))

    /**
     * A path that does not exist counts as deleted; if any part of a tree cannot be removed, the
     * result is false.
     */
    fun delete(file: File): Boolean = !file.exists() || file.deleteRecursively()
}
