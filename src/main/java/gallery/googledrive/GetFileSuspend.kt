/*
 * Fetches one Drive file's metadata by id with DriveConstants.FILE_FIELDS, returning null when no
 * service exists or anything throws.
 */
package gallery.googledrive

import com.google.api.services.drive.model.File
import data.drive.DriveConstants
import app.garlevel.DriveHelper

suspend fun DriveHelper.getFileSuspend(fileId: String): File? =
    try {
        DriveHelper.createDriveService()
            ?.files()
            ?.get(fileId)
            ?.apply {
                setFields(DriveConstants.FILE_FIELDS)
            }?.execute()
    } catch (e: Exception) {
        null
    }
