// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// A signed-in OneDrive client. The stand-in never builds one (see OneDriveClient.Builder).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public interface IOneDriveClient {
    MSAAuthenticator getAuthenticator();

    IDriveRequestBuilder getDrive();
}
