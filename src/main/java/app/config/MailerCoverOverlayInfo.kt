/*
 * Holds an overlay image URL, its size and its placement edges.
 */
package app.config

data class MailerCoverOverlayInfo(
    @JvmField val url: String,
    var width: Int,
    var height: Int,

    var left: Int,
    var top: Int,
    var right: Int,
    var bottom: Int
)
