// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// A file or folder in the user's drive, as the service describes it; the JSON it was read from
// stays available (for example its "@content.downloadUrl").
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.Calendar;

import onedrive.model.ItemReference;

public class Item implements IJsonBackedObject {
    private JsonObject rawObject;

    public String id;
    public String name;
    public Long size;
    public Calendar createdDateTime;
    public Calendar lastModifiedDateTime;
    /** Set for files. */
    public File file;
    /** Set for folders. */
    public Folder folder;
    /** The folder holding the item. */
    public ItemReference parentReference;
    /** Set for images: their size in pixels. */
    public Image image;
    public ThumbnailSetCollectionPage thumbnails;

    @Override
    public void setRawObject(ISerializer serializer, JsonObject json) {
        rawObject = json;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
