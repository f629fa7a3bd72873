/*
 * Holds one bookshelf item's cover, goods id and name, and implements Serializable.
 */
package com.galrovex.woairead.entity

import java.io.Serializable

data class BookshelfBean(var cover_img: String,
                         var goods_id: Int,
                         var goods_name: String) : Serializable
