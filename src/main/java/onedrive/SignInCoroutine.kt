/*
 * Always starts a new interactive login and stores its result as the repository client. Returns
 * null on any exception.
 */
package onedrive

import android.app.Activity

class SignInCoroutine(private val repository: OneDriveRepository, private val activity: Activity) {
    suspend operator fun invoke() = try {
        repository.run {
            client = createOneDriveClient(activity)
        }
        repository.client
    } catch (exception: Exception) {
        null
    }
}
