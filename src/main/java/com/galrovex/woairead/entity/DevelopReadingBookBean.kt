/*
 * Holds a count, info strings and a list of goods items, each with prices and a selection flag.
 */
package com.galrovex.woairead.entity

data class DevelopReadingBookBean(
    val count: Int,
    val `data`: List<Data>,
    val info: List<String>
){
    /**
     * Prices are kept as strings; select is mutable and defaults to false.
     */
    data class Data(
        val android_price: String,
        val cover_img: String,
        val goods_id: Int,
        val goods_name: String,
        val ios_price: String,
        val rmb: String,
        var select: Boolean = false
        )
}
