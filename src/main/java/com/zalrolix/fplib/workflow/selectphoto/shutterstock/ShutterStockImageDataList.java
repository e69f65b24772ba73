/*
 * Turns image search results and curated image entries into the shared Photo model used by the
 * photo picker, each tagged with the ShutterStock source. getContributors finds the contributor
 * ids on a results page whose names are still unknown, so callers can look them up. The two
 * methods that read data use only entries whose mediaType is image, compared ignoring case.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.text.TextUtils;
import android.util.Size;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.HashMap;

public class ShutterStockImageDataList {
    public ArrayList<ShutterStockPage.ShutterStockImageData> data;

    /**
     * Collects contributor ids, in first-seen order and without repeats, that are missing from
     * existContributors or mapped to an empty name. For example, with c1 known by name and c2
     * mapped to an empty name, page contributors c1, c2, c3, c3 give [c2, c3]. data and each
     * image's contributor must be non-null.
     */
    public  ArrayList<String> getContributors(HashMap<String, String> existContributors) {
        ArrayList<String> contributors = new ArrayList<String>();
        for (ShutterStockPage.ShutterStockImageData photoData : data) {
            if (!"image".equalsIgnoreCase(photoData.mediaType)) {
                continue;
            }

            if ( !existContributors.containsKey(photoData.contributor.id) ||
                    TextUtils.isEmpty( existContributors.get(photoData.contributor.id)) ) {
                if ( !contributors.contains(photoData.contributor.id )  ) {
                    contributors.add(photoData.contributor.id);
                }
            }
        }
        return contributors;
    }

    public  ArrayList<Photo>  getPagePhotos() {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        for (ShutterStockPage.ShutterStockImageData imageData : data) {
            if (!"image".equalsIgnoreCase(imageData.mediaType)) {
                continue;
            }
            Photo photo = new Photo();
            photo.from = Source.ShutterStock;
            final String photoID = imageData.imageID;
            photo.id = photoID;
            photo.name = imageData.description;

            ShutterStockPage.ShutterStockAssets assets = imageData.assets;
            // The main path is the 1500 preview URL. The width and height come from the huge_jpg
            // asset when it is present, and from the preview otherwise.
            photo.path = assets.preview_1500.url;
            if ( assets.huge_jpg != null ) {
                photo.width = assets.huge_jpg.width;
                photo.height = assets.huge_jpg.height;
            } else {
                photo.width = assets.preview_1500.width;
                photo.height = assets.preview_1500.height;
            }

            // The thumbnail and low-res paths share one URL built from the image id and the
            // dimensions chosen above, so both depend on which asset supplied the size.
            photo.lowResPath = CafePressController.getCafePress3DThumbnailUrl(photoID, new Size(photo.width, photo.height));
            photo.thumbPath = photo.lowResPath;

            // The timestamp is the time of conversion, not a value from the response.
            photo.timestamp = System.currentTimeMillis();
            photo.comment = imageData.description;
            photo.contributor = imageData.contributor.id;
            photos.add(photo);

        }

        return photos;
    }

    /**
     * Works from a curated list instead of data; null input gives an empty list. Here path is the
     * thumbnail URL, and the contributor name is copied straight from the entry.
     */
    public static ArrayList<Photo>  getCuratedImages(ArrayList<ShutterStockCategory.ShutterCuratedImageInfo> images) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        if ( null == images )  {
            return photos;
        }

        for (ShutterStockCategory.ShutterCuratedImageInfo data : images) {
            Photo photo = new Photo();
            photo.from = Source.ShutterStock;
            final String photoID = data.image_id;
            photo.id = photoID;
            photo.path = data.thumbnail_url;
            photo.width = data.width;
            photo.height = data.height;
            photo.thumbPath = photo.lowResPath = CafePressController.getCafePress3DThumbnailUrl(photoID, new Size(photo.width, photo.height));
            photo.timestamp = System.currentTimeMillis();
            photo.contributor = data.contributor_id;
            photo.contributorName = data.contributor_name;
            photos.add(photo);
        }
        return photos;
    }
}
