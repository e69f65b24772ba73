package com.zalrolix.gallerylib.googlephoto.fragment

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.googlesignin.GoogleSignInContract
import app.base.AppViewModel
import app.gallery6.GallerySourceType
import app.ui.binding.SignInBinding
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import app.gallery7.FragmentViews
import app.gallery7.UiResources
import kotlinx.coroutines.launch
import app.googlephoto.GoogleRepository
import app.activity.tracker.GalleryManager
import gallery.google.GoogleScopes

class GooglePhotoSignInPage : BaseSignInFragment() {

    private val viewmodel: AppViewModel by activityViewModels()

    override val source = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    override val title = UiResources.resToString(R.string.g_google_photo_signin_title)
    override val buttonText = UiResources.resToString(R.string.g_google_photo_signin_button)
    override val description = getSignInHint(
        UiResources.resToString(R.string.g_google_photo_signin_source),
        UiResources.resToString(R.string.g_signin_hint_new)
    )

    override val imageResId = R.drawable.g_ic_gallery_googlephoto

    /**
     * Registered as a property initializer because AndroidX only allows result launchers to be
     * registered before the fragment is created. No account or auth code means sign-in did not complete, and
     * it is reported without showing the loading state.
     */
    private val googleSignInLauncher = registerForActivityResult(GoogleSignInContract()) { token ->
        // The server auth code of the account is exchanged for the tokens.
        val code = token?.serverAuthCode
        if (code.isNullOrEmpty()) return@registerForActivityResult notifySignInFailure(RuntimeException("Google sign in failed"))

        FragmentViews.showLoading(this, true)
        lifecycleScope.launch { signInWithServerAuthCode(code) }
    }

    /**
     * Exchanges the server auth code for the account's tokens, then shows the main page or
     * reports the failure.
     */
    suspend fun signInWithServerAuthCode(code: String) {
        // A null account means the repository sign-in failed.
        val account = viewmodel.run { GoogleRepository.instance.requestToken(code) }

        // Hidden before either branch, so the loading state clears on both success and
        // failure.
        FragmentViews.showLoading(this@GooglePhotoSignInPage, false)

        if (account != null) {
            (parentFragment as? GooglePhotoFragment)?.showMainPage()
        } else {
            notifySignInFailure(RuntimeException("Google sign in failed"))
        }
    }

    override fun startSignIn() {
        // Throws instead of returning, so a missing googleConfig surfaces at the first sign-in
        // attempt rather than as a silent no-op.
        val googleConfig = GalleryManager.galleryConfig.googleConfig ?: throw IllegalArgumentException("Add googleConfig param in GalleryLib.init()")

        val scopes = GoogleScopes.buildScopes()
        // requestScopes takes a required first scope, so scopes[0] would throw on an empty list;
        // with no scopes, sign-in is skipped.
        if (scopes.isEmpty()) return

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(scopes[0], *scopes)
            .requestEmail()
            .requestServerAuthCode(googleConfig.serverClientId, true)
            .build()

        val googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        googleSignInLauncher.launch(googleSignInClient.signInIntent)
    }

    override fun onResume() {
        super.onResume()
        // Restyled on every resume, and skipped while there is no view binding.
        val tvButtonSignIn: AppCompatTextView? = (viewBinding as SignInBinding?)?.tvButtonSignIn
        tvButtonSignIn?.setBackgroundResource(R.drawable.g_btn_google_signin_light_normal)
        tvButtonSignIn?.setTextColor(requireContext().getColor(R.color.g_google_btn_color))
    }
}
