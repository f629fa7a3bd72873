/*
 * Pairs an Int type with a String payload, compared by value.
 */
package com.galrovex.woairead.entity

data class EventBusMessageEntity(var type: Int, var data: String)
