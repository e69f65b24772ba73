// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The thumbnails of one drive item in several sizes.
package com.onedrive.sdk.extensions;

public class ThumbnailSet {
    public Thumbnail small;
    public Thumbnail medium;
    public Thumbnail large;
}
