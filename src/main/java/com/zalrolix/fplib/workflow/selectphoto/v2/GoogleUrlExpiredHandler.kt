/*
 * Defines how to get fresh Drive and Google Photos URLs for an item id, returning null when that
 * fails. The companion forwards static calls to GoogleUrlExpiredHandlerImplV2, so callers need not
 * choose an implementation.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import androidx.annotation.WorkerThread

interface GoogleUrlExpiredHandler {
    @WorkerThread
    fun refreshGoogleDriveUrl(fileId: String): GoogleUrls?

    @WorkerThread
    fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls?

    companion object {
        @WorkerThread
        fun refreshGoogleDriveUrl(fileId: String): GoogleUrls? {
            return GoogleUrlExpiredHandlerImplV2.refreshGoogleDriveUrl(fileId)
        }

        @WorkerThread
        fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls? {
            return GoogleUrlExpiredHandlerImplV2.refreshGooglePhotoUrl(mediaItemId)
        }
    }
}
