/*
 * When the dialog is cancelled, deletes the book given at construction through the BookManager
 * singleton, using its bookUuid.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;

public final class CalendarModeCancelListener implements DialogInterface.OnCancelListener {
    public final IxriTra mode;

    public CalendarModeCancelListener(IxriTra book) {
        mode = book;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        IxriTra book = mode;

        // The book passed to the constructor must not be null, or reading bookUuid throws here.
        BookManager.getInstance().deleteBook(book.bookUuid);
    }
}
