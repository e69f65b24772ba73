package storage

import java.util.concurrent.Callable

/**
 * Transaction control plus one accessor per DAO; runInTransaction returns the callable's result, execute runs a body with no result.
 */
abstract class JournalDatabase {
    abstract fun beginTransaction()
    abstract fun endTransaction()
    abstract fun <V> runInTransaction(callable: Callable<V>): V
    abstract fun execute(runnable: Runnable)
    abstract fun clearAllTables()
    abstract fun assetDao(): AssetDao
    abstract fun journalDao(): JournalDao
    abstract fun draftDao(): DraftDao
    abstract fun templateDao(): TemplateDao
    abstract fun slotDao(): SlotDao
}
