// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// Fetches one drive item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

public interface IItemRequest {
    IItemRequest expand(String value);

    Item get() throws ClientException;
}
