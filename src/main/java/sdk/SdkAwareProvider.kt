/*
 * Chooses the default random source by Android API level, read reflectively: SdkRandomSource is
 * used at level 34 or above, or when the level can't be read or is not positive, and
 * ThreadLocalRandomSource is used below 34.
 */
package sdk

import provider.BaseProvider
import app.random.RandomBase
import random.ThreadLocalRandomSource
import sdkrandom.SdkRandomSource

open class SdkAwareProvider : BaseProvider() {

    override fun defaultRandom(): RandomBase {
        val sdkInt = SdkVersion.sdkInt
        return if (sdkInt == null || sdkInt >= 34) {
            SdkRandomSource()
        } else {
            ThreadLocalRandomSource()
        }
    }

    private object SdkVersion {
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
