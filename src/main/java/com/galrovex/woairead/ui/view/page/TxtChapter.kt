package com.galrovex.woairead.ui.view.page

/**
 * A chapter as the reader shows it in its directory.
 */
class TxtChapter(
    var id: Int,
    var title: String,
    var is_read: Int,
    var is_test: Int
)
