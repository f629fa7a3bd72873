/*
 * Models a store order list as mutable data classes: the top level holds a count, a tips string
 * and the orders, and each order nests the goods it contains.
 */
package com.galrovex.woairead.entity

data class StoreOrderBean(
    var count: Int,
    var data: List<Data>,
    var tips: String
) {
    data class Data(
        var create_time: String,
        var express: String,
        var goods: List<Good>,
        var order_amount: String,
        var order_id: Int,
        var order_status: Int,
        var payment: String,
        var postage: String,
        var tracking: String,
        var type: Int
    ) {
        /**
         * Each good has its own express and tracking strings, separate from the fields of the same
         * name on its order.
         */
        data class Good(
                var express: String,
                var goods_id: Int,
                var detail_id: Int,
                var goods_img: String,
                var goods_name: String,
                var number: Int,
                var price: String,
                var tracking: String
        )
    }
}
