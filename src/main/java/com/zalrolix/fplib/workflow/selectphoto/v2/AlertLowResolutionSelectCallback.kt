/*
 * Turns a finished face-detection step into a selection: when invoked, it gives the stored photo
 * and the result, which may be null, to the view with true as the third argument.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class AlertLowResolutionSelectCallback(
    private val view: BaseSelectPhotoView,
    private val selectedPhoto: Photo
) : (WDFaceResult?) -> Unit {
    override fun invoke(result: WDFaceResult?) {
        view.selectPhoto(
            selectedPhoto, result, true
        )
    }
}
