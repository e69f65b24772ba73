package onedrive

import auth.AuthConfig
import app.onedrive.OneDriveSettings

internal class OneDriveAuthConfig(private val repository: OneDriveRepository) : AuthConfig() {

    /**
     * Reading the client id throws IllegalArgumentException when the gallery config lacks
     * oneDriveConfig.
     */
    override fun getClientId(): String {
        return repository.oneDriveClientId
    }

    override fun getScopes(): Array<String> {
        return OneDriveSettings.SCOPES
    }
}
