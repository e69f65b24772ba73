/*
 * Extends the base repository with a filter that decides which Dropbox file names count as
 * supported images.
 */
package dropbox

import config.FeatureFlags

class DropboxRepositoryV2 : DropboxRepository() {

    fun isSupportedImageName(name: String): Boolean {
        val list = arrayListOf("image/jpeg", "image/jpg", "image/heif", "image/heic")
        if (!FeatureFlags.noPng) list.add("image/png")
        if (!FeatureFlags.noWebp) list.add("image/webp")
        // Matches on the MIME subtype as a case-insensitive name suffix, so "photo.HEIC" passes;
        // png and webp join only when their flags are off.
        return list.map { it.split("/")[1] }.any { name.endsWith(it, ignoreCase = true) }
    }

    companion object {

        val instance: DropboxRepositoryV2 by lazy { DropboxRepositoryV2() }

    }

}
