/*
 * Top-level entry points for a SelectedPhoto: fetching its upload URL, refreshing a Google Photos
 * URL and downloading Drive content to a local path. Each one forwards to
 * ImageUploadUrlHandlerImplV2 and is marked for worker threads.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import androidx.annotation.WorkerThread
import app.upload.SelectedPhoto

@WorkerThread
fun getRemoteUploadUrl(photo: SelectedPhoto): String? {
    return ImageUploadUrlHandlerImplV2.getRemoteUploadUrl(photo)
}

@WorkerThread
fun refreshGooglePhotoUrl(photo: SelectedPhoto): String? {
    return ImageUploadUrlHandlerImplV2.refreshGooglePhotoUrl(photo)
}

@WorkerThread
fun downloadGoogleDriveFileContent(photo: SelectedPhoto, localPath: String): Boolean {
    return ImageUploadUrlHandlerImplV2.downloadGoogleDriveFileContent(photo, localPath)
}
