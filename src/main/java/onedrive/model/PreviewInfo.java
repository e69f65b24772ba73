/*
 * Gson-mapped preview entry pairing an app Identity with view and edit URLs and their
 * post-parameter strings; each field comes from its same-named JSON key and is null if absent.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import onedrive.extensions.Identity;

/**
 * The type Preview info.
 */
public class PreviewInfo implements IJsonBackedObject {

    @SerializedName(value="app")
    public Identity app;

    @SerializedName(value="viewUrl")
    public String viewUrl;

    @SerializedName(value="editUrl")
    public String editUrl;

    @SerializedName(value="viewPostParameters")
    public String viewPostParameters;

    @SerializedName(value="editPostParameters")
    public String editPostParameters;

    /**
     * The raw JSON is not stored.
     */
    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
