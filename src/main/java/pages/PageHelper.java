package pages;

import android.content.Context;

import java.util.Calendar;

import app.core3.AppState;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;

/**
 * The pages of the book being edited (BookManager's current book), by index. With no current book
 * there are no pages.
 */
public final class PageHelper {
    private static PageHelper instance;

    public static PageHelper instance() {
        if (instance == null) {
            instance = new PageHelper();
        }
        return instance;
    }

    /** Every page of the book, covers included. */
    public static int getPageCount() {
        IxriTra book = BookManager.getInstance().currentBook;
        return book == null ? 0 : book.pages.size();
    }

    public static CALPage getPage(int index) {
        IxriTra book = BookManager.getInstance().currentBook;
        return book == null ? null : book.getPageAt(index);
    }

    /** The month shown on the page at index ("January 2027", as the arrange grid names it), or null. */
    public static String getPageTitle(int index) {
        IxriTra book = BookManager.getInstance().currentBook;
        CALPage page = getPage(index);
        if (book == null || page == null) {
            return null;
        }
        Calendar month = page.getPageCalendar(book.startDate);
        return String.format("%s %d", month.getDisplayName(Calendar.MONTH, Calendar.LONG, AppState.getCountry().locale), month.get(Calendar.YEAR));
    }

    public static CALPageView createPageView(Context context, CALPage page, int width, int height,
                                             CALPageView.ViewCallback callback, CALPageView.PageFlags flags) {
        return page == null ? null : page.createPageView(context, width, height, callback, flags);
    }
}
