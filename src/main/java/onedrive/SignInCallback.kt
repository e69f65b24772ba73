/*
 * Bridges the SDK login callback to the suspended createOneDriveClient call. It resumes that call
 * with the client, or with null on failure.
 */
package onedrive

import com.onedrive.sdk.concurrency.ICallback
import com.onedrive.sdk.core.ClientException
import com.onedrive.sdk.extensions.IOneDriveClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SignInCallback(
    private val continuation: Continuation<IOneDriveClient?>,
    private val repository: OneDriveRepository
) : ICallback<IOneDriveClient?> {
    override fun failure(error: ClientException) {
        continuation.resume(null)
    }

    override fun success(result: IOneDriveClient?) {
        // Saves the token and notifies listeners before resuming, so the caller already sees a
        // stored token.
        result?.authenticator?.accountInfo?.accessToken?.let { repository.saveToken(it) }
        continuation.resume(result)
    }
}
