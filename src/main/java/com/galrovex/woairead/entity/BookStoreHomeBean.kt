/*
 * Holds the bookstore home payload: banner slides plus category sections, each listing its books,
 * book count, order, name and type id.
 */
package com.galrovex.woairead.entity

data class BookStoreHomeBean(
    var data: List<Data>,
    var slide: List<BannerBean>
) {
    data class Data(
        var books: List<CollBookBean>,
        var booksCount: Int,
        var listorder: Int,
        var name: String,
        var tid: Int
    )
}
