/*
 * Holds one photo slot's rectangle, corner margins and assigned photo url; the fields are edited
 * in place.
 */
package app.valrebex.banner

data class ValreBexBannerInfo(
    var url: String = "",
    var left: Int,
    var top: Int,
    var right: Int,
    var bottom: Int,
    var margins: List<Int>
)
