/*
 * Holds a book's id, name, cover, first page and page count; it is Serializable so instances can
 * be written out as serialized data.
 */
package com.galrovex.woairead.entity

import java.io.Serializable

data class SimpleBookBean(var cover_img:String,
                          var goods_id:Int,
                          var page1:String,
                          var max_page:Int,
                          var goods_name:String):Serializable
