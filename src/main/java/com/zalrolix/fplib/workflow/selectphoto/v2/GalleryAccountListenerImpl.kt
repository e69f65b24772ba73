/*
 * Handles the reverse direction: account changes raised through AccountChangeHub are written into
 * this module's per-source providers. Each callback logs, then passes the new token or state on to
 * the matching provider, with false as the last argument wherever a flag is passed.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.util.Log
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.UserInfo
import app.events.AccountChangeHub

class GalleryAccountListenerImpl : AccountChangeHub.AccountChangeListener {
    override fun googleAccountChanged(account: GoogleAccount) {
        Log.i("SelectPhoto", "gallery to fp google")
        // A missing expires_in is saved as 0, and the two null arguments are passed unchanged.
        GoogleAPIProvider.saveOAuthToken(
            "google_account_pref",
            null,
            null,
            account.access_token,
            account.refresh_token,
            account.expires_in ?: 0L,
            false
        )
    }

    /**
     * This is not an interface override, so callers must invoke it directly to store the user's
     * id, name, email and picture.
     */
    fun googleUserInfoChanged(userInfo: UserInfo) {
        Log.i("SelectPhoto", "gallery to fp google user info")
        GoogleAPIProvider.saveUserInfo(
            "google_account_pref",
            userInfo.id,
            userInfo.name,
            userInfo.email
        )
        GoogleAPIProvider.saveUserIcon(userInfo.picture)
    }

    override fun oneDriveAccountChanged(signedIn: Boolean) {
        Log.i("SelectPhoto", "gallery to fp onedrive")
        // The provider is always given true here.
        OneDriveGalleryProvider.saveInfo(true, false)
    }

    override fun dropboxAccountChanged() {
        Log.i("SelectPhoto", "gallery to fp dropbox")
        // No account data is passed; storeKeys is called with only the false flag.
        DropboxGalleryProvider.storeKeys(false)
    }

    override fun instagramAccountChanged(token: String) {
        Log.i("SelectPhoto", "gallery to fp instagram")
        InstagramGalleryProvider.saveToken(token, false)
    }
}
