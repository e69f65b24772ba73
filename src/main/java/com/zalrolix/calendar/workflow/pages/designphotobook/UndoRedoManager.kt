/*
 * Keeps undo and redo history for one IxriTra as JSON snapshot files in a per-book cache
 * directory, with two stacks of file names. startSession must run first: it wipes the backup root,
 * resets both stacks and version, sets the lateinit book fields and writes the first snapshot.
 * saveCallBack must also be assigned before undo, redo, recordChange or notifyStateChanged run.
 * The head of undoList is treated as the current state. recordChange adds a snapshot only when the
 * book's JSON differs from that head, and discards redo history.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook

import app.core3.AppState
import app.media.AnalyticsTracker
import app.security.prefs.JsonFileReader
import app.log.Logger
import com.zalrolix.calendar.mode.IxriTra
import org.json.JSONObject
import java.io.File
import java.util.LinkedList

object UndoRedoManager {
    val undoList = LinkedList<String>()
    val redoList = LinkedList<String>()
    lateinit var bookBackupDir: String
      val backupRoot: String = AppState.getApplication()!!.cacheDir.absolutePath + File.separator + "calendar_backup"

    lateinit var uuid: String
    var version = 0
    lateinit var saveCallBack: UndoStateCallback
    lateinit var ixriTra: IxriTra

    fun startSession(ixriTra: IxriTra) {
        JsonFileReader.removeBackupJSONFromInternalStorage(backupRoot)
        version = 0
        redoList.clear()
        undoList.clear()
        ixriTra.currentPageIndex = -1
        this.ixriTra = ixriTra
        this.uuid = ixriTra.bookUuid

        bookBackupDir = backupRoot + File.separator + uuid
        val bkdir = File(bookBackupDir)
        if (!bkdir.exists()) {
            bkdir.mkdirs()
        }

        val fileName = createBackupName()
        undoList.push(fileName)
        saveBackup(fileName, this.ixriTra.toJson())
    }

    fun undo(): IxriTra? {
        // At least two entries are needed, because the head is the current state and one entry
        // must remain to load. Example: from undoList [B, A], B moves to redoList and A is loaded.
        if (undoList.isEmpty() || undoList.size <= 1) {
            return null
        }
        logStacks("loadPreviousBook")

        // remove state A
        val state: String = undoList.pop()
        redoList.push(state)

        saveCallBack.onUndoStateChanged(undoList.size > 1, redoList.isNotEmpty())
        // Returns a new IxriTra parsed from the file, while the ixriTra field keeps referring to
        // the earlier object.
        return loadBook(undoList.peek())
    }

    fun redo(): IxriTra? {
        if (redoList.isEmpty()) {
            return null
        }
        logStacks("loadNextBook")

        // remove state B
        val state: String = redoList.pop()
        undoList.push(state)
        saveCallBack.onUndoStateChanged(undoList.size > 1, redoList.isNotEmpty())
        // The popped entry is now the head of undoList, so redo loads that entry itself.
        return loadBook(state)
    }

    fun loadBook(state: String?): IxriTra? {
        if (state != null) {
            try {
                val bookPath = resolveBackupPath(state)
                val book = IxriTra()
                val bookJSON = JsonFileReader.getBackupJSONFromInternalStorage(bookPath)
                book.loadFromJson(bookJSON)
                return book
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun resolveBackupPath(filename: String): String {
        return bookBackupDir + File.separator + filename
    }

    @JvmStatic
    fun recordChange(pageIndex: Int) {
        val lastState: String? = undoList.peek()

        //compare is change
        var isBookChange = false
        if (lastState != null) {
            val oldbook = JsonFileReader.getBackupJSONFromInternalStorage(resolveBackupPath(lastState))
            val currentBook = ixriTra.toJson()
            // If undoList is empty or the stored JSON can't be read, isBookChange stays false and
            // nothing is recorded.
            isBookChange = oldbook != null && currentBook!!.toString() != oldbook.toString()
        }

        Logger.i("UndoRedoManager", " isBookChange :  " + isBookChange)
        if (!isBookChange) {
            return
        }

        Logger.i("UndoRedoManager", "pageIndex = " + pageIndex)
        // The page index and version are updated before the book is serialized below, so the new
        // snapshot carries them and the file name uses the new version.
        ixriTra.currentPageIndex = pageIndex
        version++
        val filename = createBackupName()

        if (undoList.size > Int.MAX_VALUE) {
            val oldState: String? = undoList.pollLast()
            if (oldState != null) {
                try {
                    val file = File(oldState)
                    file.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val currentBook = ixriTra.toJson()
        saveBackup(filename, currentBook)
        undoList.push(filename)
        // A new change invalidates redo history, so each redo snapshot file is deleted and the
        // stack is emptied.
        for (state in redoList) {
            val path = resolveBackupPath(state)
            try {
                val file = File(path)
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        redoList.clear()

        // canUndo requires more than one entry, matching the guard in undo.
        saveCallBack.onUndoStateChanged(undoList.size > 1, redoList.isNotEmpty())
    }

    fun saveBackup(filename: String, bookJSON: JSONObject) {
        val ret = JsonFileReader.saveBackupJSONToInternalStorage(bookBackupDir, filename, bookJSON)
        if (!ret) {
            // A failed write is only reported as an analytics event, so callers continue and still
            // push the file name.
            AnalyticsTracker.sendEvent(AppState.getApplication(), "Exception", "IxriTra", "Save backup failed uuid = " + uuid + "  version = " + version, 1L)
        }
    }

    fun notifyStateChanged() {
        saveCallBack.onUndoStateChanged(undoList.size > 1, redoList.isNotEmpty())
    }

    fun createBackupName(): String {
        // For example, version 3 gives calendar_version_3_time_ followed by the current
        // milliseconds and .json.
        return "calendar_version_" + version + "_time_" + System.currentTimeMillis() + ".json"
    }

    fun logStacks(tag: String) {
        for (state in undoList) {
            Logger.i("UndoRedoManager", tag + " undoList " + state)
        }
        for (state in redoList) {
            Logger.i("UndoRedoManager", tag + " redoList " + state)
        }
    }

    /**
     * Receives undo availability (more than one undo entry) and redo availability after each stack
     * change.
     */
    interface UndoStateCallback {
        fun onUndoStateChanged(canUndo: Boolean, canRedo: Boolean)
    }
    @JvmStatic
    fun saveCurrentState() {
        // Overwrites the head snapshot with the current book instead of adding an entry, so no
        // undo step is created. It does nothing while undoList is empty.
        val lastState = undoList.peek()
        if (lastState != null) {
            saveBackup(lastState, ixriTra.toJson())
        }
    }

}
