/*
 * Shows the Instagram sign-in page and turns the authorization code from AuthActivity into a
 * signed-in account. Pressing the button calls startSignIn, which opens AuthActivity through a
 * result launcher. A non-empty code shows the loading view and runs SignInCoroutine, which
 * exchanges the code off the main thread and then either opens the parent's main page or reports a
 * failure. A missing or empty code runs CancelSignInCoroutine, which reports the sign-in as
 * canceled.
 */
package com.zalrolix.gallerylib.instagram.fragment

import android.content.Intent
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import com.zalrolix.gallerylib.instagram.activity.AuthActivity
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import app.activity.tracker.GalleryManager
import app.gallery6.GallerySourceType
import app.gallery7.FragmentViews
import app.gallery7.UiResources
import app.instagram3.InstagramManager
import app.instagram3.InstagramTokenExchange
import app.instagram3.requestToken
import app.gallery.contract.CodeResultContract
import viewmodels.InstagramViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstagramSignInPage : BaseSignInFragment() {

    val viewmodel: InstagramViewModel by activityViewModels()

    override val source = GallerySourceType.GALLERY_SOURCE_INSTAGRAM
    override val title = UiResources.resToString(R.string.g_instagram_signin_title)
    /**
     * Property initializers run top to bottom, so title must stay declared above this line or
     * description would be built from a null title.
     */
    override val description = getSignInHint(title)
    override val imageResId = R.drawable.g_ic_gallery_instagram
    override val buttonText = UiResources.resToString(R.string.g_instagram_signin_button)

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts,
     * which registerForActivityResult requires.
     */
    private val instagramSignInLauncher = registerForActivityResult(CodeResultContract()) { result ->
        // The contract gives the "code" extra of a RESULT_OK, else null.
        val code = result as String?
        if (!code.isNullOrEmpty()) {
            FragmentViews.showLoading(this, true)
            lifecycleScope.launch(block = SignInCoroutine(this, code))
        } else {
            lifecycleScope.launch(block = CancelSignInCoroutine(this))
        }
    }

    /**
     * Exchanges the authorization code for the account, then shows the main page or reports the
     * failure.
     */
    class SignInCoroutine(
        private val page: InstagramSignInPage,
        private val authCode: String
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Makes sure the activity-scoped view model exists before signing in
            page.viewmodel
            val instagram = InstagramManager.instance
            val cfg = GalleryManager.galleryConfig.instagramConfig
                ?: throw IllegalArgumentException("Add instagramConfig param in GalleryLib.init()")
            val label = cfg.appId
            val tag = cfg.clientSecret
            val value = cfg.redirectUri
            // 01. Get the account info
            val account: InstagramAccount? = if (!label.isNullOrEmpty()
                && !tag.isNullOrEmpty()
                && !value.isNullOrEmpty()) {
                withContext(Dispatchers.IO) { instagram.requestToken(authCode, label!!, tag!!, value!!) }
            } else {
                withContext(Dispatchers.IO) { InstagramTokenExchange(instagram, authCode, value.orEmpty())() }
            }
            if (account != null) {
                // Only an InstagramFragment parent can switch to the main page.
                val parent = page.parentFragment as? InstagramFragment ?: return
                parent.showMainPage()
            } else {
                page.notifySignInFailure(RuntimeException("Instagram sign in error"))
            }
            FragmentViews.showLoading(page, false)
        }
    }

    /**
     * Sends a canceled sign-in through the same failure path as a failed exchange.
     */
    class CancelSignInCoroutine(private val page: InstagramSignInPage) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            page.notifySignInFailure(RuntimeException("Instagram sign in canceled"))
        }
    }

    override fun startSignIn() {
        // The result of AuthActivity comes back to instagramSignInLauncher.
        instagramSignInLauncher.launch(Intent(requireContext(), AuthActivity::class.java))
    }

    companion object {
        const val NO_RESULT = 0
    }
}
