/*
 * Serializable pair of nullable paging cursor strings.
 */
package com.zalrolix.gallerylib.bean.zalrolix

import java.io.Serializable

data class Cursors(val after: String?, val before: String?) : Serializable
