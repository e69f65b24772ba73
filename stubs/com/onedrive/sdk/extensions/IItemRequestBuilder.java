// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// One drive item, by id.
package com.onedrive.sdk.extensions;

public interface IItemRequestBuilder {
    IItemRequest buildRequest();

    IItemCollectionRequestBuilder getChildren();

    IItemStreamRequestBuilder getContent();
}
