/*
 * Static helpers over the book that BookManager holds as current. They count and title pages,
 * fetch a page by index, build page views and reorder pages. The index-based helpers read the
 * current book on each call. getPage and the view builders log and return null when no page or
 * context is found.
 */
package app.click2;

import android.content.Context;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.Collections;

import app.core3.AppState;
import app.calendar.ServerUrls;
import app.log.Logger;
import app.media.AnalyticsTracker;
import app.resources.CurrencyFormatter;

public final class IxriTraPageUtils {
    public static IxriTraPageUtils sInstance;

    /**
     * Returns 0 when no book is current; otherwise returns the book's display page count.
     */
    public static int getBookPageCount() {
        if (BookManager.getInstance().currentBook != null)
            return BookManager.getInstance().currentBook.getDisplayPageCount();
        return 0;
    }

    /**
     * Index 0 is the cover and the last display index is the back cover. Any other index gets the
     * month title formatted with index minus one, so index 3 in a 14-page book is formatted with
     * 2.
     */
    public static String getTitle(int index) {
        if (index == 0) {
            return CurrencyFormatter.getString(R.string.cal_TXT_TITLE_EDITCOVER);
        } else if (index == sInstance.getBookPageCount() - 1) {
            return CurrencyFormatter.getString(R.string.cal_TXT_TITLE_EDITBACKCOVER);
        } else if (index == sInstance.getBookPageCount() - 1) {
            return CurrencyFormatter.getString(R.string.cal_TXT_PAGE_BACK);
        } else if (index == 0) {
            return CurrencyFormatter.getString(R.string.cal_TXT_PAGE_FRONT);
        }
        return String.format(CurrencyFormatter.getString(R.string.cal_TXT_TITLE_EDITMONTH), index - 1);
    }

    /**
     * Logs and returns null when no book is current; otherwise returns whatever the book's
     * getPageAt gives for the index.
     */
    public static CALPage getPage(int index) {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (ixriTra == null) {
            Logger.e("k", "validatePage--->ixriTra==null!");
            return null;
        }
        return ixriTra.getPageAt(index);
    }

    @Deprecated
    public static CALPageView createPageView(Context context, int index, int pageType) {
        CALPage page = getPage(index);
        if (page == null || context == null) {
            Logger.e("k", "getViewByIndex--->page==null!");
            return null;
        }
        // The view class is chosen from the page's own type. The pageType argument only goes to
        // setPage.
        CALPageView pageView = CALPageView.allocPageViewByPageType(context, page.pageType);
        pageView.setPage(page, 200, pageType, null, false, true);
        // The weak reference lets the page reach its view without keeping the view alive once
        // nothing else holds it.
        page.pageViewRef = new WeakReference<>(pageView);

        return pageView;
    }

    @Deprecated
    public static CALPageView createPageViewWithSize(Context context, int index, int scaleType, int pageType, boolean dense) {
        CALPage page = getPage(index);
        if (page == null || context == null) {
            Logger.e("k", "getViewByIndex--->page==null!");
            return null;
        }
        return page.createLegacyPageView(context, scaleType, pageType, null, dense);
    }

    public static CALPageView createPageViewForPage(Context context, CALPage page, int scaleType, int pageType, CALPageView.ViewCallback viewCallback, CALPageView.PageFlags pageFlags) {
        if (page == null || context == null) {
            Logger.e("k", "getViewByIndex--->page==null!");
            return null;
        }
        return page.createPageView(context, scaleType, pageType, viewCallback, pageFlags);
    }

    /**
     * Moves the page at src to dst and shifts the pages in between by one place; a current book
     * must be set.
     */
    public static void movePage(int src, int dst) {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        CALPage page = ixriTra.getPageAt(src);
        if (page == null) {
            return;
        }

        try {
            // A dst outside the list throws here, before any swap, so the catch below leaves the
            // order unchanged.
            CALPage pageAt = ixriTra.pages.get(dst);
            // Only regular pages may be moved, and only onto another regular page.
            if (pageAt.pageType != page.pageType || (page.pageType != CALPage.PageType.Page && pageAt.pageType != CALPage.PageType.Page)) {
                // A rejected move is reported as an analytics event with the book UUID and the
                // install ID, and the list stays as it was.
                AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover_Page mess", "WDIxriTra-movePage", "book=" + ixriTra.bookUuid + ", " + ServerUrls.getInstallID(), 1L);
                return;
            }
            // Adjacent swaps carry the page one step at a time. For src 2 and dst 5, the swaps are
            // 2-3, 3-4 and 4-5, so the old pages 3 to 5 end up at 2 to 4.
            if (src < dst) {
                for (int i = src; i < dst; i++) {
                    Collections.swap(ixriTra.pages, i, i + 1);
                }
            } else if (src > dst) {
                for (int i = src; i > dst; i--) {
                    Collections.swap(ixriTra.pages, i, i - 1);
                }
            }
            ixriTra.pages.set(dst, page);
            ixriTra.updatePageLayouts(src, dst);
            ixriTra.cleanupPages(src, dst);
            ixriTra.toJson();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates one instance on the first call and returns it on every later call.
     */
    public static IxriTraPageUtils instance() {
        if (sInstance == null) {
            sInstance = new IxriTraPageUtils();
        }
        return sInstance;
    }
}
