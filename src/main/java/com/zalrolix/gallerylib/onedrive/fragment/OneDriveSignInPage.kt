/*
 * Shows the OneDrive sign-in screen and runs the sign-in flow. The flow runs on the IO dispatcher
 * with the current activity as context. On a null account it reports a failure. On success it asks
 * a OneDriveFragment parent to show its main page.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import app.gallery6.GallerySourceType
import app.gallery7.FragmentViews
import app.gallery7.UiResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onedrive.SharedOneDriveRepository
import onedrive.SignInCoroutine

class OneDriveSignInPage : BaseSignInFragment() {

    override val source: GallerySourceType = GallerySourceType.GALLERY_SOURCE_ONEDRIVE

    override val title = UiResources.resToString(R.string.g_onedrive_signin_title)
    override val buttonText = UiResources.resToString(R.string.g_onedrive_signin_button)
    /**
     * This is built from title, so title must be declared above it because property initializers
     * run in order.
     */
    override val description = getSignInHint(title)
    override val imageResId = R.drawable.g_ic_gallery_onedrive

    override fun onResume() {
        super.onResume()
        // Auto sign-in fires only while alreadyResumed is false and the param_auto_signin argument
        // is true.
        if (!alreadyResumed) {
            if (arguments?.getBoolean("param_auto_signin") ?: false) {
                startSignIn()
            }
        }
    }

    override fun startSignIn() {
        FragmentViews.showLoading(this, true)
        launch{
            // The coroutine stops here if the fragment has no activity when it runs.
            val context = activity ?: return@launch
            val repository = SharedOneDriveRepository.instance
            val account = withContext(Dispatchers.IO) { SignInCoroutine(repository, context)() }
            // The loading indicator is hidden before the result is checked, so it clears on both
            // outcomes.
            FragmentViews.showLoading(this@OneDriveSignInPage, false)
            if (account == null) {
                notifySignInFailure(RuntimeException("One Drive sign in failed"))
                return@launch
            }
            val parent = parentFragment
            if (parent is OneDriveFragment) {
                parent.showMainPage()
            }
        }
    }

}
