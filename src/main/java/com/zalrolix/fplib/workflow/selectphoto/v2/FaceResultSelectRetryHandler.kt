/*
 * Face-detection callback for a retry. It selects the given photo in the view with the new result,
 * passing true as the third argument.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

private class FaceResultSelectRetryHandler(
    private val view: BaseSelectPhotoView,
    private val photo: Photo
) : (WDFaceResult) -> Unit {
    override fun invoke(value: WDFaceResult) {
        view.selectPhoto(photo, value, true)
    }
}
