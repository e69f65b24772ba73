/*
 * Returns the value as non-null, or throws MissingCrucialDataException carrying msg when it is
 * null.
 */
package app.ui3

import com.zalrolix.utils.MissingCrucialDataException

object CrucialDataChecker {
    @JvmStatic
    fun <T> checkCrucialData(t: T?, msg: String = ""): T {
        if (t == null) {
            throw MissingCrucialDataException(msg)
        }
        return t
    }
}
