/*
 * Wraps a list of items of type T with a count and page size.
 */
package com.galrovex.woairead.entity

import java.io.Serializable
import java.util.ArrayList

data class ListDataBean<T>(var data: ArrayList<T>,
                           var count: Int,
                           var pagesize: Int):
        Serializable
