/*
 * Tasker job that uploads one selected photo and reports the outcome. Sample photos take a canned
 * response instead of a network upload. Other photos go through ImageUploader with a progress
 * listener bound to this task. A response counts as success only when its "result" flag is true.
 * Success notifies the category's listener, reports full progress and returns the response text.
 * Any other response notifies cancellation and sends an analytics event.
 */
package com.zalrolix.fplib.upload.imageupload

import android.content.Context

import app.event.PhotoSelectEvent
import app.log.Logger
import app.tasks2.TaskWorker.Result
import app.tasks2.WorkData
import app.upload.ImageUploadManager
import app.upload.ImageUploader
import app.upload.PhotoUploadProgressListener
import app.upload.SampleUploadResponses
import app.upload.SelectedPhoto

import com.zalrolix.taskmanager.TaskerParameters
import com.viewpagerindicator.AnalyticsHolder
import org.json.JSONObject

class ImageUpload(appContext: Context, taskerParameters: TaskerParameters) :
    PhotoUploader(appContext, taskerParameters) {
    override fun processPhoto(photo: SelectedPhoto): Result {
        val uploadResponse: JSONObject? = if (photo.samplePhoto) {
            SampleUploadResponses.getSampleUploadJson()
        } else {
            try {
                Logger.i("ImageUploadManager", "startUpload" + photo.itemId)
                ImageUploader.startUpload(photo, PhotoUploadProgressListener(photo, this))
            } catch (e: Exception) {
                // The exception text is stored under the key "Exception". This early return skips
                // both listeners and the analytics event sent on the failure branch below.
                return Result.Failure(WorkData.WorkDataBuilder().apply { put(e.toString(), "Exception") }.build())
            }
        }
        Logger.i("ImageUploadManager", "upload task response")
        // A null response or a missing or non-boolean "result" reads as false and lands in the
        // cancellation branch.
        return if (uploadResponse != null && uploadResponse.optBoolean("result", false)) {
            // Only category "normal" goes to the normal listener; every other category goes to the
            // garlevel one.
            if (photo.category == "normal") {
                ImageUploadManager.imageUploadNoramlListener?.onUploadFinished(photo, uploadResponse)
            } else {
                ImageUploadManager.imageUploadGarlevelListener?.onUploadFinished(photo, uploadResponse)
            }
            // Report the finished upload as full progress
            val progressData = WorkData(HashMap<String, Any>().also {
                it["progress"] = 1F
            })
            WorkData.validate(progressData)
            taskerParameters.progressUpdater.updateProgress(appContext, taskerParameters.id, progressData)
            // The whole response JSON is passed back as a string under "result".
            return Result.Success(
                WorkData.WorkDataBuilder()
                    .apply { put(uploadResponse.toString(), "result") }
                    .build()
            )
        } else {
            if (photo.category == "normal") {
                ImageUploadManager.imageUploadNoramlListener?.onUploadCancelled()
            } else {
                ImageUploadManager.imageUploadGarlevelListener?.onUploadCancelled()
            }
            // This event is sent only when a response arrived but was not successful, not when the
            // upload threw.
            AnalyticsHolder.listener?.onEvent(PhotoSelectEvent(photo.photoId))
            Result.factory.failure()
        }
    }

}
