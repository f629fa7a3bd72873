/*
 * Describes one topic entry with two ids, a name and a sort value; isCheck starts false unless
 * given.
 */
package com.galrovex.woairead.entity

data class IssueSortBean(var topic_id: Int,
                              var id: Int,
                              var isCheck: Boolean = false,
                              var name: String,
                              var sort: Int)
