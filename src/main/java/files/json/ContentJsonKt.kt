package files.json

import com.onedrive.sdk.extensions.Item

/**
 * Returns the "@content.downloadUrl" value from the item's raw JSON, or null.
 */
fun Item.downloadUrl(): String? =
    rawObject?.get("@content.downloadUrl")?.asString
