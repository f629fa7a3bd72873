/*
 * Pairs a list of categories (id, name, icon) with a list of banner slides.
 */
package com.galrovex.woairead.entity

data class GoldStoreIndexBean(
    var cate: List<Cate>,
    var slide: List<BannerBean>
) {
    data class Cate(
        var cateid: Int,
        var catename: String,
        var icon: String
    )
}
