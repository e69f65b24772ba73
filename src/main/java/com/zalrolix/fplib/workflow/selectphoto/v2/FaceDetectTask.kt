/*
 * Runs face detection for one photo as a background task and hands the result, which may be null,
 * to onPostFaceDetect. onPreExecute first looks up a cached result. A cache hit skips the loading
 * dialog, and doInBackground then skips detection, so the task needs onPreExecute to run before
 * doInBackground. onPostExecute closes the dialog and then calls the callback.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.blackbar.doRemovePhotoBlackBar
import app.blackbar.isPhotoNeedRemoveBlackBar
import app.core3.AppState
import app.facedata.base.FaceDetectionManager
import app.gallery.convert.readExif
import app.product.ProductType
import app.toggle.FeatureToggles
import app.ui3.LoadingDialogs
import app.util2.BackgroundTask
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fpuk.R
import kotlinx.coroutines.runBlocking

class FaceDetectTask(
    private val photo: Photo,
    private val view: BaseSelectPhotoView,
    private val onPostFaceDetect: (result: WDFaceResult?) -> Unit
) : BackgroundTask() {

    /**
     * Filled by the cache lookup or by detection; if both give null, onPostFaceDetect receives
     * null.
     */
    private var faceResult: WDFaceResult? = null

    override fun doInBackground() {
        // Black bar removal runs only for JallaTor with the toggle on, before detection.
        if (AppState.getAppName() == ProductType.JallaTor) {
            if (FeatureToggles.getToggleValue("remove_black_bar_switch")) {
                if (isPhotoNeedRemoveBlackBar(photo)) {
                    // runBlocking waits on the suspending EXIF read, so the data is loaded before
                    // the black bars are removed.
                    runBlocking {
                        photo.readExif()
                    }
                    doRemovePhotoBlackBar(photo)
                }
            }
        }
        // Detects only when the cache lookup found nothing.
        if (faceResult == null) {
            FaceDetectionManager.getInstance()
            faceResult = FaceDetectionManager.detectFromPhoto(photo)
        }
    }

    override fun onPostExecute() {
        // With no activity, the callback is not called at all.
        val activity = view.activity ?: return
        // A finishing activity skips only the dismissal; the callback still runs.
        if (!activity.isFinishing)
            LoadingDialogs.dismissProgress(activity)
        onPostFaceDetect(faceResult)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        // A cached result skips the loading dialog
        faceResult = FaceDetectionManager.getInstance().queryCachedResult(photo)
        if (faceResult != null) return
        // With no activity, no dialog is shown, but detection still goes ahead.
        val activity = view.activity ?: return
        LoadingDialogs.showLoadingDialog(
            "",
            view.context.getString(R.string.TXT_LOADING),
            false,
            activity
        )
    }
}
