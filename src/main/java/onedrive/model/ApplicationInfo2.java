/*
 * Gson-mapped application entry: each field is filled from the JSON key named in its
 * SerializedName, and any missing key leaves that field null.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import onedrive.extensions.Identity;

/**
 * The type Application info 2.
 */
public class ApplicationInfo2 implements IJsonBackedObject {

    @SerializedName(value="application")
    public Identity application;

    @SerializedName(value="type")
    public String type;

    @SerializedName(value="webUrl")
    public String webUrl;

    @SerializedName(value="webHtml")
    public String webHtml;

    @SerializedName(value="configuratorUrl")
    public String configuratorUrl;

    /**
     * Does nothing with the raw JSON it receives, so none of it is kept beyond the five mapped
     * fields.
     */
    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
