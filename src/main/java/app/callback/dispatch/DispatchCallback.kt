package app.callback.dispatch

import app.upload.ImageUploader
import app.upload.SelectedPhoto
import io.reactivex.rxjava3.functions.Function

// Several callbacks share this class; kind picks the behaviour where they share a method.
class DispatchCallback
(val kind: Int) : Function<Any, Any>
{
    /**
     * Uploads the selected photo and gives the server's response.
     */
    override fun apply(obj: Any): Any {
        return ImageUploader.startUpload(obj as SelectedPhoto)
            ?: throw NullPointerException("The mapper function returned a null value.")
    }
}
