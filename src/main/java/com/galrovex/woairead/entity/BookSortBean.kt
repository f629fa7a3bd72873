/*
 * Holds one book category: its display order, name and type id.
 */
package com.galrovex.woairead.entity

data class BookSortBean(
    var listorder: Int,
    var name: String,
    var tid: Int
)
