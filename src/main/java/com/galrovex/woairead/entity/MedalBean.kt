/*
 * Holds a mutable list of nested Data records plus integer points.
 */
package com.galrovex.woairead.entity

data class MedalBean(var list: MutableList<Data>, var points: Int) {
    data class Data(var coin: Int, var count: Int, var id: Int, var images: String, var img: String, var name: String)
}
