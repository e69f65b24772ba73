// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// Fetches a page of drive items.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public interface IItemCollectionRequest {
    IItemCollectionRequest expand(String value);

    IItemCollectionPage get() throws ClientException;

    /** Fetches the page in the background and hands it, or the failure, to the callback. */
    void get(ICallback<IItemCollectionPage> callback);
}
