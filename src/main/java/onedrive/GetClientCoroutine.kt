/*
 * Runs an interactive login only when a token is already saved, then returns whatever client the
 * repository holds.
 */
package onedrive

import android.app.Activity
import com.onedrive.sdk.extensions.IOneDriveClient

internal class GetClientCoroutine(private val repository: OneDriveRepository, private val activity: Activity) {
    suspend operator fun invoke(): IOneDriveClient? {
        repository.run {
            if (isSignedIn) client = createOneDriveClient(activity)
        }
        return repository.client
    }
}
