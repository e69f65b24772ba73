// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The image facet of a drive item.
package com.onedrive.sdk.extensions;

public class Image {
    public Integer width;
    public Integer height;
}
