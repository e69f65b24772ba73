// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The signed-in user's drive: an in-memory store of folders and photos that a run fills (the
// folder "root" is the top of the drive). Each photo carries the addresses of its thumbnail and of
// its content, which the run gives (pictures the app can load here, e.g. from the shop server
// stand-in). DriveClient answers the app's drive, item and children requests from it.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import onedrive.model.ItemReference;

public final class DriveStore {
    public static final String ROOT = "root";

    /** One folder or photo of the drive. */
    static final class Entry {
        String id;
        String parentId;
        String name;
        boolean folder;
        String mimeType;
        int width;
        int height;
        long size;
        Calendar created;
        String thumbnailUrl;
        String downloadUrl;
    }

    private static final Map<String, Entry> entries = new LinkedHashMap<>();

    private DriveStore() {
    }

    /** Empties the drive. */
    public static synchronized void clear() {
        entries.clear();
    }

    public static synchronized void addFolder(String parentId, String id, String name) {
        Entry entry = new Entry();
        entry.id = id;
        entry.parentId = parentId;
        entry.name = name;
        entry.folder = true;
        entry.created = Calendar.getInstance();
        entries.put(id, entry);
    }

    public static synchronized void addPhoto(String parentId, String id, String name, String mimeType, int width,
                                             int height, long size, String thumbnailUrl, String downloadUrl) {
        Entry entry = new Entry();
        entry.id = id;
        entry.parentId = parentId;
        entry.name = name;
        entry.mimeType = mimeType;
        entry.width = width;
        entry.height = height;
        entry.size = size;
        entry.created = Calendar.getInstance();
        entry.thumbnailUrl = thumbnailUrl;
        entry.downloadUrl = downloadUrl;
        entries.put(id, entry);
    }

    static synchronized Entry get(String id) {
        if (ROOT.equals(id) && !entries.containsKey(ROOT)) {
            Entry root = new Entry();
            root.id = ROOT;
            root.name = ROOT;
            root.folder = true;
            root.created = Calendar.getInstance();
            return root;
        }
        return entries.get(id);
    }

    static synchronized List<Entry> children(String parentId) {
        List<Entry> children = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (parentId.equals(entry.parentId)) {
                children.add(entry);
            }
        }
        return Collections.unmodifiableList(children);
    }

    /** The entry as the service describes it; thumbnails only when the request expands them. */
    static Item toItem(Entry entry, boolean withThumbnails) {
        Item item = new Item();
        item.id = entry.id;
        item.name = entry.name;
        item.createdDateTime = entry.created;
        item.lastModifiedDateTime = entry.created;
        JsonObject json = new JsonObject();
        json.addProperty("id", entry.id);
        json.addProperty("name", entry.name);
        if (entry.parentId != null) {
            item.parentReference = new ItemReference();
            item.parentReference.id = entry.parentId;
        }
        if (entry.folder) {
            item.folder = new Folder();
            item.folder.childCount = children(entry.id).size();
            item.size = 0L;
        } else {
            item.size = entry.size;
            item.file = new File();
            item.file.mimeType = entry.mimeType;
            item.image = new Image();
            item.image.width = entry.width;
            item.image.height = entry.height;
            json.addProperty("@content.downloadUrl", entry.downloadUrl);
            if (withThumbnails) {
                ThumbnailSet set = new ThumbnailSet();
                set.small = thumbnail(entry, 96);
                set.medium = thumbnail(entry, 176);
                set.large = thumbnail(entry, 800);
                List<ThumbnailSet> sets = new ArrayList<>();
                sets.add(set);
                item.thumbnails = new ThumbnailSetCollectionPage(sets);
            }
        }
        item.setRawObject(null, json);
        return item;
    }

    /** The thumbnail at most edge pixels on its long side. */
    private static Thumbnail thumbnail(Entry entry, int edge) {
        Thumbnail thumbnail = new Thumbnail();
        thumbnail.url = entry.thumbnailUrl;
        float scale = Math.min(1f, edge / (float) Math.max(1, Math.max(entry.width, entry.height)));
        thumbnail.width = Math.round(entry.width * scale);
        thumbnail.height = Math.round(entry.height * scale);
        return thumbnail;
    }
}
