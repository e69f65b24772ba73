/*
 * Provides one lazily created shared repository through a private constructor.
 */
package onedrive

class SharedOneDriveRepository private constructor() : OneDriveRepository() {
    companion object InstanceAccessor {
        val instance by lazy { SharedOneDriveRepository() }
    }
}
