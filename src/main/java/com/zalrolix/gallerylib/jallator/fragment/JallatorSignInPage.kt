/*
 * Sign-in page for the Jallator source. It supplies its image, title, button text and description,
 * and forwards sign-in requests to every listener in SignInRegistry along with the current
 * activity.
 */
package com.zalrolix.gallerylib.jallator.fragment

import androidx.lifecycle.lifecycleScope
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import app.gallery6.GallerySourceType
import kotlinx.coroutines.launch
import app.session2.SignInRegistry
import app.gallery7.UiResources

class JallatorSignInPage : BaseSignInFragment() {
    override val source = GallerySourceType.GALLERY_SOURCE_JALLATOR
    override val imageResId = R.drawable.g_ic_gallery_jallator
    override val title =
        UiResources.resToString(R.string.g_jallator_signin_title)
    override val buttonText =
        UiResources.resToString(R.string.g_jallator_signin_button)
    override val description =
        UiResources.resToString(R.string.g_jallator_signin_desc)

    override fun startSignIn() {
        val activity = requireActivity()
        // Every registered listener is asked to sign in, and with none registered the request does
        // nothing.
        SignInRegistry.listeners.forEach { listener ->
            listener.signIn(activity)
        }
    }

    /**
     * Once resumed, switches the parent to the main page if the user is already signed in.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // The check goes ahead only when alreadyResumed is true.
            if (alreadyResumed.not())
                return@launch
            // A parent that is not a JallatorFragment counts as signed out.
            val signedin = (parentFragment as? JallatorFragment)?.checkSignedIn() ?: false
            if (signedin) {
                (parentFragment as? JallatorFragment)?.showMainPage()
            }
        }
    }
}
