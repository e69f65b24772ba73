package onedrive

import drive.OneDriveItem
import options.QueryOption
import app.onedrive.OneDriveSettings

private class GetFileCoroutine(
    private val repository: OneDriveRepository,
    private val itemId: String
) {
    /**
     * No client or any exception yields null, so a missing item looks like a failure.
     */
    operator fun invoke(): OneDriveItem? = try {
        repository.client?.getGraphClient()?.item(itemId)?.buildRequest()?.apply {
            queryOptions.add(QueryOption("expand", OneDriveSettings.EXPAND_FIELDS))
        }?.get()
    } catch (exception: Exception) {
        null
    }
}
