/*
 * Holds three optional Size values under the keys m, ms and s.
 */
package com.zalrolix.gallerylib.jallator.bean

data class Sizes(
    val m: Size?,
    val ms: Size?,
    val s: Size?
)
