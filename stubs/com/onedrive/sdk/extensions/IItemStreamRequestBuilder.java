// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The content of one drive item.
package com.onedrive.sdk.extensions;

public interface IItemStreamRequestBuilder {
    IItemStreamRequest buildRequest();
}
