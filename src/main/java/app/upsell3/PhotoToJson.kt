package app.upsell3

import app.upload.ImageUploader
import app.upload.SelectedPhoto
import org.json.JSONObject

/**
 * Starts the upload of a photo and returns its JSON result, or an empty object.
 */
object PhotoToJson : (SelectedPhoto) -> JSONObject {
    /**
     * Always returns a non-null object, and a null upload result gives a new empty one.
     */
    override fun invoke(photo: SelectedPhoto) = ImageUploader.startUpload(photo) ?: JSONObject()
}
