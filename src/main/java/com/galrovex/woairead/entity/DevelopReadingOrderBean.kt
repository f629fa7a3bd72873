/*
 * Holds one book order: line items, id, payment, price, numeric status and time, with express and
 * tracking left untyped.
 */
package com.galrovex.woairead.entity

/**
 * @Description 发展阅读图书订单
 */
data class DevelopReadingOrderBean(
    var detail: List<Detail>,
    var express: Any,
    var order_id: String,
    var payment: String,
    var price: String,
    var status: Int,
    var time: String,
    var tracking: Any
) {
    /**
     * Each ordered book carries its count and a string price.
     */
    data class Detail(
        var cover_img: String,
        var goods_id: Int,
        var goods_name: String,
        var intro: String,
        var number: Int,
        var price: String
    )
}
