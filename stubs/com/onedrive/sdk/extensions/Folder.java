// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The folder facet of a drive item.
package com.onedrive.sdk.extensions;

public class Folder {
    public Integer childCount;
}
