package storage

import java.util.concurrent.Callable

/**
 * Transaction control plus one accessor per DAO; callInTransaction returns the callable's result.
 */
abstract class JournalDatabase {
    abstract fun beginTransaction()
    abstract fun endTransaction()
    abstract fun <V> callInTransaction(callable: Callable<V>): V
    abstract fun runInTransaction(runnable: Runnable)
    abstract fun setTransactionSuccessful()
    abstract fun assetDao(): AssetDao
    abstract fun journalDao(): JournalDao
    abstract fun draftDao(): DraftDao
    abstract fun templateDao(): TemplateDao
    abstract fun slotDao(): SlotDao
}
