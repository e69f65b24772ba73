/*
 * Wraps one optional print metadata value, so callers must handle null.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class Photo(val printMetadata: PrintMetadata?)
