/*
 * Stores TaskIdInfo templates and returns a template's JSON text by id, or null.
 */
package storage

import app.task.state.TaskIdInfo

interface TemplateDao {
    fun insertTemplate(template: TaskIdInfo)
    fun getTemplateJson(id: String): String?
}
