/*
 * Gson-mapped reference made of driveId, id and path, each copied from the same-named JSON key;
 * missing keys leave null, and the raw JSON passed to setRawObject is dropped.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

/**
 * The type Item reference.
 */
public class ItemReference implements IJsonBackedObject {

    @SerializedName(value="driveId")
    public String driveId;

    @SerializedName(value="id")
    public String id;

    @SerializedName(value="path")
    public String path;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
