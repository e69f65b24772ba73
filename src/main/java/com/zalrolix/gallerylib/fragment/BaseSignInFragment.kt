package com.zalrolix.gallerylib.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.ui.binding.SignInBinding
import com.zalrolix.fpuk.R
import app.events.GallerySelection
import app.events.PageStateHub
import app.events.SignInFailureBus
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import q3.a_2
import app.gallery7.UiResources

/**
 * Sign-in placeholder page. Subclasses supply its texts and image through the open getters, and
 * each view is hidden when its value is null or empty.
 */
abstract class BaseSignInFragment : BaseBindingFragment() {

    final override fun init() {
        val title = getTitle()
        (getViewBinding() as SignInBinding?)?.tvSignin?.isVisible = !title.isNullOrEmpty()
        (getViewBinding() as SignInBinding?)?.tvSignin?.text = title
        val description = getDescription()
        (getViewBinding() as SignInBinding?)?.tvSigninDescription?.isVisible = !description.isNullOrEmpty()
        (getViewBinding() as SignInBinding?)?.tvSigninDescription?.text = description
        val buttonText = getButtonText()
        (getViewBinding() as SignInBinding?)?.tvButtonSignin?.isVisible = !buttonText.isNullOrEmpty()
        (getViewBinding() as SignInBinding?)?.tvButtonSignin?.text = buttonText
        // The image shows only for a positive resource id, so the default 0 hides it.
        val imageResId = getImageResId()
        (getViewBinding() as SignInBinding?)?.imgSource?.isVisible = imageResId > 0
        (getViewBinding() as SignInBinding?)?.imgSource?.setImageResource(imageResId)
        (getViewBinding() as SignInBinding?)?.tvButtonSignin?.setOnClickListener { onSignInRequested() }
    }

    final override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): a_2 = SignInBinding.inflate(inflater, container, false)

    abstract fun getSource(): GallerySourceType
    abstract fun onSignInRequested()

    fun notifySignInFailure(error: Exception?) {
        val source = getSource()
        // The loop runs while holding the lock on the listener collection, so it never overlaps
        // other code that locks the same collection.
        synchronized(SignInFailureBus.listeners) {
            SignInFailureBus.listeners.forEach {
                it.onSignInFailure(source, error)
            }
        }
    }

    open fun getTitle(): String? = null
    open fun getDescription(): String? = null
    open fun getButtonText(): String? = null
    open fun getImageResId(): Int = 0

    /**
     * Each resume resets selection to none for this source, marks the page as sign-in and reports
     * that it has no data.
     */
    override fun onResume() {
        super.onResume()
        GallerySelection.notifyStatusChanged(getSource(), SelectionStatus.STAUS_NONE)
        PageStateHub.pageTypeChanged(getSource(), PageType.PAGE_SIGN_IN)
        PageStateHub.pageDataChanged(false)
    }

    fun getSignInHint(
        source: String,
        templateString: String? = null
    ): String {
        // An empty template falls back to the default hint resource.
        val template =
            templateString?.takeIf { it.isNotEmpty() } ?: UiResources.resToString(R.string.g_signin_hint)
        val appName = UiResources.resToString(R.string.g_app_name)

        // The template gets two arguments in order: source, then app name. A template that fails
        // to format yields "" instead of throwing.
        return try {
            template.format(
                source,
                appName
            )
        } catch (e: Exception) {
            ""
        }
    }
}
