/*
 * Runs one page of a Drive file query and always returns an AlviZaResponse instead of throwing.
 * Files become DriveGalleryItems, optionally filtered, with the page token passed back for the
 * next call; a missing service, an auth failure or any other exception yields an empty list with
 * the error set, and auth failures are also sent to AuthErrorHub.
 */
package gallery.googledrive

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import data.drive.DriveConstants
import app.garlevel.DriveHelper
import app.drive.gallery.DriveGalleryItem
import app.drive.gallery.AlviZaResponse
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.gallery6.GallerySourceType
import app.gallery7.GalleryLayouts

suspend fun DriveHelper.searchFilesSuspend(
    query: String,
    nextPageSize: Int,
    nextPageToken: String?
) =
    try {
        val drive = DriveHelper.createDriveService()
        if (drive != null) {
            val request = drive.Files().list()
                .setQ(query)
                .setFields(DriveConstants.DEFAULT_FIELDS)
                .setPageSize(nextPageSize)

            // The first page is requested without a token; later calls pass the token from the
            // previous response.
            if (nextPageToken != null) request.setPageToken(nextPageToken)
            val results = request.execute()

            val driveItemList = results.files.map {
                DriveGalleryItem(it)
            }.toMutableList()
            // When driveReady is set, items for which GalleryLayouts.isSquare returns true are
            // dropped, so a page can hold fewer than nextPageSize items.
            if (DriveHelper.driveReady) {
                driveItemList.removeIf(FunctionPredicate(0, IsSquareFilter))
            }

            AlviZaResponse(
                items = driveItemList,
                nextPageToken = results.nextPageToken,
                error = null
            )
        } else {
            AlviZaResponse(
                items = mutableListOf(),
                nextPageToken = null,
                error = RuntimeException("Google account Error!")
            )
        }
    } catch (e: UserRecoverableAuthIOException) {

        // This catch precedes the generic one so token failures reach AuthErrorHub before the
        // error is returned.
        AuthErrorHub.notifyAuthError(
            GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE,
            AuthErrorCode.GOOGLEDRIVE_AUTH_ERROR,
            "GoogleDrive Account token invalid"
        )

        AlviZaResponse(
            items = mutableListOf(),
            nextPageToken = null,
            error = e
        )
    } catch (e: Exception) {

        AlviZaResponse(
            items = mutableListOf(),
            nextPageToken = null,
            error = e
        )
    }

internal object IsSquareFilter : Function1<DriveGalleryItem, Boolean> {
    override fun invoke(it: DriveGalleryItem): Boolean {
        return GalleryLayouts.isSquare(it)
    }
}
