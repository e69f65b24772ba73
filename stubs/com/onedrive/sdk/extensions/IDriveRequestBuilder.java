// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The user's drive.
package com.onedrive.sdk.extensions;

public interface IDriveRequestBuilder {
    IItemRequestBuilder getItems(String itemId);
}
