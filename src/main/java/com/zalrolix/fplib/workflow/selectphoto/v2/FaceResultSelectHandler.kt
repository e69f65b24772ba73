/*
 * Face-detection callback that selects the given photo in the view with the detected result,
 * passing true as the third argument.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

private class FaceResultSelectHandler(
    private val view: BaseSelectPhotoView,
    private val photo: Photo
) : (WDFaceResult) -> Unit {
    override fun invoke(value: WDFaceResult) {
        view.selectPhoto(photo, value, true)
    }
}
