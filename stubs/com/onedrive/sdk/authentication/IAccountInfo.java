// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// A signed-in OneDrive account.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    String getAccessToken();
}
