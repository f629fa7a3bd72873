package com.galrovex.woairead.entity

import android.os.Parcelable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * A book from the book lists; also handed to the catalogue and reading screens.
 */
@Parcelize
class CollBookBean(
    var id: String = "",
    var goods_id: Int = 0,
    var goods_name: String = "",
    var tid: Int = 0,
    var score: Double = 0.0,
    var intro: String = "",
    var comment_number: Int = 0,
    var cover_img: String = "",
    var listorder: Int = 0,
    var android_price: String = "",
    var cost_point: Int = 0,
    var is_add: Int = 0,
    var is_buy: Int = 0
) : Parcelable {
    /** Chapters the reader fills in once the catalogue loads; not passed between screens. */
    @IgnoredOnParcel
    var bookChapters: List<BookChapterBean> = ArrayList()
}
