/*
 * Supplies the Microsoft account authenticator with the client ID from the gallery config and the
 * scopes from OneDriveSettings.
 */
package onedrive

import com.onedrive.sdk.authentication.MSAAuthenticator
import app.onedrive.OneDriveSettings

internal class OneDriveAuthConfig(private val repository: OneDriveRepository) : MSAAuthenticator() {

    override fun getClientId(): String {
        return repository.oneDriveClientId
    }

    override fun getScopes(): Array<String> {
        return OneDriveSettings.SCOPES
    }
}
