/*
 * Runs a bound SELECT * on ChatGPTMessage and maps every row, in cursor order, to a ChatGPTMessage
 * list. getMessagesPage hands it to RxRoom.createSingle, which can call it again on each
 * subscription with the same bound query. The query is released only in finalize.
 */
package app.chatgpt;

import android.database.Cursor;

import app.chatgpt2.ChatGPTMessage;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class LoadRecentMessagesCallable implements Callable {
    public final RoomSQLiteQuery statement;

    public final ChatGPTMessageDao2 owner;

    public LoadRecentMessagesCallable(ChatGPTMessageDao2 owner, RoomSQLiteQuery statement) {
        this.owner = owner;
        this.statement = statement;
    }

    @Override
    public final Object call() throws Exception {
        Cursor cursor = androidx.room.util.DBUtil.query(owner.database, statement, false, null);

        try {
            // Columns are found by name once before the loop, so SELECT * column order does not
            // matter; a missing column throws.
            int messageIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "messageId");

            int categoryIdColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");

            int promptColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "prompt");

            int messageColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "message");

            int dateColumn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "date");

            ArrayList<ChatGPTMessage> messages = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                String messageId;

                // SQL NULL text columns become null fields instead of being read with getString.
                if (cursor.isNull(messageIdColumn)) {
                    messageId = null;
                } else {
                    messageId = cursor.getString(messageIdColumn);
                }

                String categoryId;

                if (cursor.isNull(categoryIdColumn)) {
                    categoryId = null;
                } else {
                    categoryId = cursor.getString(categoryIdColumn);
                }

                String prompt;

                if (cursor.isNull(promptColumn)) {
                    prompt = null;
                } else {
                    prompt = cursor.getString(promptColumn);
                }

                String message;

                if (cursor.isNull(messageColumn)) {
                    message = null;
                } else {
                    message = cursor.getString(messageColumn);
                }

                // The date column's long is taken as milliseconds and turned back into a Date for
                // each row.
                long timestamp = cursor.getLong(dateColumn);
                owner.lock.getClass();
                messages.add(new ChatGPTMessage(messageId, categoryId, prompt, message, new Date(timestamp)));
            }

            return messages;
        } finally {
            // Closed in finally so a mapping failure still frees the cursor; the query itself
            // stays bound for later runs.
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        statement.release();
    }
}
