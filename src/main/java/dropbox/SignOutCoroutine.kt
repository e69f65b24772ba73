/*
 * Revokes the stored Dropbox token and silently ignores any failure at all.
 */
package dropbox

internal class SignOutCoroutine(
    private val repository: DropboxRepository
) {

    operator fun invoke() {
        try {
            repository.createClient().auth().tokenRevoke()
        } catch (e: Exception) {
        }
    }

}
