/*
 * A lazily created singleton that reads and writes plain files in the app's private storage.
 * Chapter texts are saved and read synchronously on the caller's thread. The chapter list is
 * written on a new background thread, as one JSON file per chapter id.
 */
package com.galrovex.woairead.common.db

import com.galrovex.woairead.app.App
import com.galrovex.woairead.entity.BookChapterBean
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest

/**
 * Stores chapter texts (files/book/<bookId>/<md5 of title>) and chapter infos (files/book/chapter/<id>)
 * in the app's files dir.
 */
class BookRepository private constructor() {
    /**
     * This is evaluated in the constructor, at the first getInstance, so App.app must already be
     * set by then.
     */
    private val dir = File(App.app.filesDir, "book")

    fun saveChapterInfo(bookId: String, title: String, content: String) {
        val file = chapterFile(bookId, title)
        file.parentFile?.mkdirs()
        file.writeText(content)
    }

    /** The saved text of a chapter, or null when it was never saved. */
    fun getChapterInfo(bookId: String, title: String): String? {
        val file = chapterFile(bookId, title)
        // A chapter that was never saved gives null here rather than an exception.
        return if (file.exists()) file.readText() else null
    }

    fun saveBookChaptersWithAsync(chapters: List<BookChapterBean>) {
        // The list is copied before the thread starts, so later changes to the caller's list do
        // not affect what gets written.
        val list = ArrayList(chapters)
        Thread {
            val gson = Gson()
            val chapterDir = File(dir, "chapter")
            chapterDir.mkdirs()
            for (chapter in list) {
                // A chapter whose id is already on disk is overwritten with the new JSON.
                File(chapterDir, chapter.id.toString()).writeText(gson.toJson(chapter))
            }
        }.start()
    }

    /** Titles are named by their MD5, since they may hold "/" or be too long for a file name. */
    private fun chapterFile(bookId: String, title: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(title.toByteArray())
        // Each digest byte becomes two lowercase hex digits, giving a 32-character file name.
        return File(File(dir, bookId), md5.joinToString("") { "%02x".format(it) })
    }

    companion object {
        private var instance: BookRepository? = null

        @Synchronized
        fun getInstance(): BookRepository {
            return instance ?: BookRepository().also { instance = it }
        }
    }
}
