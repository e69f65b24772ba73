/*
 * Keeps one lazily created GoogleDriveRepository; Kotlin reads it via instance, Java via the
 * static InstanceHolder.getInstance(), both from the same Lazy.
 */
package gallery.googledrive

import app.garlevel.DriveHelper

class GoogleDriveRepository : DriveHelper() {
    companion object {

        private val lazyInstance: Lazy<GoogleDriveRepository> =
            lazy { GoogleDriveRepository() }

        val instance: GoogleDriveRepository
            get() = lazyInstance.value
    }

    object InstanceHolder {
        @JvmStatic
        fun getInstance(): GoogleDriveRepository {
            return lazyInstance.value
        }
    }
}
