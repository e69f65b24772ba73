/*
 * Sets the photo's apply-all flag before giving the photo and the face result to the view, so the
 * flag is already true when selectPhoto runs.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class HalfScreenApplyAllCallback(
    private val photo: Photo,
    private val view: BaseSelectPhotoView
) : (WDFaceResult?) -> Unit {
    override fun invoke(result: WDFaceResult?) {
        photo.isApplyAll = true
        view.selectPhoto(
            photo, result, true
        )

    }
}
