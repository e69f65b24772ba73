/*
 * Gson-mapped wrapper for a single string from the JSON key name; the field is null when the key
 * is absent, and setRawObject keeps nothing.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

/**
 * The type Item name.
 */
public class ItemName implements IJsonBackedObject {

    @SerializedName(value="name")
    public String name;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
