package com.zalrolix.views

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the banner on the IO dispatcher and shows it on the main thread.
class UpdateBannerByUrlCoroutine(private val url: String?, private val forceRefresh:Boolean, private val bannerView: BannerView, private val onComplete: Runnable?) {
    suspend fun run() {
        val banner = withContext(Dispatchers.IO) {
            // forceRefresh is passed through, unlike updateBannerByUrlSync, which always passes
            // false.
            getBannerByUrl(url, forceRefresh)
        }
        withContext(Dispatchers.Main) {
            bannerView.updateBanner(banner, onComplete)
        }
    }
}
