// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The file facet of a drive item.
package com.onedrive.sdk.extensions;

public class File {
    public String mimeType;
    public Hashes hashes;
}
