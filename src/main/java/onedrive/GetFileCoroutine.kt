package onedrive

import com.onedrive.sdk.extensions.Item
import app.onedrive.OneDriveSettings

private class GetFileCoroutine(
    private val repository: OneDriveRepository,
    private val itemId: String
) {
    /**
     * No client or any exception yields null, so a missing item looks like a failure.
     */
    operator fun invoke(): Item? = try {
        repository.client?.drive?.getItems(itemId)?.buildRequest()
            ?.expand(OneDriveSettings.EXPAND_FIELDS)
            ?.get()
    } catch (exception: Exception) {
        null
    }
}

/**
 * Fetches one drive item again, with its thumbnails, on the calling thread.
 */
fun OneDriveRepository.getItem(itemId: String): Item? = GetFileCoroutine(this, itemId)()
