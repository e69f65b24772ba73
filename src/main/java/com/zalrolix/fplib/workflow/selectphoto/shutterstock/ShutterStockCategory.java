/*
 * Holds a parsed list of category records, each with optional curated image entries. It turns a
 * record, or a manual search entry, into an Album tagged with the ShutterStock source.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import com.google.gson.annotations.Expose;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;

public class ShutterStockCategory {
    public static class ShutterCuratedImageInfo{
        public String image_id;
        public int width;
        public int height;
        public String thumbnail_url;
        public String contributor_name;
        public String contributor_id;
        public int file_size;
        public String format;

    }

    public static class ShutterStockCategoryData {
        public String id;
        public String name;
        public String display_name;
        public boolean is_category;
        public int total_count;
        /**
         * is_curated starts as true and curPage starts at 1 for every newly built object.
         */
        public boolean is_curated = true;
        public String thumbnail;
        /**
         * Fields marked this way are skipped by Gson in both directions, but only when the Gson
         * instance honours Expose annotations.
         */
        @Expose(serialize = false, deserialize = false)
        public String categoryOverlayUrl;
        @Expose(serialize = false, deserialize = false)
        public int curPage = 1;
        @Expose(serialize = false, deserialize = false)
        public String categoryDisplayTitle;
        public boolean is_end;

        public ArrayList<ShutterCuratedImageInfo> curated_image_ids;
    }
    public ArrayList<ShutterStockCategoryData> data;

    public static Album convertToAlbum(ShutterStockCategoryData data){
        Album album = new Album();
        album.from = Source.ShutterStock;
        album.id = data.id;
        album.name = data.name;
        // The total count is copied only for category records; other records keep the Album's
        // default count.
        if (data.is_category)
            album.count = data.total_count;
        return album;
    }

    public static Album convertToAlbumFromManual(ShutterStockSearchType data){
        Album album = new Album();
        album.from = Source.ShutterStock;
        // The same content string serves as both name and id, so two entries with equal content
        // produce albums with equal ids.
        album.name = data.content;
        album.id = data.content;
        return album;
    }

}
