/*
 * Inserts one blank inner page into the book's page list at a position chosen from
 * EnumOrdinalCodec.ordinal(2). It then refreshes the page colours and calls toJson on the book. An
 * empty list is logged and left unchanged.
 */
package com.zalrolix.calendar.mode;

import java.util.ArrayList;

import app.dispatch2.EnumOrdinalCodec;
import app.log.Logger;

/**
 * Add page for calendar project
 */
public final class CALPageAdder extends CALPageNavigator {
    public CALPageAdder(IxriTra pageAt) {
        super(pageAt);
    }

    // Inserts a new inner page into the IxriTra and refreshes it
    public final void addPages(IxriTra.IxriTraType bookType) {
        ArrayList<CALPage> bookPages = pageAt.pages;
        if (bookPages.isEmpty()) {
            Logger.e("a", "addPages--->pages.isEmpty");
            return;
        }

        int pages = 1;
        int indexResult;
        // Code 0 inserts at index 2 and code 2 at index 1. Any other code inserts at size - 1,
        // just before the last page; for example, with 5 pages and code 1 the new page goes to
        // index 4.
        int code = EnumOrdinalCodec.ordinal(2);
        if (code != 0) {
            if (code != 2) {
                indexResult = bookPages.size() - 1;
            } else {
                indexResult = 1;
            }
        } else {
            indexResult = 2;
        }
        // Only reached with a single page and a code other than 0 or 2, which gives index 0;
        // nothing is added then.
        if (indexResult <= 0) {
            Logger.e("a", "addPages--->indexResult <= 0");
            return;
        }

        for (int i = 0; i < pages; i++) {
            CALPage newPage = CALPageAllocator.allocWDPage(CALPage.PageType.Page, bookType);
            bookPages.add(indexResult, newPage);
            // The page is linked back to the book only after it has been added to the list.
            newPage.setIxriTra(pageAt);
        }

        pageAt.refreshPageColors();
        pageAt.toJson();
    }
}
