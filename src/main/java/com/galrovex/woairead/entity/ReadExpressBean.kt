/*
 * Uses only read-only properties for order, express, tracking and goods image fields, plus a list
 * of entries.
 */
package com.galrovex.woairead.entity

data class ReadExpressBean(
        val count: Int,
        val data: List<Data>,
        val express: String,
        val goods_img: String,
        val order_id: String,
        val status: String,
        val tracking: String
) {

    /**
     * Each entry holds context text with ftime and time as strings.
     */
    data class Data(
            val context: String,
            val ftime: String,
            val time: String
    )
}
