/*
 * Binds the storage TemplateDao contract to this DAO package.
 */
package app.taskmanager.dao

import storage.TemplateDao

interface TaskWriteDao :
    TemplateDao {
}
