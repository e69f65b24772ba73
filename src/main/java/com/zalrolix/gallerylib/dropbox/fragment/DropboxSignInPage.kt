/*
 * Dropbox sign-in screen: it hands a fixed title, button text, hint, source type and icon to
 * BaseSignInFragment, and startSignIn opens Dropbox's OAuth2 PKCE flow. On each resume, onResume
 * looks for a credential, first in DropboxRepositoryV2's local store and then from Auth once the
 * flow has returned, saving the Auth one locally. With a credential it asks the parent
 * DropboxFragment to show the main page; without one it may start sign-in automatically.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import androidx.fragment.app.activityViewModels
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.http.OkHttp3Requestor
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import dropbox.DropboxRepositoryV2
import app.dropbox.DropboxSearchViewModel
import app.activity.tracker.GalleryManager
import app.gallery6.GallerySourceType
import app.gallery7.UiResources

class DropboxSignInPage : BaseSignInFragment() {

    private val viewModel by activityViewModels<DropboxSearchViewModel>()

    private val sourceType = GallerySourceType.GALLERY_SOURCE_DROPBOX

    private val titleText = UiResources.resToString(R.string.g_dropbox_signin_title)

    private val btnText = UiResources.resToString(R.string.g_dropbox_signin_button)

    /**
     * This relies on titleText being declared above it, because Kotlin runs property initializers
     * in declaration order.
     */
    private val hintText = getSignInHint(titleText)

    private val iconResId = R.drawable.g_ic_gallery_dropbox

    override val buttonText: String get() = btnText

    override val description: String get() = hintText

    override val title: String get() = titleText

    override val source: GallerySourceType get() = sourceType

    override val imageResId: Int get() = iconResId

    override fun startSignIn() {
        val config = GalleryManager.galleryConfig
        // The pair's first value is used as the client identifier and the second as the app key; a
        // missing config stops sign-in with an exception.
        val dbxConfig = config.dropboxConfig
            ?: throw IllegalArgumentException("Add dropboxConfig param in GalleryLib.init()")
        val requestConfig = DbxRequestConfig.newBuilder(dbxConfig.first)
            .withHttpRequestor(OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
            .withAutoRetryEnabled(3)
            .build()
        // Only read scopes are requested: account info, file metadata and file contents.
        val scopes = listOf(
            "account_info.read",
            "files.metadata.read",
            "files.content.read"
        )
        Auth.startOAuth2PKCE(
            requireContext(), dbxConfig.second, requestConfig, scopes
        )
    }

    override fun onResume() {
        super.onResume()
        // A stored credential means the user is signed in, so the main page is shown.
        // The shared view model is touched so that it gets created.
        viewModel
        // The Auth credential is saved only when the local store has none and Auth returns one.
        val db2Credential = DropboxRepositoryV2.instance.loadCredential() ?: Auth.getDbxCredential()?.also {
            viewModel
            DropboxRepositoryV2.instance.storeCredentialLocally(it)
        }
        if (db2Credential != null) {
            (parentFragment as? DropboxFragment)?.showMainPage()
        } else if (!alreadyResumed) {
            // This is false when the arguments or the key are absent.
            val autoSignIn = arguments?.getBoolean("param_auto_signin") == true
            if (autoSignIn) {
                startSignIn()
            }
        }
    }
}
