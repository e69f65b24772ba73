/*
 * Builds MediaStore image selection clauses that match the full DATA file path, adding the
 * external storage root in front of relative paths where needed. Each method passes its values to
 * the shared PathQuery.SqlClauses helpers.
 */
package app.mediastore

import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Build sql selection queries based on full paths
 */
class DataPathQuery : PathQuery {

    override fun nonEmptySelection(): String {
        return PathQuery.SqlClauses.notEqualTo(this, MediaStore.Images.Media.DATA, arrayOf(""))
    }

    /**
     * return sql where clause that omit the given paths using NOT LIKE
     */
    override fun excludingPaths(relativePaths: List<String>): String {
        val fullPath = ArrayList<String>(relativePaths.size)
        for (relativePath in relativePaths) {
            // A missing leading slash is added, so "DCIM/Camera" and "/DCIM/Camera" both become
            // the storage root followed by "/DCIM/Camera".
            fullPath.add(Environment.getExternalStorageDirectory().absolutePath + if (relativePath.startsWith("/")) relativePath else "/" + relativePath)
        }
        return PathQuery.SqlClauses.notLike(this, MediaStore.Images.Media.DATA, fullPath.toTypedArray())
    }

    /**
     * return sql where clause using full paths [relativePath] and file names
     */
    override fun pathsFilter(relativePath: Array<String>): Pair<String, Array<String>> {
        val builder = StringBuilder()
                .append(PathQuery.SqlClauses.like(this, MediaStore.Images.Media.DATA, relativePath))
                .append(" and ")

        val imageNames = ArrayList<String>(relativePath.size)
        val length = relativePath.size
        for (i in 0 until length) {
            imageNames.add(File(relativePath[i]).name)
        }
        // The last path segment of each entry is matched against BUCKET_DISPLAY_NAME, so "/x/Pics"
        // adds "Pics".
        val nameSelection = PathQuery.SqlClauses.equalTo(this, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, imageNames.toTypedArray())

        builder.append("(").append(nameSelection).append(")")

        // Arguments follow the placeholder order: one "%path%" for each LIKE, then one name for
        // each equality. For example, ["/x/Pics"] gives the args ["%/x/Pics%", "Pics"].
        val args = ArrayList<String>(relativePath.size).apply {
            for (i in relativePath.indices) {
                add("%" + relativePath[i] + "%")
            }
        }.toTypedArray() + imageNames.toTypedArray()


        val selection = builder.toString()
        return Pair(selection, args)
    }
}
