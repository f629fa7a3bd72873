/*
 * Holds one bookstore order: goods, quantity and cover, price and total kept as strings, payment,
 * a numeric status, and express tracking details.
 */
package com.galrovex.woairead.entity

data class BookStoreOrderBean(
    var cover_img: String,
    var create_time: String,
    var express: String,
    var goods_name: String,
    var goods_num: Int,
    var intro: String,
    var order_amount: String,
    var order_id: String,
    var order_status: Int,
    var payment: String,
    var price: String,
    var tracking: String
)
