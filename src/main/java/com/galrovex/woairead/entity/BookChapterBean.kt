package com.galrovex.woairead.entity

/**
 * One chapter of the catalogue; is_read and is_test are 2 for read / free chapters.
 */
class BookChapterBean(
    var id: Int = 0,
    var title: String = "",
    var is_test: Int = 0,
    var is_read: Int = 0
)
