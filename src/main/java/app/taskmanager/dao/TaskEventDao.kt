/*
 * Binds the storage JournalDao contract to this DAO package.
 */
package app.taskmanager.dao

import storage.JournalDao

interface TaskEventDao :
    JournalDao {
}
