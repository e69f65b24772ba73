/*
 * Forwards upload progress for one photo. Each callback logs the value with the photo id, wraps it
 * under the key progress in WorkData, and passes that to the running ImageUpload task's progress
 * updater along with the task id.
 */
package app.upload

import app.tasks2.Logger
import app.tasks2.WorkData
import com.zalrolix.fplib.upload.imageupload.ImageUpload
import requestbody.ProgressRequestBody

class PhotoUploadProgressListener(val photo: SelectedPhoto, val imageUpload: ImageUpload) :
    ProgressRequestBody.ProgressListener {
    override fun onProgress(progress: Int) {
        Logger.holder.getInstance().info("doUploadPhoto", "${photo.photoId} : progress $progress")
        val data = WorkData(
            hashMapOf<String, Any>(
                Pair("progress", progress)
            )
        )

        WorkData.toByteArray(data)
        // 通过任务参数上报进度
        val parameters = imageUpload.taskerParameters
        parameters.progressUpdater.updateProgress(imageUpload.appContext, parameters.id, data)
    }
}
