/*
 * Storage access for assets: inserts a TaskTag and looks up paths by id.
 */
package storage

import app.task.state.TaskTag

interface AssetDao {
    fun insertAsset(asset: TaskTag)
    fun getAssetPaths(id: String): List<String>
}
