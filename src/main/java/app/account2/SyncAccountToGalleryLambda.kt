/*
 * Copies Instagram, OneDrive and Google sign-in state from the gallery providers into this app's
 * repositories, each save passing false as its second argument. The Instagram and Google records
 * get the current time as their expiry fields.
 */
package app.account2

import app.googlephoto.GoogleRepository
import app.instagram3.InstagramManager
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import onedrive.SharedOneDriveRepository

// Syncs the stored account status to the gallery library
suspend fun syncAccountToGalleryLibrary() {
    val instagramToken = InstagramGalleryProvider.readToken()
    val instagramAccount = InstagramAccount(
        access_token = instagramToken,
        expiration_time = System.currentTimeMillis()
    )
    InstagramManager.instance.saveAccount(instagramAccount, false)
    val isOnedriveSigned = OneDriveGalleryProvider.readInfo()
    // A signed-in OneDrive state is saved as a fixed marker string, a signed-out state as an empty
    // string.
    SharedOneDriveRepository.instance.saveToken(if(isOnedriveSigned) "onedrive_user_token" else "", false)
    val gaccount = GoogleAPIProvider.getUserOAuthInfo()
    // The cast throws when the key is missing or its value is not a String, so the token becomes
    // null and the sync goes on.
    val accessToken = try {
        gaccount.get("access_token") as String
    } catch (e: Exception) {
        null
    }
    val refreshToken = try {
        gaccount.get("refresh_token") as String
    } catch (e: Exception) {
        null
    }
    // Scope, token type and ID token come from the saved Google account, or are null when none is
    // saved; only the two tokens come from the provider.
    val accountRecord = (GoogleRepository.instance.getSavedAccount() ?: GoogleAccount(
        null,
        null,
        null,
        null,
        null,
        null
    ))
    val account = GoogleAccount(
        accessToken,
        refreshToken,
        0,
        accountRecord.scope,
        accountRecord.token_type,
        accountRecord.id_token
    )
    account.expire_time = System.currentTimeMillis()

    GoogleRepository.instance.saveAccount(account, false)
}
