/*
 * Manages the calendar books of one IxriTraType, each held as an IxriTra whose metadata sits in
 * the "ixritra" table and whose content sits in files named after its uuid. Listing and cart
 * lookups query the table, then load each book through loadBook. loadBook serves books from
 * bookCache and deletes any book that cannot be read or has no pages, so listing also prunes
 * broken rows as a side effect. currentBook is the book being edited, and its uuid is kept in the
 * "last_book_id" preference until that book is deleted. Companion helpers work on the manager
 * returned by instance, which is chosen by the current book type.
 */
package com.zalrolix.calendar.mode

import app.upload.ImageUploadManager
import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calendar.AccountInfo
import app.calendar.CalendarConfig
import app.calendar.ServerUrls
import app.calendar2.IxriTraOpenCallback
import app.calendar2.CartPhotoItem
import app.config.LogUtil
import app.config.PreferencesManager
import app.config.ViewUtils
import app.core3.AppPreferences
import app.core3.AppState
import app.display.FileUtils2
import app.log.Logger
import app.media.AnalyticsTracker
import app.network.ApiClient

import com.zalrolix.calendar.CALActivity
import com.zalrolix.calendar.mode.IxriTra.IxriTraListener
import com.zalrolix.calendar.mode.IxriTra.IxriTraType
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class BookManager(private val context: IxriTraType) {
    /**
     * Loaded books keyed by uuid. setCurrentBook and loadBook add entries, and deleteBook removes
     * them. A cached book is returned only while it has at least one page.
     */
    @JvmField
    var bookCache: HashMap<String?, IxriTra> = HashMap<String?, IxriTra>()

    /**
     * Book being edited. It is set through setCurrentBook and cleared by closeIxriTra or
     * deleteCurrentBook.
     */
    @JvmField
    var currentBook: IxriTra? = null
    var autoSaveEnabled = false
    @JvmField var giftMailerUpsellingKey: String? = null
    private var giftMailerEnabled = false
    /**
     * Read once in init. It decides whether the gift mailer settings are also written to
     * AppPreferences.
     */
    private var isSAApp: Boolean


    class BookRef {
        var bookUuid: String? = null
    }

    init {
        isSAApp = AppState.isSAApp()
    }

    /**
     * Lists the books that are not hidden and have type 0 or 5, newest first, keeping only those
     * that load with pages. It returns null only when the query yields no cursor.
     */
    fun getVisibleBookRefs(): ArrayList<BookRef>? {
        val bookRefs = ArrayList<BookRef>()
        // The arguments fill the placeholders in order: hide = "0", then type = "0" or type = "5".
        val cursor = IxriTraDatabaseManager.getInstance(context).queryIxriTra("hide = ? AND ( type = ? OR type = ? ) ",
                "last_modify_time DESC ", arrayOf("0", "0", "5"))
        if (cursor != null) {
            val uuidToBeDeleted = ArrayList<String?>()
            try {
                while (cursor.moveToNext()) {
                    val ref = BookRef()
                    cursor.getString(0)
                    ref.bookUuid = cursor.getString(1)
                    cursor.getLong(2)
                    cursor.getLong(3)
                    // loadBook already deletes books it cannot load or that have no pages. It
                    // returns null in the first case and the empty book in the second, so both
                    // cases end up in uuidToBeDeleted.
                    val ixriTra = loadBook(ref.bookUuid)
                    if (ixriTra == null) {
                        uuidToBeDeleted.add(ref.bookUuid)
                        continue
                    }
                    if (ixriTra.pages.size > 0) {
                        bookRefs.add(ref)
                    } else {
                        uuidToBeDeleted.add(ref.bookUuid)
                        AnalyticsTracker.sendEvent(AppState.getApplication(), "Book Exception", "remove automatically", ServerUrls.getInstallID() + " " + ServerUrls.getInstallID(), 1L)
                    }
                }
            } catch (ex: java.lang.Exception) {
                AnalyticsTracker.sendExceptionToCloud(ex)
                ex.printStackTrace()
            } finally {
                cursor.close()
            }
            // Rows are deleted only after the cursor is closed, so the table is not changed while
            // it is being read.
            for (uuid in uuidToBeDeleted) {
                val db = IxriTraDatabaseManager.getInstance(context).dbHelper.writableDatabase
                db.delete("ixritra", "uuid = ?", arrayOf(uuid))
            }
            return bookRefs
        }
        return null
    }

    /**
     * Sends the local broadcast "book_has_edited" with the current book's uuid. It does nothing
     * when the user is not logged in, when there is no current book, or when the book has a
     * premadeBookId.
     */
    fun broadcastBookEdited() {
        if (!AccountInfo.hasLogin()) {
            return
        }
        val ixriTra = currentBook
        if (ixriTra == null) {
            Logger.e("s", "mPremadeBooksToLocalReceiver--->broadcastBookEdited, ixriTra==null!")
            return
        }
        val bookId = ixriTra.bookUuid
        val premadeBookId = ixriTra.premadeBookId
        if (!TextUtils.isEmpty(premadeBookId)) {
            Logger.d("s", "mPremadeBooksToLocalReceiver--->broadcastBookEdited, premade! $premadeBookId")
            return
        }
        Logger.d("s", "mPremadeBooksToLocalReceiver--->broadcastBookEdited, normal! $bookId")
        val intent = Intent()
        intent.action = "book_has_edited"
        intent.putExtra("book_has_edited_id", bookId)
        LocalBroadcastManager.getInstance(AppState.getApplication()).sendBroadcast(intent)
    }

    /**
     * Leaves "last_book_id" unchanged, because setCurrentBook writes the preference only for a
     * non-null book.
     */
    fun closeIxriTra() {
        Logger.d("s", "photo book closed")
        setCurrentBook(null)
    }

    fun deleteVisibleBooks() {
        // The !! throws a NullPointerException when the query returns no cursor, so this method
        // needs a readable database.
        val bookRefs = getVisibleBookRefs()!!
        for (ref in bookRefs) {
            if (ref == null) {
                continue
            }
            try {
                if (ref.bookUuid != null) {
                    deleteBook(ref.bookUuid)
                }
            } catch (e: Exception) {
                LogUtil.error(e.toString())
            }
        }
    }

    fun deleteHiddenBooks() {
        // Hidden books are rows with hide not 0, or with type other than 0, 4 and 5.
        val cursor = IxriTraDatabaseManager.getInstance(context).queryIxriTra("hide <> ? OR ( type <> ? AND type <> ? AND type <> ? ) ",
                null, arrayOf("0", "0", "4", "5"))
        if (cursor == null) {
            return
        }
        try {
            val uuids = ArrayList<String?>()
            // Column 1 holds the uuid. All uuids are read first, so deleteBook, which also deletes
            // from this table, runs on a complete list.
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(1))
            }
            for (uuid in uuids) {
                deleteBook(uuid)
            }
        } finally {
            cursor.close()
        }
    }

    /**
     * Exceptions from deleteBook are printed. currentBook stays set if deleteBook throws before
     * the assignment.
     */
    fun deleteCurrentBook() {
        try {
            if (currentBook != null) {
                deleteBook(currentBook!!.bookUuid)
                currentBook = null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Removes every trace of a book: the cache entry, photo item files, the table row, the book
     * file, snapshots, the preview, the per-book folder, and the "last_book_id" preference if it
     * points to this book.
     */
    fun deleteBook(bookUuid: String?) {
        bookCache.remove(bookUuid)
        val dbm = IxriTraDatabaseManager.getInstance(context)
        // remove the files of the book's photo items
        try {
            // Failures while reading photo_item are only printed, so the remaining cleanup still
            // runs.
            dbm.dbHelper.readableDatabase.query("photo_item", IxriTraDatabaseManager.PHOTO_ITEM_COLUMNS,
                    "book_uuid = ? ", arrayOf(bookUuid), null, null, null).use { cursor ->
                while (cursor.count > 0 && cursor.moveToNext()) {
                    // Columns 0 and 1 of PHOTO_ITEM_COLUMNS give the parts of the file name that
                    // CartPhotoItem builds.
                    val photoItemFileName = CartPhotoItem.getPhotoItemFileName(cursor.getString(0), cursor.getString(1))
                    AppState.getApplication().deleteFile(photoItemFileName)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val db = IxriTraDatabaseManager.getInstance(context).dbHelper.writableDatabase
        db.delete("ixritra", "uuid = ?", arrayOf(bookUuid))
        AppState.getApplication().deleteFile(IxriTra.getIxriTraFileName(bookUuid, context))
        FileUtils2.deleteFile(IxriTra.getCoverSnapshotPathForSA(bookUuid))
        FileUtils2.deleteFile(IxriTra.getCoverSnapshotPathWithGiftMailer(bookUuid))
        AppState.getApplication().deleteFile(IxriTra.getCoverPreviewPath(bookUuid))
        // The folder is named after the uuid under the app file path. Its contents are cleared
        // before the folder itself is deleted.
        val bookItemFolder = File(FileUtils2.getFilePath(AppState.getApplication()) + File.separator + bookUuid)
        if (bookItemFolder.exists()) {
            FileUtils2.clearFileDir(bookItemFolder)
            bookItemFolder.delete()
        }
        val preferences = PreferencesManager.instance()
        val lastBookId = preferences.getString("last_book_id", null)
        // The preference is removed only on an exact match, so deleting another book keeps the
        // last opened book id.
        if (bookUuid != null && lastBookId != null && bookUuid == lastBookId) {
            preferences.remove("last_book_id")
        }
    }

    /**
     * Returns the cached book when it has pages, otherwise reloads it from its file. If no book
     * with pages can be obtained, the book is deleted and removed from the cart.
     */
    fun loadBook(bookUuid: String?): IxriTra? {
        // try load from cache first.
        var ixriTra = bookCache[bookUuid]
        if (ixriTra != null) {
            val ixriTraPages = ixriTra.pages
            if (ixriTraPages != null && ixriTraPages.size > 0) {
                return ixriTra
            }
        }

        // not in cache, try read from file
        ixriTra = IxriTra.loadWithUUID(bookUuid, context)
        // The book is cached before its pages are checked. If it has none, deleteBook below
        // removes it from the cache again.
        if (ixriTra != null) {
            bookCache[bookUuid] = ixriTra
        }
        if (ixriTra != null) {
            val ixriTraPages = ixriTra.pages
            if (ixriTraPages != null && ixriTraPages.size > 0) {
                return ixriTra
            }
        }

        // delete the book if can't load it
        deleteBook(bookUuid)
        // The cart is saved only when it actually held this uuid.
        val pbCart = CALPBCart.getInstance()
        if (pbCart.bookItems.containsKey(bookUuid)) {
            pbCart.bookItems.remove(bookUuid)
            pbCart.saveBookItems()
        }
        // The result is null when the file could not be loaded. It is a non-null book without
        // pages when the file loaded empty, and that book is already deleted.
        return ixriTra
    }

    /**
     * Returns the most recently modified book whose row has is_in_cart 0 and type other than 3, is
     * not too old, and whose SKU key is among CalendarConfig.getSkus(). It returns null if none
     * match.
     */
    fun findCartBook(): IxriTra? {
        val cursor = IxriTraDatabaseManager.getInstance(context).queryIxriTra("is_in_cart = ? AND type <> ?",
                "last_modify_time DESC ", arrayOf("0", "3"))
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val uuid = cursor.getString(1)
                    val book = loadBook(uuid)
                    if (book != null) {
                        val bookDate = book.startDate
                        val calendar = Calendar.getInstance()
                        val curYear = calendar[Calendar.YEAR]
                        val curMonth = calendar[Calendar.MONTH]
                        val bookYear = bookDate.year
                        // Example: in August (month 7), a book starting in month 0 of the same
                        // year gives 0 + 6 = 6 < 7, so it is deleted. A book starting in month 1
                        // gives 7, which is not less than 7, so it is kept. Any book from an
                        // earlier year is deleted.
                        if (bookYear < curYear || bookYear == curYear && bookDate.month + 6 < curMonth) { // earlier than 6 months
                            deleteBook(uuid)
                            continue
                        }
                    }
                    val skus = CalendarConfig.getSkus()
                    // When the SKU list is null or empty, or the book has no SKU key, no book can
                    // be returned and the loop moves on.
                    if (skus != null && skus.size > 0 && book != null) {
                        if (!TextUtils.isEmpty(if (book.productOption != null) book.productOption!!.skuKey else null)) {
                            // the book's SKU must still be among the available ones
                            val filterDeleted = skus.stream().filter { sku -> TextUtils.equals(sku.skuKey, book.productOption?.skuKey) }
                            if (filterDeleted.findAny().isPresent) {
                                return book
                            }
                        }
                    }
                }
            } finally {
                cursor.close()
            }
        }
        return null
    }


    /**
     * Posts the cart id, the current book uuid and the given status, plus the session key when
     * there is one. It does nothing when there is no current book. Exceptions are only printed.
     */
    fun trackBookStatus(status: String?) {
        if (currentBook == null) {
            return
        }
        val cartId = CALPBCart.getInstance().cartId
        val bookId = currentBook!!.bookUuid
        try {
            ApiClient.getsInstance()
            val callback = IxriTraOpenCallback()
            val url = ApiClient.getMethodNameQueryMap(ServerUrls.urlTrackStatus())
            val params = HashMap<String, String?>()
            ApiClient.addSessionKeyIfHave(params)
            params["cart_id"] = cartId
            params["book_id"] = bookId
            params["status"] = status
            ApiClient.postJsonRequest(url, params, callback)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    fun isGiftMailerEnabled(): Boolean {
        return giftMailerEnabled
    }

    /**
     * The value is always kept in memory but is persisted only when isSAApp is true.
     */
    fun setGiftMailerEnabled(giftMailerEnabled: Boolean) {
        this.giftMailerEnabled = giftMailerEnabled
        if (isSAApp) {
            AppPreferences.instance().putBoolean("calendar_gift_mailer", this.giftMailerEnabled)
        }
    }

    /** set the current book for editing */
    fun setCurrentBook(book: IxriTra?) {
        // Only a non-null book is handed to UndoRedoManager, cached and recorded as
        // "last_book_id".
        if (book != null) {
            UndoRedoManager.ixriTra = book
            bookCache[book.bookUuid] = book
        }
        currentBook = book
        if (currentBook != null) {
            PreferencesManager.instance().putString("last_book_id", currentBook!!.bookUuid)
        }
    }

    /**
     * Like setGiftMailerEnabled, the key is persisted only when isSAApp is true.
     */
    fun setGiftMailerUpsellingKey(key: String?) {
        giftMailerUpsellingKey = key
        if (isSAApp) {
            AppPreferences.instance().putString("calendar_gift_mailer_upselling_key", giftMailerUpsellingKey)
        }
    }

    /**
     * Marks the row with this uuid with is_in_cart 1. An unknown uuid updates no rows.
     */
    fun addToCart(bookId: String) {
        val cv = ContentValues()
        cv.put("is_in_cart", 1)
        val db = IxriTraDatabaseManager.getInstance(context).dbHelper.writableDatabase
        db.update("ixritra", cv, "uuid= ?", arrayOf(bookId))
    }

    companion object {
        /**
         * Keyed by IxriTraType. Access goes through the synchronized getInstance.
         */
        private val instances = HashMap<IxriTraType?, BookManager?>()

        @JvmStatic
        @Synchronized
        fun getInstance(context: IxriTraType): BookManager {
            // One manager per IxriTraType, created lazily under the class lock. Entries are
            // never removed.
            var mgr = instances[context]
            if (mgr == null) {
                mgr = BookManager(context)
                instances[context] = mgr
            }
            return mgr
        }

        /**
         * Resolved again on every access, so a change of CALBookSettings.getCurrentBookType()
         * switches to another manager.
         */
        @JvmStatic
        val instance: BookManager
            get() = getInstance(CALBookSettings.getCurrentBookType())

        /**
         * Scans every visible book of the current type and collects the books with outdated pages,
         * together with all of those pages, in matching order. Both lists are non-null and empty
         * when nothing is outdated.
         */
        @JvmStatic
        fun checkIfLayoutsDeleted(isExpires: Boolean): Pair<ArrayList<IxriTra>?, ArrayList<CALPage?>?> {
            val booksHaveExpiredLayout = ArrayList<IxriTra>()
            val expiredLayoutPages = ArrayList<CALPage?>()
            val bookRefs = instance.getVisibleBookRefs()
            if (bookRefs != null && !bookRefs.isEmpty()) {
                for (bookRef in bookRefs) {
                    val book = instance.loadBook(bookRef.bookUuid)
                    if (book == null) {
                        continue
                    }
                    val expiredPages = book.getOutdatedPages(isExpires)
                    if (!expiredPages.isEmpty()) {
                        expiredLayoutPages.addAll(expiredPages)
                        booksHaveExpiredLayout.add(book)
                    }
                }
            }
            val expiredLayoutInfo = Pair(booksHaveExpiredLayout, expiredLayoutPages)
            return expiredLayoutInfo
        }

        /**
         * Calls saveCartItems on each visible book, then cancels the upload tasks tagged
         * "calendar". The cancel runs even if the loop throws, because it sits outside the try.
         */
        @JvmStatic
        fun clearPhotoItemUploadStatus() {
            try {
                val bookRefs: ArrayList<BookRef> = instance.getVisibleBookRefs()!!
                for (ref in bookRefs) {
                    val bookId = ref.bookUuid
                    val item = instance.loadBook(bookId)
                    if (item != null) {
                        item.saveCartItems()
                    }
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                LogUtil.error(ex.toString())
            }
            ImageUploadManager.cancelTagTask(AppState.getApplication(), "calendar")
        }


        /**
         * Uses the page's own book first, then the current book. It returns null when neither is
         * available.
         */
        @JvmStatic
        fun getBookVersion(photoPage: CALPage?): String? {
            val bookManager = instance
            val currentBook = bookManager.currentBook
            return if (photoPage != null && photoPage.ixriTra != null) {
                photoPage.ixriTra.bookVersion
            } else if (currentBook != null) {
                currentBook.bookVersion
            } else null
        }

        /**
         * An absent key or a JSON null both count as missing. In that case the result comes from
         * ViewUtils.compareBookVersion applied to two fixed strings.
         */
        @JvmStatic
        fun getDimensionVersion(productOption: JSONObject): String {
            return if (!productOption.isNull("dimensionVersion")) {
                productOption.optString("dimensionVersion")
            } else if (ViewUtils.compareBookVersion("1.6", "1.1") < 0) "1.0" else "1.1"
        }

        /**
         * Returns true and shows the layout deleted dialog when any outdated pages are found,
         * otherwise false.
         */
        @JvmStatic
        fun haveDeletedLayout(listener: IxriTraListener?, isExpires: Boolean): Boolean {
            var books: ArrayList<IxriTra>? = null
            var expiredPages: ArrayList<CALPage?>? = null
            // When isExpires is false, every visible book is checked. When it is true, only the
            // current book is checked, and with no current book nothing is shown.
            if (!isExpires) {
                val expiredInfo = checkIfLayoutsDeleted(isExpires)
                books = expiredInfo.first
                expiredPages = expiredInfo.second
            } else {
                books = null
                val book = instance.currentBook
                if (book != null) {
                    expiredPages = book.getOutdatedPages(isExpires)
                    books = ArrayList<IxriTra>()
                    books.add(book)
                }
            }
            if (expiredPages != null && !expiredPages.isEmpty()) {
                IxriTra.showLayoutDeletedDialog(CALActivity.getContext(), books, expiredPages, listener, isExpires)
                return true
            }
            return false
        }
    }
}
