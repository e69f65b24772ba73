/*
 * Gson-mapped permission summary of effectiveRoles, owner and scope; owner is deserialized as a
 * nested IdentitySet, and setRawObject discards the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.List;

import onedrive.extensions.IdentitySet;

/**
 * The type Permission detail.
 */
public class PermissionDetail implements IJsonBackedObject {

    /**
     * A missing key gives null here rather than an empty list.
     */
    @SerializedName(value="effectiveRoles")
    public List<String> effectiveRoles;

    @SerializedName(value="owner")
    public IdentitySet owner;

    @SerializedName(value="scope")
    public String scope;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
