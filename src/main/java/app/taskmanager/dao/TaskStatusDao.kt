/*
 * Binds the storage AssetDao contract to this DAO package.
 */
package app.taskmanager.dao

import storage.AssetDao

interface TaskStatusDao :
    AssetDao {
}
