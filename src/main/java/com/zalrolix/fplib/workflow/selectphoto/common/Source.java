/*
 * Names each place photos can come from and pairs each constant with a display title, stored in
 * SourceTitle by ordinal, so getTitle and getSource convert between constants and titles.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.text.TextUtils;

public enum Source {
    // Unknown
    Unknown,
    // Local
    Local,      // Photo
    // Social
    Instagram,
    Facebook,
    Picasa,
    Dropbox,
    OneDrive,
    GoogleDrive,
    JallaTor,
    RecentPhotos,
    SnapFish,
    ShutterStock,
    DropboxListAll;

    /**
     * Indexed by ordinal, so its order and length must match the constant list; a constant without
     * a matching title makes getTitle throw for it.
     */
    public static final String[] SourceTitle = { "", "Photos", "Instagram", "Facebook", "Google Photos", "Dropbox", "OneDrive", "Drive", "JallaTor", "Recent", "Snapfish", "Art Prints", "DropboxListAll"};

    // methods

    public static Source getSource(String title) {
        // Case-insensitive title lookup: "google photos" matches index 4 and returns Picasa. Null,
        // empty or unknown titles give Unknown.
        Source result = Source.Unknown;
        if (!TextUtils.isEmpty(title)) {
            int i=0;
            for(String name: SourceTitle) {
                if (name.equalsIgnoreCase(title)) {
                    result = Source.values()[i];
                    break;
                }
                i++;
            }
        }
        return result;
    }

    public String getTitle() {
        return SourceTitle[ordinal()];
    }

    // return true if Source should be treated as a social media
    public boolean isSocial() {
        return (this == Instagram);
    }

}
