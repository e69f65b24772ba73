/*
 * Holds an app client id plus constant OneDrive scope names, a thumbnails expand value and the
 * root item id.
 */
package app.onedrive

class OneDriveSettings(val clientId: String) {

    companion object {
        @JvmField
        val SCOPES = arrayOf(
            "onedrive.readwrite",
            "onedrive.appfolder",
            "wl.offline_access",
        )
        val EXPAND_FIELDS = "thumbnails"
        val ROOT_ID = "root"
    }

}
