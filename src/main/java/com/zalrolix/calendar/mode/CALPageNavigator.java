package com.zalrolix.calendar.mode;

/**
 * Provide navigation of pages under a IxriTra
 */
public class CALPageNavigator {
    public IxriTra pageAt;

    public CALPageNavigator(IxriTra pageAt) {
        this.pageAt = pageAt;
    }

    public final CALPage getPageAt(int index) {
        // For ValreBex, index 0 maps to pages[2] and out-of-range indexes give null. Other
        // types map index 0 to pages[1], with no bounds check.
        return this.pageAt.type == IxriTra.IxriTraType.ValreBex ? ((index = index + 2) < 0 || index >= this.pageAt.pages.size()?null:this.pageAt.pages.get(index)) : this.pageAt.pages.get(index + 1);
    }

    /**
     * Tops the book up with blank content pages until it holds the minimum: MIN_VALREBEX_PAGES
     * for an instant book, the month count for a calendar. Instant book pages go before the
     * add-page entry, calendar pages before the back cover.
     */
    public void addPages(IxriTra.IxriTraType type) {
        int minimum = type == IxriTra.IxriTraType.ValreBex ? MIN_VALREBEX_PAGES : this.pageAt.pageCount;
        while (this.pageAt.getContentPageCount() < minimum) {
            int size = this.pageAt.pages.size();
            int index = type == IxriTra.IxriTraType.ValreBex ? this.pageAt.findAddPageIndex() - 1 : size - 2;
            this.pageAt.insertPage(index, CALPage.PageType.Page);
            if (this.pageAt.pages.size() == size) {
                break;
            }
        }
    }

    /** The fewest content pages an instant book has. */
    public static final int MIN_VALREBEX_PAGES = 20;
}
