package app.chatgpt;

import android.database.Cursor;

import androidx.room.rxjava3.EmptyResultSetException;

import app.chatgpt2.ChatGPTMessage;
import app.util2.ImageViewHolderFactory;

import c3.q_2;
import c3.t_2;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

import fq.b_2;
import fq.v_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO over ChatGPTMessage and CategoryInfo. The write statements are built once here and reused by
 * the callables.
 */
public final class ChatGPTMessageDao2 implements ChatGPTMessageDao {
    public final ClearCategoryStatement clearCategoryStatement;
    public final q_2 database;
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
     * These queries need no type converters; the date column is turned into a Date by hand in
     * LoadRecentMessagesCallable.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Deletes every message in category "5" and emits the number of deleted rows; nothing is read.
     */
    @Override
    public final v_2 getAllMessages() {
        return v_2.fromCallable(new ClearDefaultCategoryCallable(this));
    }

    /**
     * Emits whether everPromptChatGPTExceedsCount is nonzero for the category. A missing row or a
     * NULL value fails with EmptyResultSetException rather than emitting false.
     */
    @Override
    public final v_2<Boolean> hasMessage(String str) {
        t_2 statement = t_2.acquire("\nSELECT everPromptChatGPTExceedsCount\nFROM CategoryInfo\nWHERE categoryId == ?\n", 1);

        statement.O(1, str);

        return e3.a_2.createSingle(new Callable<Boolean>() {
            @Override
            public final Boolean call() throws Exception {
                Boolean qBool = null;
                Cursor query =
                        f3.b_2.query(ChatGPTMessageDao2.this.database, statement, false, null);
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

                    if (qBool == null) {
                        throw new EmptyResultSetException(
                                "Query returned empty result set: " + statement.c);
                    }
                    return qBool;
                } finally {
                    query.close();
                }
            }

            @Override
            public final void finalize() {
                statement.release();
            }
        });
    }

    /**
     * Sets the exceeded flag for categoryId; no message row is deleted.
     */
    @Override
    public final b_2 deleteMessage(String categoryId) {
        return b_2.fromCallable(new SetPromptExceededCallable(this, categoryId));
    }

    /**
     * Deletes the stored message with the same messageId and emits how many rows went, which is 0
     * when none match.
     */
    @Override
    public final v_2<Integer> insertMessageId(ChatGPTMessage message) {

        return v_2.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call() throws Exception {
                database.beginTransaction();

                try {
                    int delete = deleteAdapter.handle(message) + 0;
                    database.setTransactionSuccessful();
                    return delete;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public final v_2<Integer> countByCategory(String categoryId) {
        final t_2 acquire =
                t_2.acquire("\nSELECT COUNT(messageId)\nFROM ChatGPTMessage\nWHERE categoryId = ?\n", 1);

        acquire.O(1, categoryId);

        return e3.a_2.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call() throws Exception {
                Integer qiInt = null;
                Cursor query =
                        f3.b_2.query(ChatGPTMessageDao2.this.database, acquire, false, null);

                try {
                    if (query.moveToFirst()) {
                        if (!query.isNull(0)) {
                            qiInt = Integer.valueOf(query.getInt(0));
                        }
                    }

                    if (qiInt == null) {
                        throw new EmptyResultSetException(
                                "Query returned empty result set: " + acquire.c);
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
     * Inserts the message inside a transaction; conflict handling is decided by insertAdapter.
     */
    @Override
    public final b_2 saveMessage(ChatGPTMessage message) {
        return b_2.fromCallable(new Callable<Void>() {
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
     * Emits up to limit messages of the category, newest first. A null categoryId matches nothing,
     * because "= NULL" is never true in SQL.
     */
    @Override
    public final v_2 getMessagesPage(int limit, String categoryId) {
        final t_2 acquire =
                t_2.acquire("SELECT * FROM ChatGPTMessage WHERE categoryId = ? ORDER BY date DESC LIMIT ?", 2);

        if (categoryId == null) {
            acquire.g0(1);
        } else {
            acquire.O(1, categoryId);
        }

        acquire.T(2, limit);
        return e3.a_2.createSingle(new LoadRecentMessagesCallable(this, acquire));
    }

    /**
     * Keeps the newest limit messages of the category and deletes the rest.
     */
    @Override
    public final b_2 deleteOlderThan(int limit, String categoryId) {
        return b_2.fromCallable(new TrimCategoryMessagesCallable(this, categoryId, limit));
    }
}
