/*
 * Holds a book purchase: nullable delivery address, goods lines, and postage amounts kept as
 * strings.
 */
package com.galrovex.woairead.entity

/**
 * @Description 发展阅读购买图书
 */
data class DevelopReadingBuyBookBean(
    var address: AddressBean?,
    var data: List<Data>,
    var postage: String,
    var postage_num: String
) {
    /**
     * Each goods line keeps separate Android and iOS prices.
     */
    data class Data(
        var android_price: String,
        var num: Int,
        var cover_img: String,
        var goods_id: Int,
        var goods_name: String,
        var ios_price: String
    )
}
