/*
 * Builds an in-memory database from observable collections that several DAOs share, so data
 * written through one DAO is visible to readers using another. The init block creates one spec
 * map, one tag list, one progress map and one task-id list, and passes those same instances to
 * each DAO that needs them.
 */
package app.task.store

import app.observable.ObservableArrayList
import app.observable.ObservableHashMap
import app.task.state.TaskIdInfo
import app.task.state.TaskProgress
import app.task.state.TaskSpec
import app.task.state.TaskTag
import storage.AssetDao
import storage.DraftDao
import storage.JournalDao
import storage.JournalDatabase
import storage.SlotDao
import storage.TemplateDao
import java.util.concurrent.Callable

class WorkDatabaseImpl : JournalDatabase() {
    private val workSpecDao: TaskStore
    private val workTagDao: WorkTagDaoImpl
    private val systemIdInfoDao: SystemIdInfoDaoImpl
    private val workProgressDao: WorkProgressDaoImpl
    private val workInfoDao: WorkInfoDaoImpl

    /**
     * Each collection is created only once. The task store and the info reader both receive all
     * four, which is why their queries see what the other DAOs insert.
     */
    init {
        val workSpecMap = ObservableHashMap<String, TaskSpec>()
        val workTags = ObservableArrayList<TaskTag>()
        val progressMap = ObservableHashMap<String, TaskProgress>()
        val systemIdList = ObservableArrayList<TaskIdInfo>()
        workSpecDao = TaskStore(workSpecMap, workTags, progressMap, systemIdList)
        workTagDao = WorkTagDaoImpl(workTags)
        systemIdInfoDao = SystemIdInfoDaoImpl(systemIdList)
        workProgressDao = WorkProgressDaoImpl(progressMap)
        workInfoDao = WorkInfoDaoImpl(workSpecMap, workTags, progressMap, systemIdList)
    }

    override fun templateDao(): TemplateDao = systemIdInfoDao

    override fun draftDao(): DraftDao = workProgressDao

    override fun journalDao(): JournalDao = workSpecDao

    override fun assetDao(): AssetDao = workTagDao

    override fun slotDao(): SlotDao = workInfoDao

    /**
     * Runs the body directly on the calling thread. There is no rollback, so if the body fails
     * partway, the writes it already made stay in place.
     */
    override fun <V> runInTransaction(body: Callable<V>): V {
        return body.call()
    }

    /**
     * Does nothing, because runInTransaction keeps no transaction state to open or close.
     */
    override fun beginTransaction() {

    }

    override fun endTransaction() {

    }

    override fun clearAllTables() {

    }


    /**
     * Runs the body synchronously on the caller's thread.
     */
    override fun execute(body: Runnable) {
        body.run()
    }

}
