package app.chatgpt;

import android.database.Cursor;

import app.chatgpt2.ChatGPTMessage;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Maps every row of the given query to a ChatGPTMessage in cursor order. The cursor is closed even
 * when mapping throws.
 */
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
            // Columns are looked up by name, so SELECT * column order does not matter. A missing
            // column throws.
            int columnIndexOrThrow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "messageId");

            int columnIndexOrThrow2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");

            int columnIndexOrThrow3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "prompt");

            int columnIndexOrThrow4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "message");

            int columnIndexOrThrow5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "date");

            // Sized from the row count so the list never grows while filling.
            ArrayList<ChatGPTMessage> arrayList = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                String string;

                if (cursor.isNull(columnIndexOrThrow)) {
                    string = null;
                } else {
                    string = cursor.getString(columnIndexOrThrow);
                }

                String string2;

                if (cursor.isNull(columnIndexOrThrow2)) {
                    string2 = null;
                } else {
                    string2 = cursor.getString(columnIndexOrThrow2);
                }

                String string3;

                if (cursor.isNull(columnIndexOrThrow3)) {
                    string3 = null;
                } else {
                    string3 = cursor.getString(columnIndexOrThrow3);
                }

                String string4;

                if (cursor.isNull(columnIndexOrThrow4)) {
                    string4 = null;
                } else {
                    string4 = cursor.getString(columnIndexOrThrow4);
                }

                // The stored long is taken as milliseconds since the epoch.
                long timestamp = cursor.getLong(columnIndexOrThrow5);
                owner.lock.getClass();
                arrayList.add(new ChatGPTMessage(string, string2, string3, string4, new Date(timestamp)));
            }

            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * The statement is released only when this object is collected, not after call. The bound
     * statement therefore stays usable if call runs again.
     */
    @Override
    public final void finalize() {
        statement.release();
    }
}
