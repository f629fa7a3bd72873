/*
 * Pairs a name with an integer index.
 */
package com.galrovex.woairead.entity

data class SchoolFilterFirstBean(var name: String, var index: Int)
