/*
 * Holds gold as text, points as a Double, a count and a list of entry records.
 */
package com.galrovex.woairead.entity

data class MyGoldBean(
        var data: List<Data>,
        var gold: String,
        var points: Double,
        var count: Int
) {

    /**
     * Each entry keeps its expense, income and time as strings.
     */
    data class Data(
            var expense: String,
            var income: String,
            var time: String,
            var type: String,
            var uid: Int
    )
}
