/*
 * Describes a handwriting font: a name, a local file name and JSON-mapped metadata such as the
 * download URL, dates and style ratings, of which only fontUrl has accessors.
 */
package com.zalrolix.handwriting.renderlibrary.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FontInfo {
    public String name;
    /**
     * Expose only takes effect on a Gson built to exclude fields without it; here it marks the
     * field as written but not read.
     */
    @Expose(serialize = true, deserialize = false)
    public String fileName = null;

    public FontInfo() {
    }

    public FontInfo(final String name, final String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public final String getFontUrl() {
        return fontUrl;
    }

    public final String getFileName() {
        // Appends the extension once and stores it, e.g. neat becomes neat.gob; fileName must be
        // non-null.
        if (!fileName.endsWith(".gob")) {
            fileName = fileName + ".gob";
        }

        return fileName;
    }

    public final void setFontUrl(final String fontUrl) {
        this.fontUrl = fontUrl;
    }

    @SerializedName("font_url") private String fontUrl;
    @SerializedName("date_modified") private String dateModified;
    @SerializedName("data_created") private String dateCreated;
    @SerializedName("rating_neatness") private int ratingNeatness = 0;
    @SerializedName("rating_cursivity") private int ratingCursivity = 0;
    @SerializedName("rating_embellishment") private int ratingEmbellishment = 0;
    @SerializedName("rating_character_width") private int ratingCharacterWidth = 0;
    @SerializedName("runesString") private String runesString = null;
}
