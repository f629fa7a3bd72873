/*
 * Nests a named entry's cities, each with a name and a list of area strings.
 */
package com.galrovex.woairead.entity

data class ProvinceBean(
        var city: List<City>,
        var name: String
) {

    data class City(
            var area: List<String>,
            var name: String
    )
}
