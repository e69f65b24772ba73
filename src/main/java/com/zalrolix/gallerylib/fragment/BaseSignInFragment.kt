/*
 * Renders a sign-in prompt whose title, description, button text and image come from overridable
 * properties, and wires the button to the subclass's startSignIn. Subclasses supply source, which
 * tags both the failure broadcast and the page-state updates sent on each resume.
 */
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
import androidx.viewbinding.ViewBinding
import app.gallery7.UiResources

abstract class BaseSignInFragment : BaseBindingFragment<ViewBinding>() {

    final override fun init() {
        // Each view is hidden when its value is null or empty, so a subclass shows only what it
        // overrides. The image needs a resource id above 0.
        val title = this.title
        (viewBinding as SignInBinding?)?.tvSignIn?.isVisible = !title.isNullOrEmpty()
        (viewBinding as SignInBinding?)?.tvSignIn?.text = title
        val description = this.description
        (viewBinding as SignInBinding?)?.tvSignInDescription?.isVisible = !description.isNullOrEmpty()
        (viewBinding as SignInBinding?)?.tvSignInDescription?.text = description
        val buttonText = this.buttonText
        (viewBinding as SignInBinding?)?.tvButtonSignIn?.isVisible = !buttonText.isNullOrEmpty()
        (viewBinding as SignInBinding?)?.tvButtonSignIn?.text = buttonText
        val imageResId = this.imageResId
        (viewBinding as SignInBinding?)?.imgSource?.isVisible = imageResId > 0
        (viewBinding as SignInBinding?)?.imgSource?.setImageResource(imageResId)
        (viewBinding as SignInBinding?)?.tvButtonSignIn?.setOnClickListener { startSignIn() }
    }

    final override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding = SignInBinding.inflate(inflater, container, false)

    abstract val source: GallerySourceType
    abstract fun startSignIn()

    fun notifySignInFailure(error: Exception?) {
        val source = this.source
        // The listener collection stays locked while every listener is told of the failure, and
        // null entries are skipped.
        synchronized(SignInFailureBus.listeners) {
            SignInFailureBus.listeners.forEach {
                it?.onSignInFailure(source, error)
            }
        }
    }

    open val title: String? = null
    open val description: String? = null
    open val buttonText: String? = null
    open val imageResId: Int = 0

    override fun onResume() {
        super.onResume()
        // Resuming clears the selection status and reports a sign-in page with no data for this
        // source.
        GallerySelection.notifyStatusChanged(source, SelectionStatus.STAUS_NONE)
        PageStateHub.notifyPageTypeChanged(source, PageType.PAGE_SIGN_IN)
        PageStateHub.notifyPageDataChanged(false)
    }

    fun getSignInHint(
        source: String,
        templateString: String? = null
    ): String {
        // A null or empty template falls back to the string resource.
        val template =
            templateString?.takeIf { it.isNotEmpty() } ?: UiResources.resToString(R.string.g_signin_hint)
        val appName = UiResources.resToString(R.string.g_app_name)

        return try {
            // The first placeholder gets source and the second gets the app name. A template whose
            // placeholders don't match these arguments yields an empty string instead of throwing.
            template.format(
                source,
                appName
            )
        } catch (e: Exception) {
            ""
        }
    }
}
