package taskmanager

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Returns whether the app is debuggable or marked as test-only.
 */
internal fun isDebugOrTestOnly(context: Context): Boolean {
    var z = true
    var z2: Boolean
    var z3: Boolean
    val applicationInfo: ApplicationInfo? =  context.applicationInfo
    // A missing ApplicationInfo counts as neither debuggable nor test-only.
    if (applicationInfo != null) {
        val flags = applicationInfo.flags
        // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE and bit 256 is FLAG_TEST_ONLY.
        z2 = flags and 2 != 0
        z3 = flags and 256 != 0
    } else {
        z3 = false
        z2 = false
    }
    if (!z2 && !z3) {
        z = false
    }
    return z
}
