/*
 * Holds the full, thumbnail and preview URLs from a refresh.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

data class GoogleUrls (
    val uri: String,
    val thumbnail: String,
    val preview: String,
)
