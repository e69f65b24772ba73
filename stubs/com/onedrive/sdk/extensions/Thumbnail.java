// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
package com.onedrive.sdk.extensions;

public class Thumbnail {
    public String url;
    public Integer width;
    public Integer height;
}
