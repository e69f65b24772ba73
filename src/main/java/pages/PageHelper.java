package pages;

import android.content.Context;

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

    /** The month shown on the page at index, or null. */
    public static String getPageTitle(int index) {
        IxriTra book = BookManager.getInstance().currentBook;
        CALPage page = getPage(index);
        return book == null || page == null ? null : book.getPageDateString(page);
    }

    public static CALPageView createPageView(Context context, CALPage page, int width, int height,
                                             CALPageView.ViewCallback callback, CALPageView.PageFlags flags) {
        return page == null ? null : page.createPageView(context, width, height, callback, flags);
    }
}
