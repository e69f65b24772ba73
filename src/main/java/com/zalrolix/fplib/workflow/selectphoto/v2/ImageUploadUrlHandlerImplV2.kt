/*
 * Offers the same three operations as ImageUploadUrlHandlerImplV1, but each one checks the photo's
 * source first, hands the work to RemoteUrlManager and copies the results back onto the
 * SelectedPhoto.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.text.TextUtils
import app.gallery.convert.toSOURCE
import app.log.HashUtils
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import com.zalrolix.fplib.workflow.selectphoto.common.Source

object ImageUploadUrlHandlerImplV2 {

    /**
     * Succeeds only for Google Drive photos whose downloaded file hashes to the photo's stored
     * hash; a null or empty local path counts as failure.
     */
    fun downloadGoogleDriveFileContent(photo: SelectedPhoto, localPath: String): Boolean {
        if (photo.source != Source.GoogleDrive) {
            return false
        }
        val tempFile = RemoteUrlManager.googleDriveLocalUrl(photo.filePath, photo.photoId, localPath)
        if (tempFile != null && tempFile.isNotEmpty()) {
            return photo.hash == HashUtils.getFileHash(tempFile)
        }
        return false
    }

    fun getRemoteUploadUrl(photo: SelectedPhoto): String? {
        return RemoteUrlManager.remoteUrl(photo.source.toSOURCE(), photo.photoId, photo.filePath)
    }

    /**
     * Only Picasa photos are refreshed; the pair's first value becomes filePath and thumbnailUrl,
     * the second becomes remoteId, and the listener matching the category is told the upload
     * started.
     */
    fun refreshGooglePhotoUrl(photo: SelectedPhoto): String? {
        if (photo.source != Source.Picasa) {
            return null
        }
        val res =  RemoteUrlManager.refreshGooglePhotoUrl(photo.photoId)
        if (res == null) {
            return null
        }
        val url = res.first
        photo.filePath = url

        if (!TextUtils.isEmpty(photo.filePath)) {
            photo.thumbnailUrl = photo.filePath
            photo.remoteId = res.second
            if (photo.category == "normal") {
                val uploadListener = ImageUploadManager.imageUploadNoramlListener
                uploadListener?.onUploadStarted(photo)
            } else {
                val uploadListener = ImageUploadManager.imageUploadGarlevelListener
                uploadListener?.onUploadStarted(photo)
            }
        }

        return photo.filePath
    }

}
