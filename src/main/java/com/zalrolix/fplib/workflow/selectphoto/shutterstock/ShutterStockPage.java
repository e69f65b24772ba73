/*
 * Models one page of an image search response whose fields Gson fills by their serialized names,
 * and turns it into the app's Photo objects. getPagePhotos and getContributors walk the same data
 * list and keep only entries whose media type is "image", ignoring case. Paging state lives in
 * curPageNumber: hasNextPage compares it with the page count derived from totalCount and perPage,
 * and getNextPageNumber advances it, so callers check first and then advance. Both list methods
 * need data to be set, since they iterate it directly.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.text.TextUtils;
import android.util.Size;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.HashMap;

public class ShutterStockPage {
    public int page;
    @SerializedName("search_id")
    public String searchId;
    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("per_page")
    public int perPage;
    public ArrayList<ShutterStockImageData> data;
    @Expose(serialize = false, deserialize = false)
    public int curPageNumber;


    /**
     * Collects distinct contributor ids in first-seen order, skipping any id that maps to a
     * non-empty value in warningContributors; an id mapped to an empty string is still returned.
     * The contains check is a linear scan, so ten images from one contributor yield a single
     * entry.
     */
    public ArrayList<String> getContributors(final HashMap<String, String> warningContributors) {
        ArrayList<String> contributors = new ArrayList<>();
        for (ShutterStockImageData shutterStockImageData : this.data) {
            if (!"image".equalsIgnoreCase(shutterStockImageData.mediaType)) {
                continue;
            }
            if (warningContributors.containsKey(shutterStockImageData.contributor.id) && !TextUtils.isEmpty(warningContributors.get(shutterStockImageData.contributor.id))) {
                continue;
            }
            if (contributors.contains(shutterStockImageData.contributor.id)) {
                continue;
            }
            contributors.add(shutterStockImageData.contributor.id);
        }
        return contributors;
    }

    public boolean hasNextPage() {
        // Rounded-up division, 0-based pages: totalCount 100 and perPage 20 give 4, so this is true
        // for curPageNumber 0 to 3. A perPage of 0 throws ArithmeticException.
        return curPageNumber < ((totalCount + perPage - 1) / perPage) - 1;
    }

    /**
     * Advances the counter before returning it, so each call moves paging forward whether or not
     * the caller then fetches that page: starting from 0, the first call returns 1.
     */
    public int getNextPageNumber() {
        curPageNumber++;
        return curPageNumber;
    }

    public ArrayList<Photo> getPagePhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (ShutterStockImageData shutterStockImageData : this.data) {
            if (!"image".equalsIgnoreCase(shutterStockImageData.mediaType)) {
                continue;
            }
            Photo photo = new Photo();
            photo.from = Source.ShutterStock;
            photo.id = shutterStockImageData.imageID;
            photo.name = shutterStockImageData.description;
            photo.path = shutterStockImageData.assets.preview_1500.url;
            // Size comes from the huge JPEG rendition when the response includes it, otherwise
            // from the 1500 preview; a huge_jpg of 5000x3333 gives width 5000 and height 3333.
            if(shutterStockImageData.assets.huge_jpg != null) {
                photo.width = shutterStockImageData.assets.huge_jpg.width;
                photo.height = shutterStockImageData.assets.huge_jpg.height;
            } else {
                photo.width = shutterStockImageData.assets.preview_1500.width;
                photo.height = shutterStockImageData.assets.preview_1500.height;
            }
            // The thumbnail URL is built from the id and the chosen size, and the same URL serves
            // as the low-resolution path; the timestamp records when the entry was converted, not
            // anything from the response.
            photo.thumbPath = CafePressController.getCafePress3DThumbnailUrl(photo.id, new Size(photo.width, photo.height));
            photo.lowResPath = photo.thumbPath;
            photo.timestamp = System.currentTimeMillis();
            photo.comment = shutterStockImageData.description;
            photo.contributor = shutterStockImageData.contributor.id;
            photos.add(photo);
        }
        return photos;
    }

    public static class ShutterStockImageData {
        @SerializedName("id")
        public String imageID;
        @SerializedName("media_type")
        public String mediaType;
        @SerializedName("image_type")
        public String imageType;
        public ShutterStockAssets assets;
        public ShutterStockContributor contributor;
        public String description;
        public float aspect;
        @SerializedName("has_model_release")
        public boolean hasModelRelease;

    }

    public static class ShutterStockAssets {
        public ShutterStockImageInfo preview;
        public ShutterStockImageInfo large_thumb;
        public ShutterStockImageInfo huge_thumb;
        public ShutterStockImageInfo preview_1000;
        public ShutterStockImageInfo preview_1500;
        public ShutterStockHugeImageInfo huge_jpg;
        public ShutterStockHugeImageInfo medium_jpg;
    }

    public static class ShutterStockImageInfo {
        public int width;
        public int height;
        public String url;
    }

    public static class ShutterStockHugeImageInfo {
        public int file_size;
        public int dpi;
        public boolean is_licensable;
        public String display_name;
        public String format;
        public int width;
        public int height;
    }


    public static class ShutterStockContributor {
        public String id;
    }


}
