/*
 * Gson-mapped permission entry whose fields grantedTo, invitation, inheritedFrom and link are
 * deserialized into their own mapped types, while id, shareId and roles hold plain values;
 * setRawObject keeps none of the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.List;

import onedrive.extensions.IdentitySet;
import onedrive.extensions.ReferencedItem;
import onedrive.extensions.SharingInvitation;
import onedrive.extensions.SharingLink;

/**
 * The type Permission 2.
 */
public class Permission2 implements IJsonBackedObject {

    @SerializedName(value="grantedTo")
    public IdentitySet grantedTo;

    @SerializedName(value="id")
    public String id;

    @SerializedName(value="invitation")
    public SharingInvitation invitation;

    @SerializedName(value="inheritedFrom")
    public ReferencedItem inheritedFrom;

    @SerializedName(value="link")
    public SharingLink link;

    /**
     * Filled from a JSON array of strings; an absent key leaves null, not an empty list, so code
     * that iterates it needs a null check.
     */
    @SerializedName(value="roles")
    public List<String> roles;

    @SerializedName(value="shareId")
    public String shareId;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
