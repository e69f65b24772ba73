/*
 * When detection reports back, it selects the held photo on the view, passing the result, which
 * may be null, and the flag true.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class HalfScreenSelectCallback4(
    private val view: BaseSelectPhotoView,
    private val photo: Photo
) : (WDFaceResult?) -> Unit {
    override fun invoke(result: WDFaceResult?) {
        view.selectPhoto(
            photo, result, true
        )
    }
}
