/*
 * Declares the three selection builders that a path strategy must supply, and the SqlClauses
 * helpers they use to build clauses. equalTo and like write ? placeholders, so the caller pairs
 * them with one argument per value. notEqualTo and notLike write the values into the clause text
 * itself.
 */
package app.mediastore

interface PathQuery {
    fun nonEmptySelection(): String

    fun excludingPaths(relativePaths: List<String>): String

    fun pathsFilter(relativePath: Array<String>): Pair<String, Array<String>>

    object SqlClauses {
        // Each value adds one "key = ?", joined by or; two values give "k = ? or k = ? ".
        fun equalTo(pathQuery: PathQuery, key: String, value: Array<String>): String {
            val builder = StringBuilder()
            for (i in value.indices) {
                if (i != value.size - 1) {
                    builder.append("$key = ? or ")
                } else {
                    builder.append("$key = ? ")
                }
            }
            return builder.toString()
        }

        fun like(pathQuery: PathQuery, key: String, value: Array<String>): String {
            // All of the LIKE tests sit inside one pair of parentheses, opened here and closed
            // after the last value.
            val builder = StringBuilder(" (")
            for (i in value.indices) {
                if (i != value.size - 1) {
                    builder.append(" $key LIKE ? or ")
                } else {
                    builder.append(" $key LIKE ?) ")
                }
            }
            return builder.toString()
        }

        fun notEqualTo(pathQuery: PathQuery, key: String, value: Array<String>): String {
            val builder = StringBuilder()
            for (i in value.indices) {
                // Values are written into the SQL literal, so quotes must be doubled
                val escaped = value[i].replace("'", "''")
                builder.apply {
                    if (i != value.size - 1) {
                        append("$key != '$escaped' or ")
                    } else {
                        append("$key != '$escaped' ")
                    }
                }
            }
            return builder.toString()
        }

        fun notLike(pathQuery: PathQuery, key: String, value: Array<String>): String {
            val builder = StringBuilder()
            // Each value becomes its own parenthesised NOT LIKE with % on both sides, joined by
            // and, so a row must avoid every path; "a" gives " (k NOT LIKE '%a%')  ".
            for (i in value.indices) {
                // Values are written into the SQL literal, so quotes must be doubled
                val escaped = value[i].replace("'", "''")
                builder.apply {
                    if (i != value.size - 1) {
                        append(" ($key NOT LIKE '%$escaped%') and ")
                    } else {
                        append(" ($key NOT LIKE '%$escaped%')  ")
                    }
                }
            }
            return builder.toString()
        }
    }
}
