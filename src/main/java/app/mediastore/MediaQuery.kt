/*
 * Chooses the PathQuery implementation by SDK level and builds mime-type selections.
 */
package app.mediastore

import android.os.Build

object MediaQuery {

    // The relative_path column is only available from Android Q on
    var pathQuery: PathQuery = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        RelativePathQuery()
    } else {
        DataPathQuery()
    }

    /**
     * Writes one "mime_type =?" per entry, joined by or; two types give "mime_type =? or mime_type
     * =? ". Callers must pass the same number of args, and an empty array gives an empty string.
     */
    fun mimeTypeSelection(mineType: Array<String>): String {
        var selection = ""
        for (i in mineType.indices) {
            selection = if (i != mineType.size - 1) {
                selection + "mime_type =? or "
            } else {
                selection + "mime_type =? "
            }
        }
        return selection
    }
}
