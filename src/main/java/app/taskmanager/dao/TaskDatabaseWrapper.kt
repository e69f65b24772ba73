/*
 * Adapts a Room TaskDatabase to the JournalDatabase contract, so callers work through the storage
 * interfaces only. The init block configures the builder once, with the given open-helper factory,
 * query executor and open callback, and keeps the built database in a field. Each DAO getter and
 * each transaction method then delegates directly to that one instance.
 */
package app.taskmanager.dao

import android.content.Context
import app.garlevel.clicks.MultiEventHandler
import com.zalrolix.taskmanager.impl.datastore.db.PruneOnOpenCallback
import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase
import storage.AssetDao
import storage.DraftDao
import storage.JournalDao
import storage.JournalDatabase
import storage.SlotDao
import storage.TemplateDao
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.Executor

class TaskDatabaseWrapper(context: Context, queryExecutor: Executor) :
    JournalDatabase() {
    val database: TaskDatabase

    init {
        // Builds a file-backed database named "taskdb" in the given context, not an in-memory one.
        val builder = androidx.room.Room.databaseBuilder(context, TaskDatabase::class.java, "taskdb")
        builder.openHelperFactory(MultiEventHandler(context, 8))
        builder.setQueryExecutor(queryExecutor)
        builder.addCallback(PruneOnOpenCallback())
        database = builder.build()
    }

    override fun journalDao(): JournalDao {
        // The names differ on each side: journalDao is served by taskStateDao, slotDao by
        // taskSpecDao, and so on down to templateDao.
        return database.taskStateDao()
    }

    override fun slotDao(): SlotDao {
        return database.taskSpecDao()
    }

    override fun assetDao(): AssetDao {
        return database.taskResultDao()
    }

    override fun draftDao(): DraftDao {
        return database.taskRunDao()
    }

    override fun templateDao(): TemplateDao {
        return database.taskQueueDao()
    }

    override fun <V> runInTransaction(body: Callable<V>): V {
        return database.runInTransaction(body)
    }

    override fun execute(body: Runnable) {
        // Runs the Runnable inside a Room transaction, the same as runInTransaction but with no
        // result.
        database.runInTransaction(body)
    }

    /**
     * Callers must pair this with endTransaction, on the same thread, in a finally block.
     */
    override fun beginTransaction() {
        database.beginTransaction()
    }

    override fun endTransaction() {
        database.endTransaction()
    }

    override fun clearAllTables() {
        database.clearAllTables()
    }
}
