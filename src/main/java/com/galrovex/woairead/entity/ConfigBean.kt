/*
 * Data class holding one mutable Int, display, which alone decides equality.
 */
package com.galrovex.woairead.entity

data class ConfigBean(var display:Int) {
}
