/*
 * Supplies the Google Drive sign-in screen with its text, icon and sign-in action. startSignIn
 * builds Google Sign-In options with the configured scopes and a server auth code, then launches
 * the sign-in intent through an activity-result launcher whose result goes to a DispatchAdapter.
 * signInAccountCoroutine exchanges the code for a token and either switches the parent container
 * to its main page or reports a failure.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.activityViewModels
import app.activity.tracker.GalleryManager
import app.dispatch2.DispatchAdapter
import app.gallery6.GallerySourceType
import app.gallery7.UiResources
import app.gallery7.FragmentViews
import app.googledrive.viewmodel.GoogleSearchViewModelV2
import app.googlephoto.GoogleRepository
import app.googlesignin.GoogleSignInContract
import app.ui.binding.SignInBinding
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import gallery.google.GoogleScopes

class GoogleDriveSignInPage : BaseSignInFragment() {

    private val viewmodel by activityViewModels<GoogleSearchViewModelV2>()

    private val gallerySource = GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE
    override val source: GallerySourceType
        get() = gallerySource

    /**
     * Resolved during construction, before the fragment is attached.
     */
    private val titleText = UiResources.resToString(R.string.g_google_drive_signin_title)
    override val title: String
        get() = titleText

    override val buttonText: String = UiResources.resToString(R.string.g_google_drive_signin_button)

    /**
     * Property initializers run in declaration order, so titleText must stay above this line, or
     * the hint would be built from a null title.
     */
    private val signInHint = getSignInHint(titleText)
    override val description: String
        get() = signInHint
    private val iconRes = R.drawable.g_ic_gallery_googledrive
    override val imageResId: Int get() = iconRes

    private val signInResultHandler = DispatchAdapter(this, 21)
    /**
     * Registering in a field initializer meets the Activity Result API rule that launchers are
     * registered before the fragment starts.
     */
    private val googleSignInLauncher: ActivityResultLauncher<Intent?> = registerForActivityResult(
        GoogleSignInContract()
    ) { account -> signInResultHandler.onActivityResult(account) }

    /**
     * A missing googleConfig throws, and an empty scope list makes this return without launching
     * anything.
     */
    override fun startSignIn() {
        val googleConfig = GalleryManager.galleryConfig.googleConfig
            ?: throw IllegalArgumentException("Add googleConfig param in GalleryLib.init()")

        val scopes = GoogleScopes.buildScopes()
        if(scopes.isNotEmpty()){
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(scopes[0], *scopes)
                .requestEmail()
                .requestServerAuthCode(googleConfig.serverClientId, true)
                .build()
            val client = GoogleSignIn.getClient(requireActivity(), gso)
            googleSignInLauncher.launch(client.signInIntent)
        }
    }

    override fun onResume() {
        super.onResume()

        // A null binding makes the styling calls below do nothing.
        val vb = viewBinding as SignInBinding?

        vb?.tvButtonSignIn?.setBackgroundResource(R.drawable.g_btn_google_signin_light_normal)
        vb?.tvButtonSignIn?.setTextColor(requireContext().getColor(R.color.g_google_btn_color))
        // Auto sign-in runs only while alreadyResumed is false and the param_auto_signin argument
        // is true.
        if (!alreadyResumed) {

            if (arguments?.getBoolean("param_auto_signin") == true) {
                startSignIn()
            }
        }
    }
    suspend fun signInAccountCoroutine(tokenCode: String?) {
        // creates the shared view model on first use
        viewmodel
        val googleRepository = GoogleRepository.instance
        // A null tokenCode throws here, before the loader is hidden.
        val response = googleRepository.requestToken(tokenCode!!)
        FragmentViews.showLoading(this, false)
        if (response != null) {
            // login success
            (parentFragment as? GoogleDriveFragment)?.showMainPage()
        } else {
            notifySignInFailure(RuntimeException("Google sign in failed"))
        }
    }

    companion object {
        const val requestCode = 0
    }
}
