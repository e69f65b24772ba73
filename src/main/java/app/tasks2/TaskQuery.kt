/*
 * Collects filters for task records and turns them into a parameterized SQLite query. Each
 * non-empty filter adds one IN clause with its arguments in matching order.
 */
package app.tasks2

import app.taskmanager.dao.TaskStateConverters
import java.util.UUID

class TaskQuery private constructor(builder: TaskQuery.Builder) {
    val ids: List<UUID>
    val taskIds: List<String>
    val states: List<TaskInfo.TaskState>
    val tags: List<String>

    init {
        this.ids = builder.ids
        this.taskIds = builder.taskIds
        this.tags = builder.tags
        this.states = builder.states
    }


    /**
     * Example: states [RUNNING] and taskIds [a, b] give "SELECT * FROM taskspec WHERE state IN (?)
     * AND id IN (SELECT task_spec_id FROM taskidinfo WHERE task_id IN (?,?));". The args are the
     * stored int for RUNNING, then a and b. Arguments are added along with their placeholders,
     * which keeps the order aligned.
     */
    fun toSqlQuery(): androidx.sqlite.db.SimpleSQLiteQuery {
        val args = ArrayList<Any>()
        val query = StringBuilder("SELECT * FROM taskspec")
        // The first clause opens the WHERE, every later one joins with AND
        var conjunction = " WHERE"
        if (!states.isNullOrEmpty()){
            val stateArgs = states.map { TaskStateConverters.stateToInt(it) }
            query.append(conjunction)
            query.append(" state IN (")
            appendPlaceholders(query, stateArgs.size)
            query.append(")")
            args.addAll(stateArgs)
            conjunction = " AND"
        }

        if (ids.isNotEmpty()) {
            // Ids are bound as their string form.
            val idsByteArray = ids.map { it.toString() }
            query.append(conjunction)
            query.append(" id IN (")
            appendPlaceholders(query, ids.size)
            query.append(")")
            args.addAll(idsByteArray)
            conjunction = " AND"
        }
        // Tag and task id filters match through subqueries on the link tables, by task_spec_id.
        if (tags.isNotEmpty()) {
            query.append(conjunction)
            query.append(" id IN (SELECT task_spec_id FROM tasktag WHERE tag IN (")
            appendPlaceholders(query, tags.size)
            query.append("))")
            args.addAll(tags)
            conjunction = " AND"
        }
        if (taskIds.isNotEmpty()) {
            query.append(conjunction)
            query.append(" id IN (SELECT task_spec_id FROM taskidinfo WHERE task_id IN (")
            appendPlaceholders(query, taskIds.size)
            query.append("))")
            args.addAll(taskIds)
        }
        query.append(";")
        return androidx.sqlite.db.SimpleSQLiteQuery(query.toString(), args.toTypedArray())
    }

    /**
     * Writes size question marks separated by commas, for example "?,?,?" for 3. A size of zero
     * writes nothing.
     */
    fun appendPlaceholders(builder: StringBuilder, size: Int) {
        if (size > 0) {
            builder.append("?")
            for (i in 1 until size) {
                builder.append(",")
                builder.append("?")
            }
        }
    }

    class Builder {
        val ids = ArrayList<UUID>()
        val taskIds = ArrayList<String>()
        val tags = ArrayList<String>()
        val states = ArrayList<TaskInfo.TaskState>()

        fun build(): TaskQuery {
            // At least one filter must be set, so toSqlQuery always produces a WHERE clause.
            require(!(ids.isEmpty() && taskIds.isEmpty() && tags.isEmpty() && states.isEmpty())) {
                "Must specify ids, taskIds, tags or states when building a TaskQuery"
            }
            return TaskQuery(this)
        }
    }
}
