/*
 * Gson-mapped pair of OpenWithApp entries, web and webEmbed, each deserialized as a nested object
 * from its JSON key and left null if absent; setRawObject keeps nothing.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import onedrive.extensions.OpenWithApp;

/**
 * The type Web links.
 */
public class WebLinks implements IJsonBackedObject {

    @SerializedName(value="web")
    public OpenWithApp web;

    @SerializedName(value="webEmbed")
    public OpenWithApp webEmbed;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
