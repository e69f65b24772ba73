/*
 * Gathers auto-login data from a companion app chosen by a short app code. getMatchedPackage maps
 * the code to a PackageContexts lookup. loadAutoLoginInfo reads the first row of that package's
 * user_info content provider into an AutoLoginInfo. buildAutoLoginHash uses AutoLoginReader
 * instead and falls back to a composed key string. Both return null when the package context is
 * missing or the needed fields are empty.
 */
package app.login

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.analytics.tracking.SessionManager2
import app.core3.AppState
import com.alnoro.wrenda.commonlibrary.data.BaseApplication
import java.util.Locale

object AutoLoginHelper {

    /**
     * Unknown codes give null; only the pt lookup ignores the locale manager.
     */
    fun getMatchedPackage(
        appName: String,
        localeManager: SessionManager2,
        context: BaseApplication
    ): PackageContexts? = when (appName) {
        "fp" -> PackageContexts.getMatchedFPPackage(localeManager, context)
        "pb" -> PackageContexts.getMatchedPBPackage(localeManager, context)
        "pt" -> PackageContexts.getMatchedPTPackage(context)
        else -> null
    }

    fun loadAutoLoginInfo(
        appInfo: PackageContexts,
        fromApp: String,
        application: BaseApplication
    ): AutoLoginInfo? {
        val context = appInfo.context ?: return null

        val autoLoginInfo = AutoLoginInfo(appInfo)
        val resolver = application.contentResolver

        var cursor: Cursor? = null
        try {
            val uri = Uri.parse(String.format("content://%s/user_info/0", context.packageName))
            val projection: Array<String>? = null
            val where: String? = null
            val selectionArgs = arrayOf<String>()
            val sortOrder: String? = null

            cursor = resolver.query(uri, projection, where, selectionArgs, sortOrder)
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    // A column missing from the cursor gives -1 and leaves its field unset.
                    val keySessionKey = cursor.getColumnIndex("autologin_sessionkey")
                    val keyClientId = cursor.getColumnIndex("client_id")
                    val keyCountry = cursor.getColumnIndex("country")
                    val keyLanguage = cursor.getColumnIndex("launguage")

                    if (keySessionKey >= 0) {
                        autoLoginInfo.sessionKey = cursor.getString(keySessionKey)
                    }
                    if (keyClientId >= 0) autoLoginInfo.installedId = cursor.getString(keyClientId)
                    if (keyCountry >= 0) autoLoginInfo.country = cursor.getString(keyCountry)
                    if (keyLanguage >= 0) autoLoginInfo.language = cursor.getString(keyLanguage)
                }
            }
        } catch (e: Exception) {
            // Query failures are only printed; the field check below decides the result.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        // The session key is optional, but installed id, country and language must all be
        // non-empty.
        if (TextUtils.isEmpty(autoLoginInfo.installedId)
            || TextUtils.isEmpty(autoLoginInfo.country)
            || TextUtils.isEmpty(autoLoginInfo.language)
        ) return null

        autoLoginInfo.fromApp = fromApp
        // For example, fromApp fp gives AutoLogin.FP; Locale.ROOT keeps the upper-casing
        // independent of the device language.
        autoLoginInfo.loginType = "AutoLogin." + fromApp.uppercase(Locale.ROOT)

        return autoLoginInfo
    }

    fun buildAutoLoginHash(appInfo: PackageContexts, secureKey: String): String? {
        if (appInfo.context == null) return null
        val reader =
            AutoLoginReader().loadUserInfo(appInfo, AppState.application) ?: return null

        val autologinHash = reader.autologinHash
        val userId = reader.userId

        // A stored hash takes priority. Otherwise the result is secureKey:userId:epochSeconds,
        // such as key:42:<seconds since epoch>. The result is null when both are empty.
        if (userId.isNullOrEmpty() && autologinHash.isNullOrEmpty()) return null

        return if (!autologinHash.isNullOrEmpty()) {
            autologinHash
        } else {
            "$secureKey:$userId:${System.currentTimeMillis() / 1000}"
        }
    }
}
