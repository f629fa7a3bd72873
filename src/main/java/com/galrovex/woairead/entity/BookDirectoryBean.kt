/*
 * Holds one directory entry: an id, a title and two integer flags.
 */
package com.galrovex.woairead.entity

data class BookDirectoryBean(
    var id: Int,
    var is_read: Int,
    var is_test: Int,
    var title: String
)
