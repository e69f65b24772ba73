/*
 * A sign-in panel holding Facebook and Google buttons that forwards their clicks to the hosting
 * SigninActivity. bindThirdPartInfo must be given the config so that buttons are shown, hidden and
 * ordered; until then the inflated layout is shown as it is. Construction requires the context to
 * be a SigninActivity.
 */
package com.alnoro.jallator.workflow.pages.account

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.ThirdPartLoginBinding
import app.core.ApiClient

class ThirdPartSignView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), View.OnClickListener {

    var activity: SigninActivity? = null

    lateinit var binding: ThirdPartLoginBinding

    init {
        // Any other kind of context throws a ClassCastException here, during inflation of the
        // view.
        activity = context as SigninActivity

        // Attaching to this FrameLayout makes the inflated layout a child of this view.
        binding = ThirdPartLoginBinding.inflate(LayoutInflater.from(context), this, true)

        binding.facebookButton.setOnClickListener(this)
        binding.googleButton.setOnClickListener(this)

    }


    /**
     * When both buttons are off, the whole view is hidden and no screen event is tracked.
     * Otherwise each button's visibility follows its own flag.
     */
    fun bindThirdPartInfo(thirdPartInfo: ThirdPartLoginConfig.ThirdPartInfo) {
        if (!thirdPartInfo.facebookShow && !thirdPartInfo.googleShow) {
            visibility = View.GONE
        } else {
            ApiClient.trackScreenEvent(
                "enter_screen",
                "btn",
                null,
                null
            )
            visibility = View.VISIBLE

            binding.facebookButton.visibility = if (thirdPartInfo.facebookShow)  View.VISIBLE else View.GONE
            binding.googleButton.visibility = if  (thirdPartInfo.googleShow) View.VISIBLE else View.GONE

            // Only the first sort entry is checked. "google" puts Google first, and any other
            // value, including an unknown one, puts Facebook first. An empty list keeps the
            // inflated order.
            if (thirdPartInfo.listSort.isNotEmpty()){
                // removeAllViews also drops any other children of this layout, and only the two
                // buttons are added back.
                binding.thirdPartLoginLayout.removeAllViews()
                when(thirdPartInfo.listSort[0]){
                    "google" -> {
                        binding.thirdPartLoginLayout.addView(binding.googleButton)
                        binding.thirdPartLoginLayout.addView(binding.facebookButton)
                    }
                    else -> {
                        binding.thirdPartLoginLayout.addView(binding.facebookButton)
                        binding.thirdPartLoginLayout.addView(binding.googleButton)
                    }
                }
            }

        }
    }


    override fun onClick(v: View) {
        // Clicks are ignored while the activity is finishing or destroyed. Buttons are matched by
        // view identity.
        activity?.let {
            if (it.isFinishing || it.isDestroyed) {
                return@let
            }
            if (v == binding.facebookButton) {
                ApiClient.trackScreenEvent(
                    "enter_screen",
                    "facebook_click",
                    null,
                    null
                )
                it.startFacebookLogin()
            } else if (v == binding.googleButton) {

                ApiClient.trackScreenEvent(
                    "enter_screen",
                    "google_click",
                    null,
                    null
                )

                try {
                    // The presenter's activity is set before the Google sign-in call so that it
                    // points at this activity. A failure there is swallowed, and the click then
                    // has no visible effect.
                    it.presenter.activity = it
                    it.presenter.startGoogleSignIn(it)
                } catch (e: Exception) {
                    // Google sign-in start failures are ignored
                }

            }
        }
    }
}
