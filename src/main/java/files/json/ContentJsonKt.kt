package files.json

import ob.n_2

/**
 * Returns the "@content.downloadUrl" value from the item's raw JSON, or null.
 */
fun n_2.downloadUrl(): String? =
    B?.get("@content.downloadUrl")?.asString
