/*
 * Copies account changes reported through AccountListeners into the gallery library's own stores,
 * so each cloud source's sign-in reaches that library. Each callback takes the incoming token,
 * flag or current credential, builds the matching account object and hands it to that source's
 * repository, passing false as the second argument to every save. The Google path merges the new
 * tokens into whatever account is already saved instead of replacing it whole. accountRemoved only
 * logs for the two Google sources.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.util.Log
import com.dropbox.core.android.Auth
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import app.account2.AccountListeners
import app.googlephoto.GoogleRepository
import app.instagram3.InstagramManager
import dropbox.DropboxRepositoryV2
import onedrive.SharedOneDriveRepository

open class FpAccountListenerImpl : AccountListeners.AccountChangeListener {
    override fun googleAccountChanged(accessToken: String?, refreshToken: String?, expireInSeconds: Long?) {
        Log.i("SelectPhoto", "fb to gallery google")
        // With no saved account, an all-null account is used so the merge below still has fields
        // to read.
        val accountSaved = GoogleRepository.instance.getSavedAccount()
            ?: GoogleAccount(null, null, null, null, null, null)
        // Tokens come from the caller; the lifetime comes from the caller or else the saved
        // account; scope, token type and id token are carried over from the saved account.
        val newAccount = GoogleAccount(
            accessToken,
            refreshToken,
            expireInSeconds ?: accountSaved.expires_in,
            accountSaved.scope,
            accountSaved.token_type,
            accountSaved.id_token
        )
        if (expireInSeconds != null) {
            // Only a lifetime passed by the caller sets an absolute expiry; for example, 3600
            // seconds gives now plus 3,600,000 ms.
            newAccount.expire_time = System.currentTimeMillis() + expireInSeconds * 1000L
        }
        // tokens are kept out of the log
        Log.i("SelectPhoto", "account: expires_in=${accountSaved.expires_in}")
        Log.i("SelectPhoto", "new: expires_in=${newAccount.expires_in}")
        GoogleRepository.instance.saveAccount(newAccount, false)
    }

    override fun oneDriveAccountChanged(signedIn: Boolean) {
        Log.i("SelectPhoto", "fb to gallery onedrive")
        // Signed in stores a fixed marker string and signed out stores an empty one, so no real
        // OneDrive token passes through here.
        SharedOneDriveRepository.instance.saveToken(if (signedIn) "onedrive_user_token" else "", false)
    }

    override fun dropboxAccountChanged() {
        // pass the current credential on to gallerylib
        val credential = Auth.getDbxCredential()
        // With no current Dropbox credential, nothing is stored and nothing already stored is
        // cleared.
        if (credential != null) {
            Log.i("SelectPhoto", "fb to gallery dropbox")
            DropboxRepositoryV2.instance.storeCredentialLocally(credential, false)
        }
    }

    override fun instagramAccountChanged(token: String?) {
        Log.i("SelectPhoto", "fb to gallery instagram")
        // The token is passed as given, even when null, along with 0 and the current time in
        // milliseconds.
        val account = InstagramAccount(token, null, 0, System.currentTimeMillis())
        InstagramManager.instance.saveAccount(account, false)
    }

    fun accountRemoved(source: Source) {
        // Only Picasa and GoogleDrive reach the log; every other source hits the empty branch, and
        // no stored account is changed.
        when (source) {
            Source.Picasa,
            Source.GoogleDrive -> {
                Log.i("SelectPhoto", "fb to gallery accountRemoved google")
            }
            else -> {}
        }
    }
}
