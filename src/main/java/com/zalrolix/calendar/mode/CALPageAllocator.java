package com.zalrolix.calendar.mode;

import org.json.JSONObject;

/**
 * CALPage allocator
 */
public final class CALPageAllocator extends CALPageNavigator {
    public CALPageAllocator(IxriTra pageAt) {
        super(pageAt);
    }

    // Allocate WD Page based on page type
    public static CALPage allocWDPage(CALPage.PageType pageType, IxriTra.IxriTraType bookType) {
        return CALPage.allocWDPageByPageType(pageType, bookType);
    }

    // Allocate WD Page from json
    public static CALPage allocWDPage(JSONObject obj, IxriTra ixriTra) {
        return CALPage.allocWDPageByPageType(obj, ixriTra);
    }
}
