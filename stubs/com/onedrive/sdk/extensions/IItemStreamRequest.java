// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// Downloads the content of one drive item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.InputStream;

public interface IItemStreamRequest {
    InputStream get() throws ClientException;
}
