/*
 * Holds paging cursors and the links to the next and previous pages.
 */
package com.zalrolix.gallerylib.instagram.bean

import com.zalrolix.gallerylib.bean.zalrolix.Cursors
import java.io.Serializable

data class Paging (
	val cursors : Cursors?,
	val next : String?,
    val previous : String?
) : Serializable
