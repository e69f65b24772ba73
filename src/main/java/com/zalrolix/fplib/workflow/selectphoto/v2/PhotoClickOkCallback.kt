/*
 * Finishes the OK choice after face detection. It calls the return type's OK listener if there is
 * one, selects the photo through the two-argument selectPhoto, and dismisses the dialog.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class PhotoClickOkCallback(
    private val returnType: SelectPhotoPicker.PhotoWillSelectReturnType,
    private val dialog: DialogInterface,
    private val which: Int,
    private val view: BaseSelectPhotoView,
    private val photo: Photo
) : (WDFaceResult?) -> Unit {
    override fun invoke(result: WDFaceResult?) {
        // When the listener is null this is skipped, and the selection and dismissal still run.
        returnType.okListener?.onClick(dialog, which)
        view.selectPhoto(
            photo, result
        )
        // Dismissal comes last, after both the listener and the selection have run.
        dialog.dismiss()
    }
}
