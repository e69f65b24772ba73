/*
 * Reports whether the app's manifest flags mark it as debuggable or test-only, and treats a
 * missing ApplicationInfo as neither.
 */
package taskmanager

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Returns whether the app is debuggable or marked as test-only.
 */
internal fun isDebugOrTestOnly(context: Context): Boolean {
    var result = true
    var isDebuggable: Boolean
    var isTestOnly: Boolean
    val applicationInfo: ApplicationInfo? =  context.applicationInfo
    if (applicationInfo != null) {
        val flags = applicationInfo.flags
        isDebuggable = flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        isTestOnly = flags and ApplicationInfo.FLAG_TEST_ONLY != 0
    } else {
        isTestOnly = false
        isDebuggable = false
    }
    // result starts true and becomes false only when both flags are clear, so either flag alone
    // keeps it true.
    if (!isDebuggable && !isTestOnly) {
        result = false
    }
    return result
}
