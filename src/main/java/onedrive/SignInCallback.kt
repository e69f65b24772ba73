package onedrive

import com.onedrive.sdk.core.ClientException
import drive.OneDriveAccount
import tasks.ClientCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SignInCallback(
    private val continuation: Continuation<OneDriveAccount?>,
    private val repository: OneDriveRepository
) : ClientCallback<OneDriveAccount?> {
    /**
     * Errors resume the caller with null, never with an exception.
     */
    override fun failure(error: ClientException) {
        continuation.resume(null)
    }

    override fun success(result: OneDriveAccount?) {
        // Token is saved only if the full chain is non-null; resume happens regardless.
        result?.session?.accountInfo?.accessToken?.let(repository::saveToken)
        continuation.resume(result)
    }
}
