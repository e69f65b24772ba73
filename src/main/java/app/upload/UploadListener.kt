package app.upload

/**
 * Told by ImageUploadManager.showUploadProgress how the upload of a list of photos ends:
 * [onContinue] when every photo is uploaded already, [onUploadComplete] when the progress screen
 * has finished.
 */
interface UploadListener {
    fun onContinue()

    fun onUploadComplete()
}
