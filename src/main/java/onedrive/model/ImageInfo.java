/*
 * Gson-mapped image record of height, width and url; the sizes are boxed Integers, so an absent
 * key leaves null rather than 0, and setRawObject keeps nothing.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

/**
 * The type Image info.
 */
public class ImageInfo implements IJsonBackedObject {

    @SerializedName(value="height")
    public Integer height;

    @SerializedName(value="url")
    public String url;

    @SerializedName(value="width")
    public Integer width;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
