/*
 * Sign-in page for Facebook. The button starts a LoginManager login asking for
 * FacebookConfig.readPermissions. The result reaches onActivityResult and is passed to the
 * CallbackManager, which calls onSuccess, onCancel or onError here. Between onStart and onStop the
 * page registers that callback with LoginManager and adds itself to the shared activity-result
 * listeners, so results are only handled while it is started. A success counts only if every
 * required permission was granted; it then asks the parent FacebookFragment to show its main page.
 */
package com.zalrolix.gallerylib.facebook.fragment

import app.activityresult.listeners
import app.activityresult.ActivityResultListener
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import social.facebook.FacebookConfig
import app.gallery6.GallerySourceType
import app.gallery7.UiResources

class FacebookSignInPage : BaseSignInFragment(), FacebookCallback<LoginResult>, ActivityResultListener {
    private val gallerySource = GallerySourceType.GALLERY_SOURCE_FACEBOOK
    override val title = UiResources.resToString(R.string.g_facebook_signin_title)
    /**
     * Property initializers run in declaration order, so title must stay above this line or
     * getSignInHint would get it uninitialized.
     */
    override val description = getSignInHint(
        (title),
        UiResources.resToString(R.string.g_signin_hint_new)
    )
    override val buttonText = UiResources.resToString(R.string.g_facebook_signin_button)
    override val source: GallerySourceType
        get() = gallerySource
    override val imageResId: Int
        get() {
            return R.drawable.g_ic_gallery_facebook
        }

    /**
     * Created on first use; the same instance must be registered in onStart and fed results in
     * onActivityResult for callbacks to arrive.
     */
    private val callbackManager by lazy { CallbackManager.Factory.create() }

    override fun startSignIn() {
        LoginManager.getInstance().logInWithReadPermissions(
            requireActivity(),
            FacebookConfig.readPermissions
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing the result on is what triggers onSuccess, onCancel or onError below.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCancel() {
        notifySignInFailure(RuntimeException("Facebook sign in canceled"))
    }

    override fun onError(error: FacebookException) {
        notifySignInFailure(error)
    }

    override fun onStart() {
        super.onStart()
        LoginManager.getInstance().registerCallback(callbackManager, this)
        // listeners is shared, so add and remove both lock on it.
        synchronized(listeners) { listeners.add(this) }
    }

    override fun onStop() {
        super.onStop()
        LoginManager.getInstance().unregisterCallback(callbackManager)
        synchronized(listeners) { listeners.remove(this) }
    }

    override fun onSuccess(result: LoginResult) {
        // The current token is read instead of the result; if it is null, neither success nor
        // failure is reported.
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            // The user can decline some permissions, so a partial grant is reported as a failure.
            if (!accessToken.permissions.containsAll(FacebookConfig.readPermissions)) {
                notifySignInFailure(FacebookException("ERROR: missing user_photos permissions"))
            } else {
                val facebookFragment = (
                        parentFragment as? FacebookFragment)

                facebookFragment?.showMainPage()
            }
        }
    }

}
