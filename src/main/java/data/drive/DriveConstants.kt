/*
 * Google Drive API strings: the folder MIME type, response field selectors and two fixed ids.
 */
package data.drive

object DriveConstants {
    const val MINE_TYPE_FOLDER = "application/vnd.google-apps.folder"
    /**
     * Wraps FILE_FIELDS' per-file fields in files(...), adding kind and nextPageToken for list
     * responses.
     */
    const val DEFAULT_FIELDS =
        "kind,nextPageToken,files(kind,id,resourceKey,name,mimeType,parents,webViewLink,webContentLink,thumbnailLink,createdTime,md5Checksum,size,imageMediaMetadata(width,height,rotation))"
    const val FILE_FIELDS =
        "kind,id,resourceKey,name,mimeType,parents,webViewLink,webContentLink,thumbnailLink,createdTime,md5Checksum,size,imageMediaMetadata(width,height,rotation)"

    const val SHARE_ID = "share_with_me"
    const val ROOT_ID = "root"
}
