/*
 * Holds a count and two lists of the same nested record type, all serializable.
 */
package com.galrovex.woairead.entity

import java.io.Serializable
import java.util.ArrayList

data class SchoolCityBean(var count: Int,
                          var data: ArrayList<Data>,
                          var school: ArrayList<Data>) : Serializable {
    /**
     * Both the data and school lists use this record, which must be Serializable so the enclosing
     * bean can be serialized.
     */
    data class Data(var id: Int, var sort: Int,
                    var school_id: Int, var school_name: String,
                    var code: String, var name: String) : Serializable
}
