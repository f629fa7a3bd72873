/*
 * Describes a report tree in which each node nests child nodes of its own type.
 */
package com.galrovex.woairead.entity

data class ReportBean(val children: List<ReportBean>, val id: Int, val name: String, val status: Int)
