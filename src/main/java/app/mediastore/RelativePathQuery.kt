package app.mediastore

import android.provider.MediaStore

/**
 * Build sql selection queries based on relative paths
 */
class RelativePathQuery : PathQuery {

    /**
     * Matches rows whose relative path is not the empty string. The value is written into the
     * clause, so no args are returned.
     */
    override fun nonEmptySelection(): String {
        return PathQuery.SqlClauses.notEqualTo(this, MediaStore.Images.Media.RELATIVE_PATH, arrayOf(""))
    }

    /**
     * return sql where clause that omit the given paths using NOT LIKE
     */
    override fun excludingPaths(relativePaths: List<String>): String {
        return PathQuery.SqlClauses.notLike(this, MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePaths.toTypedArray())
    }

    override fun pathsFilter(relativePath: Array<String>): Pair<String, Array<String>> {
        // The paths are returned unchanged as args, one per "= ?" placeholder, so they must match
        // the stored relative path exactly.
        val selection = PathQuery.SqlClauses.equalTo(this, MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        return Pair(selection, relativePath)
    }
}
