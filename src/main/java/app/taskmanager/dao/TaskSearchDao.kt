/*
 * Binds the storage DraftDao contract to this DAO package.
 */
package app.taskmanager.dao

import storage.DraftDao

interface TaskSearchDao :
    DraftDao {
}
