/*
 * Handles the all-pages button: every Page-type page in the current book is set to the opposite of
 * the chosen page's mode, then the callback records and broadcasts it. Without a current book
 * nothing happens.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.DialogInterface;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;

import java.util.Iterator;

public final class EnlargeAllPagesListener implements DialogInterface.OnClickListener {
    public final CALPage page;
    public final CALPageBaseFragment.PageActionCallback callback;
    public final CALPageView pageView;

    public EnlargeAllPagesListener(final CALPage page, final EnlargeShrinkCallback callback, final CALPageView view) {
        this.page = page;
        this.callback = callback;
        pageView = view;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook != null) {
            // Read once before the loop, since the chosen page may itself be in the list and flip
            // during it; all Page-type pages end in the same mode, whatever each had before.
            final boolean enlarge = !page.isEnlargeMode();
            final Iterator<CALPage> iterator = currentBook.pages.iterator();
            while (iterator.hasNext()) {
                final CALPage calPage = iterator.next();
                if (calPage.pageType == CALPage.PageType.Page) {
                    calPage.switchBetweenEnlargeShrink(enlarge);
                }
            }
            if (callback != null) {
                ((EnlargeShrinkCallback)callback).broadcastEnlargeShrink(pageView);
            }
        }
    }
}
