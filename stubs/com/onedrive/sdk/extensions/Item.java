// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// A file or folder in the user's drive, as the service describes it.
package com.onedrive.sdk.extensions;

import java.util.Calendar;

public class Item {
    public String id;
    public String name;
    public Long size;
    public Calendar createdDateTime;
    public Calendar lastModifiedDateTime;
    /** Set for files. */
    public File file;
    /** Set for folders. */
    public Folder folder;
    /** Set for images: their size in pixels. */
    public Image image;
    public ThumbnailSetCollectionPage thumbnails;
}
