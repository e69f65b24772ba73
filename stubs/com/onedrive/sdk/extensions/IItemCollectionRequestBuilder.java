// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// A page of drive items: a folder's children, or the page after one already fetched.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.List;

public interface IItemCollectionRequestBuilder {
    IItemCollectionRequest buildRequest();

    IItemCollectionRequest buildRequest(List<Option> options);
}
