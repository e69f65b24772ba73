/*
 * Base for tasker jobs that each handle one photo. runTask rebuilds a SelectedPhoto from the
 * task's input data and passes it to the subclass's processPhoto. If the photo cannot be rebuilt,
 * runTask fails before the subclass runs. PhotoDataConverter maps a SelectedPhoto to and from
 * WorkData. fromData reads exactly the keys that toData writes, so renaming a key in one method
 * means renaming it in the other.
 */
package com.zalrolix.fplib.upload.imageupload

import android.content.Context

import app.tasks2.TaskWorker.Result
import app.tasks2.WorkData
import app.upload.SelectedPhoto

import apiclient.ApiClient

import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.taskmanager.Tasker
import com.zalrolix.taskmanager.TaskerParameters

abstract class PhotoUploader(appContext: Context, taskerParameters: TaskerParameters)
    : Tasker(appContext, taskerParameters) {

    /**
     * Being final, this conversion step cannot be bypassed by subclasses. A null from fromData
     * yields a plain failure without calling processPhoto.
     */
    final override fun runTask(): Result {
        val photo = PhotoDataConverter.fromData(taskerParameters.inputData)
            ?: return Result.factory.failure()
        return processPhoto(photo)
    }

    abstract fun processPhoto(photo: SelectedPhoto): Result

    object PhotoDataConverter {
        fun toData(photo: SelectedPhoto): WorkData {
            // Several keys differ from their field names: remoteId goes under "preview",
            // thumbnailUrl under "uri" and preview under "isJustForPreview". Match by key, not by
            // name.
            val dataBuilder: WorkData.WorkDataBuilder = WorkData.WorkDataBuilder().apply {
                put(photo.category, "category")
                put(photo.cartId, "cartID")
                put(photo.itemId, "itemID")
                put(photo.photoId, "photoID")
                put(photo.filePath, "filePath")
                put(photo.fileSize, "fileSize")
                put(photo.hash, "fileCheckSum")
                put(photo.remoteName, "filePathFallBack")
                put(photo.source.name, "photoSource")
                // fromData reads this value straight from the values map and accepts it only if it
                // is a Long.
                put(photo.createdTimestamp, "photoCreatedTimestamp")
                put(photo.sourceType.name, "sourceType")
                put(photo.remoteId, "preview")
                put(photo.thumbnailUrl, "uri")
                put(photo.samplePhoto, "isSamplePhoto")
                put(photo.sku, "skuKey")
                put(photo.mimeType, "mimeType")
                put(photo.clientOrientation, "clientOri")
                put(photo.preview, "isJustForPreview")
                put(photo.exifWidth, "widthInExif")
                put(photo.exifHeight, "heightInExif")
                put(photo.mediaStoreWidth, "widthInMediaStore")
                put(photo.mediaStoreHeight, "heightInMediaStore")
                put(photo.fileWidth, "widthInFile")
                put(photo.fileHeight, "heightInFile")
                // cropPhoto is stored under "notCropNorriroOutImage"; fromData reads the same
                // key back.
                put(photo.cropPhoto, "notCropNorriroOutImage")
            }
            return dataBuilder.build()
        }

        /**
         * A missing value for category, cartID, itemID, photoID, filePath, photoSource or
         * sourceType makes the whole method return null. For example, input lacking "cartID" gives
         * null. The other three strings may be null. An unknown name in photoSource or sourceType
         * makes the enum valueOf throw IllegalArgumentException rather than return null.
         */
        fun fromData(data: WorkData): SelectedPhoto? { return SelectedPhoto(
            data.getString("category")
                ?: return null,
            data.getString("cartID")
                ?: return null,
            data.getString("itemID")
                ?: return null,
            data.getString("photoID")
                ?: return null,
            data.getString("filePath")
                ?: return null,
            data.getString("fileSize"),
            data.getString("fileCheckSum"),
            data.getString("filePathFallBack"),
            Source.valueOf(
                data.getString("photoSource")
                    ?: return null
            ),
            (data.values["photoCreatedTimestamp"] as? Long) ?: 0L,
            ApiClient.ServerType.valueOf(
                data.getString("sourceType")
                    ?: return null
            )
        ).apply {
            thumbnailUrl = data.getString("uri")
            remoteId = data.getString("preview")
            samplePhoto = data.getBoolean("isSamplePhoto")
            sku = data.getString("skuKey")
            mimeType = data.getString("mimeType")
            preview = data.getBoolean("isJustForPreview")
            // The orientation and all six dimension fields default to -1 when their key is absent.
            clientOrientation = data.getInt("clientOri", -1)
            mediaStoreWidth = data.getInt("widthInMediaStore", -1)
            mediaStoreHeight = data.getInt("heightInMediaStore", -1)
            exifWidth = data.getInt("widthInExif", -1)
            exifHeight = data.getInt("heightInExif", -1)
            fileWidth = data.getInt("widthInFile", -1)
            fileHeight = data.getInt("heightInFile", -1)
            cropPhoto = data.getBoolean("notCropNorriroOutImage")
        } }
    }
}
