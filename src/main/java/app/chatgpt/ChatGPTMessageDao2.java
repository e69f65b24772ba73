/*
 * Implements ChatGPTMessageDao over the ChatGPTMessage table with RxJava types, so no SQL runs
 * until a returned Single or Completable is subscribed. Reads acquire a RoomSQLiteQuery per call
 * and bind it. They then run it in a callable that closes the cursor on each run and releases the
 * query only when the callable is collected. Writes run inside a begin, mark-successful, end
 * transaction, so a step that throws rolls back. The shared DELETE and upsert statements are
 * created once here and lent to helper callables, which acquire, bind and release them on each
 * run.
 */
package app.chatgpt;

import android.database.Cursor;

import androidx.room.rxjava3.EmptyResultSetException;

import app.chatgpt2.ChatGPTMessage;
import app.util2.ImageViewHolderFactory;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChatGPTMessageDao2 implements ChatGPTMessageDao {
    /**
     * Shared statements built once per DAO; each user acquires, binds and releases them, so
     * concurrent runs do not share bindings.
     */
    public final ClearCategoryStatement clearCategoryStatement;
    public final RoomDatabase database;
    public final MessageDeleteAdapter deleteAdapter;
    public final ChatGPTMessageInsertAdapter insertAdapter;
    public final ImageViewHolderFactory lock;

    public final TrimCategoryStatement trimStatement;
    public final UpsertPromptExceededStatement upsertPromptStatement;


    public ChatGPTMessageDao2(ChatGPTMessageDatabase database) {
        this.lock = new ImageViewHolderFactory();
        this.database = database;
        this.insertAdapter = new ChatGPTMessageInsertAdapter(this, database);
        this.deleteAdapter = new MessageDeleteAdapter(database);
        this.clearCategoryStatement = new ClearCategoryStatement(database);
        this.trimStatement = new TrimCategoryStatement(database);
        this.upsertPromptStatement = new UpsertPromptExceededStatement(database);
        new UpsertTipAnimStatement(database);
    }

    /**
     * Reports no type converters; LoadRecentMessagesCallable builds each Date from the date
     * column's long value itself.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Subscribing deletes every message of the fixed category held by ClearDefaultCategoryCallable
     * and emits the deleted row count; it reads nothing back.
     */
    @Override
    public final Single getAllMessages() {
        return Single.fromCallable(new ClearDefaultCategoryCallable(this));
    }

    /**
     * Emits whether a message with this messageId is stored; the count always has a row, so a
     * missing id emits false.
     */
    @Override
    public final Single<Boolean> hasMessage(String str) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) from ChatGPTMessage WHERE messageId = ?", 1);

        statement.bindString(1, str);

        return androidx.room.rxjava3.RxRoom.createSingle(new Callable<Boolean>() {
            @Override
            public final Boolean call() throws Exception {
                Boolean qBool = null;
                Cursor query =
                        androidx.room.util.DBUtil.query(ChatGPTMessageDao2.this.database, statement, false, null);
                try {
                    if (query.moveToFirst()) {
                        Integer qInt = null;
                        if (!query.isNull(0)) {
                            qInt = Integer.valueOf(query.getInt(0));
                        }
                        if (qInt != null) {
                            qBool = qInt != 0;
                        }
                    }

                    // COUNT(*) returns one non-null row, so this only fires on an unexpected empty
                    // cursor, which keeps null from being emitted.
                    if (qBool == null) {
                        throw new EmptyResultSetException(
                                "Query returned empty result set: " + statement.getSql());
                    }
                    return qBool;
                } finally {
                    query.close();
                }
            }

            // The bound query is rerun on each subscription, so it goes back to Room's pool only
            // when this callable is collected.
            @Override
            public final void finalize() {
                statement.release();
            }
        });
    }

    /**
     * Deletes the stored message with this messageId through insertMessageId, which matches on
     * messageId alone, so the message's other fields are left empty.
     */
    @Override
    public final Completable deleteMessage(String messageId) {
        // ignoreElement drops the deleted-row count; an unknown id completes normally with nothing
        // deleted.
        return insertMessageId(new ChatGPTMessage(messageId, "", "", "", new Date())).ignoreElement();
    }

    /**
     * Deletes rather than inserts: removes the row whose messageId matches message.messageId
     * through MessageDeleteAdapter and emits the number of rows removed, 0 when none matched.
     */
    @Override
    public final Single<Integer> insertMessageId(ChatGPTMessage message) {

        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call() throws Exception {
                database.beginTransaction();

                try {
                    int delete = deleteAdapter.handle(message) + 0;
                    // Marked successful only after the delete returns, so endTransaction commits;
                    // an exception skips this line and endTransaction rolls back.
                    database.setTransactionSuccessful();
                    return delete;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Emits how many messages carry categoryId; an unknown category emits 0 rather than failing,
     * since COUNT still yields one row.
     */
    @Override
    public final Single<Integer> countByCategory(String categoryId) {
        final RoomSQLiteQuery acquire =
                RoomSQLiteQuery.acquire("\nSELECT COUNT(messageId)\nFROM ChatGPTMessage\nWHERE categoryId = ?\n", 1);

        acquire.bindString(1, categoryId);

        return androidx.room.rxjava3.RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call() throws Exception {
                Integer qiInt = null;
                Cursor query =
                        androidx.room.util.DBUtil.query(ChatGPTMessageDao2.this.database, acquire, false, null);

                try {
                    if (query.moveToFirst()) {
                        if (!query.isNull(0)) {
                            qiInt = Integer.valueOf(query.getInt(0));
                        }
                    }

                    if (qiInt == null) {
                        throw new EmptyResultSetException(
                                "Query returned empty result set: " + acquire.getSql());
                    }

                    return qiInt;
                } finally {
                    query.close();
                }
            }

            @Override
            public final void finalize() {
                acquire.release();
            }
        });
    }

    /**
     * Writes the message through insertAdapter in its own transaction; conflict handling is set by
     * that adapter's SQL.
     */
    @Override
    public final Completable saveMessage(ChatGPTMessage message) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() throws Exception {
                database.beginTransaction();
                try {
                    insertAdapter.insert(message);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Emits up to limit messages of categoryId, newest date first, mapped by
     * LoadRecentMessagesCallable; for example, limit 20 on a category of 50 gives its 20 latest.
     */
    @Override
    public final Single getMessagesPage(int limit, String categoryId) {
        final RoomSQLiteQuery acquire =
                RoomSQLiteQuery.acquire("SELECT * FROM ChatGPTMessage WHERE categoryId = ? ORDER BY date DESC LIMIT ?", 2);

        // A null categoryId binds NULL, and categoryId = NULL is never true in SQL, so the page
        // comes back empty.
        if (categoryId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, categoryId);
        }

        // A negative limit means no upper bound in SQLite, returning the whole category.
        acquire.bindLong(2, limit);
        return androidx.room.rxjava3.RxRoom.createSingle(new LoadRecentMessagesCallable(this, acquire));
    }

    /**
     * Keeps the limit newest messages of categoryId and deletes the rest; with 7 stored and limit
     * 5, the 2 oldest go. Arguments are handed to TrimCategoryMessagesCallable in the order
     * (categoryId, limit).
     */
    @Override
    public final Completable deleteOlderThan(int limit, String categoryId) {
        return Completable.fromCallable(new TrimCategoryMessagesCallable(this, categoryId, limit));
    }
}
