/*
 * Holds a file entry's name, pathLower, revision and deleted flag. The companion's formatter reads
 * and writes second-precision ISO timestamps in UTC.
 */
package util.date

import java.text.SimpleDateFormat
import java.util.TimeZone

class FileEntry(val name: String, val pathLower: String, var rev: String?, val isDeleted: Boolean) {

    companion object {
        val isoDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
