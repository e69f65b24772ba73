/*
 * Builds web page URLs for the running app. buildUrl picks a site root from the current product
 * and locale, appends the given path, then adds query parameters for language, client, device,
 * version, current screen, time and session. termsPageUrl only chooses a terms path by product and
 * locale and hands it to buildUrl. Both read AppState and LocaleHelper on every call, so results
 * follow their current values.
 */
package app.webpage

import app.core3.AppState
import app.core3.LocaleHelper
import app.log.Logger
import app.product.ProductType
import text.Strings
import com.alnoro.wrenda.commonlibrary.data.BaseApplication
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object WebPageHelper {

    @JvmStatic fun buildUrl(path: String): String {
        val appName = AppState.getAppName()
        // The let block returns site root plus path as one string.
        val baseUrl = StringBuilder().let { baseUrlBuilder ->
            baseUrlBuilder.append(if (appName == ProductType.EasyTitle) {
                    if (LocaleHelper.isUS()) {
                        "https://www.easytiles.com"
                    } else {
                        "https://www.easytiles.com/uk"
                    }
                } else {
                    // Products not listed fall back to the freeprintsapp domain, the same as
                    // JallaTor.
                    val domain = when (appName) {
                        ProductType.JallaTor -> "freeprintsapp"
                        ProductType.PhotoBooks -> "freeprintsphotobooks"
                        ProductType.PhotoTitles -> "freeprintsphototiles"
                        else -> "freeprintsapp"
                    }
                    when {
                        // Locale checks run in this order and the first match wins; a locale
                        // matching none of them gets .com.
                        LocaleHelper.isUS() -> Strings.concat("https://www.", domain, ".com")
                        LocaleHelper.isFR() -> Strings.concat("https://www.", domain, ".fr")
                        LocaleHelper.isUK() -> Strings.concat("https://www.", domain, ".co.uk")
                        LocaleHelper.isDE() -> Strings.concat("https://www.", domain, ".de")
                        LocaleHelper.isIT() -> Strings.concat("https://www.", domain, ".it")
                        LocaleHelper.isES() -> Strings.concat("https://www.", domain, ".es")
                        LocaleHelper.isIE() -> Strings.concat("https://www.", domain, ".ie")
                        LocaleHelper.isNL() -> Strings.concat("https://www.", domain, ".nl")
                        // Belgium is split by language: French adds a /fr segment after the .be
                        // host, and any other language keeps the bare .be host.
                        LocaleHelper.isBE() -> when {
                            LocaleHelper.isLaunguageFR() -> Strings.concat("https://www.", domain, ".be/fr")
                            else -> Strings.concat("https://www.", domain, ".be")
                        }
                        LocaleHelper.isPL() -> Strings.concat("https://www.", domain, ".pl")
                        LocaleHelper.isSE() -> Strings.concat("https://www.", domain, ".se")
                        LocaleHelper.isAT() -> Strings.concat("https://www.", domain, ".at")
                        else -> Strings.concat("https://www.", domain, ".com")
                    }
                }).append(path).toString()
        }.toString()
        // If the assembled string is not a valid http or https URL, toHttpUrlOrNull gives null and
        // the base URL is returned without any query parameters.
        var url = baseUrl.toHttpUrlOrNull()?.newBuilder()?.apply {
            // OkHttp percent-encodes each value; a missing activity name is sent as the text null,
            // and the millisecond timestamp makes URLs from separate calls differ.
            addQueryParameter("_language", LocaleHelper.getLocaleString())
                    .addQueryParameter("_app", AppState.getClientId())
                    .addQueryParameter("_device", AppState.getInstallId())
                    .addQueryParameter("_full_version", AppState.getAppFullVersion())
                    .addQueryParameter("_screen", AppState.getThisActivityName() ?: "null")
                    .addQueryParameter("_timestamp", System.currentTimeMillis().toString())
                    // add the session id parameter
                    .addQueryParameter("_sessionId", BaseApplication.getSessionId())
        } ?: return baseUrl
        // print the final url
        Logger.i("WebPageHelper", "finalUrl: ${url.build()}")
        // build() runs again here and yields the same URL that was just logged.
        return url.build().toString()
    }


    /**
     * EasyTitle and PhotoTitles always use /terms. Belgium uses /conditions only for
     * French-language JallaTor and /terms otherwise. Everywhere else uses /terms_of_use.
     */
    @JvmStatic fun termsPageUrl(): String {
        // Example: PhotoBooks in Belgium with French gives /terms, because only JallaTor gets
        // /conditions there; PhotoBooks in Germany gives /terms_of_use.
        val url = when {
            AppState.getAppName() == ProductType.EasyTitle ||
                    AppState.getAppName() == ProductType.PhotoTitles -> "/terms"
            else -> when {
                LocaleHelper.isBE() ->
                    when {
                        LocaleHelper.isLaunguageFR() && AppState.getAppName() == ProductType.JallaTor -> "/conditions"
                        else -> "/terms"
                    }
                else -> "/terms_of_use"
            }
        }

        // The path goes through buildUrl, so EasyTitle outside the US ends up at the /uk/terms
        // page with the usual query parameters.
        return buildUrl(url)
    }

}
