/*
 * Refreshes Google URLs through RemoteUrlManager and repacks its triple as GoogleUrls: first is
 * the full URI, second the thumbnail and third the preview. A null result from the manager is
 * returned as null.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import androidx.annotation.WorkerThread

object GoogleUrlExpiredHandlerImplV2 : GoogleUrlExpiredHandler {

    @WorkerThread
    override fun refreshGoogleDriveUrl(fileId: String): GoogleUrls? {
        val urlPair = RemoteUrlManager.refreshGoogleDiveUrl(fileId)
        return if (urlPair != null) GoogleUrls(urlPair.first, urlPair.second, urlPair.third) else null
    }

    @WorkerThread
    override fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls? {
        val urlPair = RemoteUrlManager.refreshGooglePhotoUrl(mediaItemId)
        return if (urlPair != null) GoogleUrls(urlPair.first, urlPair.second, urlPair.third) else null

    }

}
