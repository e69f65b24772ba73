// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The content hashes of a file.
package com.onedrive.sdk.extensions;

public class Hashes {
    public String sha1Hash;
}
