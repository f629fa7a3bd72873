/*
 * Two-string mutable record; both fields are required and non-null.
 */
package com.galrovex.woairead.entity

data class DoingDetailRuleEntity(var info: String, var data: String)
