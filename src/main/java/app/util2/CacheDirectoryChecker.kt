/*
 * Constructing it reads the app's cache directory path; a null directory throws.
 */
package app.util2

import app.core3.AppState

class CacheDirectoryChecker {
    init {
        val dir = AppState.getApplication().getCacheDir()!!
        dir.absolutePath
    }
}
