/*
 * Holds a list of CommentBean items with a count and a page size.
 */
package com.galrovex.woairead.entity

data class CommentListBean(
        var comments:ArrayList<CommentBean>,
        var count:Int,
        var pagesize:Int) {
}
