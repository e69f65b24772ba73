/*
 * Runs Instagram OAuth authorization by opening the authorize URL in a Custom Tab or another
 * browser. When an intent arrives whose data holds a non-empty "code" query parameter, the code is
 * returned as a RESULT_OK extra and the screen finishes. onCreate checks the launching intent
 * first, so a redirect that starts this activity does not reopen the browser. onNewIntent handles
 * a redirect to the running instance. In onResume, browserOpened together with paused closes the
 * screen when the user comes back without a code.
 */
package com.zalrolix.gallerylib.instagram.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import app.ui.binding.InstagramAuthBinding
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.activity.BaseBindingActivity
import app.activity.tracker.GalleryManager
import app.gallery7.UiResources

class AuthActivity : BaseBindingActivity<androidx.viewbinding.ViewBinding>() {

    override fun inflateBinding(inflater: LayoutInflater): androidx.viewbinding.ViewBinding {
        return InstagramAuthBinding.inflate(inflater)
    }

    var browserOpened = false

    fun handleAuthIntent(intent: Intent?): Boolean {
        intent?.data?.let { data ->
            val code = data.getQueryParameter("code")
            if (!code.isNullOrEmpty()) {
                val resultIntent = Intent().apply { putExtra("code", code) }
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
                return true
            }
        }
        return false
    }

    fun init() {
        val config = GalleryManager.galleryConfig
        // init throws when GalleryManager's config has no instagramConfig.
        val instagramConfig = config.instagramConfig
            ?: throw IllegalArgumentException("Add instagramConfig param in GalleryLib.init()")
        // Requests the user_profile and user_media scopes with the authorization-code response
        // type.
        val url = "https://api.instagram.com/oauth/authorize?app_id=" + instagramConfig.appId +
                "&redirect_uri=" + instagramConfig.redirectUri +
                "&scope=user_profile,user_media" +
                "&response_type=code"
        // Try to use ChromeTabs first
        val packageName = CustomTabsClient.getPackageName(this, null)
        // A null useCustomTabs setting counts as allowing tabs; only an explicit false forces the
        // plain browser.
        if (!packageName.isNullOrEmpty() && GalleryManager.galleryConfig.instagramConfig?.useCustomTabs != false) {
            browserOpened = true
            val intentBuilder = CustomTabsIntent.Builder().build()
            // Pins the tab to the package that supports Custom Tabs. A launch failure is
            // swallowed, and browserOpened stays true.
            intentBuilder.intent.setPackage(packageName);
            try {
                intentBuilder.launchUrl(this, Uri.parse(url))
            } catch (ignored: Exception) {
            }
        } else {
            // Try to use other browser
            browserOpened = true
            // Falls back to any app handling ACTION_VIEW; if none can start, a toast is shown
            // instead.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                startActivity(intent)
            } catch (ignored: Exception) {
                Toast.makeText(
                    GalleryManager.context,
                    UiResources.resToString(R.string.g_no_browser),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips init, so no browser is opened for a redirect launch.
        if (handleAuthIntent(intent)) {
            finish()
            return
        }
        init()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The result is ignored; without a code the activity stays open.
        handleAuthIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // Once the browser was opened and this screen resumes again,
        // finish the current activity
        if (browserOpened && paused) {
            finish()
        }
    }

}
