package com.zalrolix.views

import android.text.TextUtils
import apiclient.ApiClient
import app.imageloading2.isImage
import app.imageloading2.loadImage
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import org.json.JSONObject

/**
 * Returns null for an empty url. For an image url, returns the device-specific url, or what
 * loadImage gives for it when useGlide is set. Otherwise returns the "value" object of the JSON
 * fetched from the url, or null on any failure.
 */
fun getBannerByUrl(bannerUrl: String?, useGlide: Boolean = false): Any? {
    if (TextUtils.isEmpty(bannerUrl)) {
        return null
    }
    if (isImage(bannerUrl)) {
        val newUrl = getBannerImageUrlForDevices(bannerUrl)
        return if (useGlide) {
            loadImage(newUrl)
        } else newUrl
    }
    try {
        val service = ApiClient.getService(
                ApiStores::class.java)
        // blockingFirst blocks the calling thread until the first emission arrives.
        val jsonObject = service.getJSONFromUrl(bannerUrl!!).blockingFirst() as JSONObject
        return jsonObject.optJSONObject("value")
    } catch (e: Exception) {

    }
    return null
}

fun getBannerImageUrlForDevices(url: String?): String? {
    var newUrl: String? = null
    if (url != null) {
        // The "%@" placeholder is filled by app.ui.LogStringHelpers.getDeviceTypeOrdinal(): 0 gives "_ipad", 2 gives "_aspect_ratio_2",
        // and anything else removes it. For example, "banner%@.png" with 2 becomes
        // "banner_aspect_ratio_2.png". A null url stays null.
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                newUrl = url.replace("%@", "_ipad")
            }
            2 -> {
                newUrl = url.replace("%@", "_aspect_ratio_2")
            }
            else -> {
                newUrl = url.replace("%@", "")
            }
        }
    }
    return newUrl
}

/**
 * Java-style access to the banner helpers above, for callers that name them as
 * BannerHelper.getBannerByUrl(...) / BannerHelper.getBannerImageUrlForDevices(...).
 */
object BannerHelper {
    @JvmStatic
    @JvmOverloads
    fun getBannerByUrl(bannerUrl: String?, useGlide: Boolean = false): Any? =
        com.zalrolix.views.getBannerByUrl(bannerUrl, useGlide)

    @JvmStatic
    fun getBannerImageUrlForDevices(url: String?): String? =
        com.zalrolix.views.getBannerImageUrlForDevices(url)
}
