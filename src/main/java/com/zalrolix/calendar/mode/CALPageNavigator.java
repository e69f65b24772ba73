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
}
