// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
package com.onedrive.sdk.extensions;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailSetCollectionPage {
    private final List<ThumbnailSet> currentPage;

    public ThumbnailSetCollectionPage(List<ThumbnailSet> currentPage) {
        this.currentPage = currentPage == null ? new ArrayList<>() : currentPage;
    }

    public List<ThumbnailSet> getCurrentPage() {
        return currentPage;
    }
}
