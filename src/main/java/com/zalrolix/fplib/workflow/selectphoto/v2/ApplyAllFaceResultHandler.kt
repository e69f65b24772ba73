/*
 * Handles a face-detection result for the "apply to all" choice. Inside the view's lifecycle
 * coroutine scope it sets the photo's apply-all flag, waits for the view to finish selecting the
 * photo with that result, calls the dialog's confirm listener, and then refreshes the title and
 * menu, in that order.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import kotlinx.coroutines.launch

private class ApplyAllFaceResultHandler(
    private val view: BaseSelectPhotoView,
    private val photo: Photo,
    private val type: SelectPhotoPicker.PhotoWillSelectReturnType,
    private val dialog: DialogInterface,
    private val which: Int
) : (WDFaceResult) -> Unit {
    override fun invoke(faceResult: WDFaceResult) {
        // If the view has no lifecycle owner in its tree, the call returns at once: the photo is
        // not selected and no listener is called.
        val scope = view.findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        scope.launch {
            // This is set before the await, so the selection already sees the flag.
            photo.isApplyAll = true

            view.awaitSelectPhoto(photo, faceResult)

            // 回调确认按钮
            type.okListener?.onClick(dialog, which)

            // This runs after the listener, so the title and menu show any state the listener
            // changed.
            view.refreshTitleAndMenu()
        }
    }
}
