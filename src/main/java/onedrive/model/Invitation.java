/*
 * Gson-mapped invitation record of email, invitedBy, a sign-in flag, a send status and an error
 * URL, each taken from the JSON key in its SerializedName; setRawObject keeps nothing else.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import onedrive.extensions.IdentitySet;

/**
 * The type Invitation.
 */
public class Invitation implements IJsonBackedObject {

    @SerializedName(value="email")
    public String email;

    @SerializedName(value="invitedBy")
    public IdentitySet invitedBy;

    /**
     * Boxed Boolean, so null marks an absent key and is distinct from false.
     */
    @SerializedName(value="signInRequired")
    public Boolean signInRequired;

    @SerializedName(value="sendInvitationStatus")
    public String sendInvitationStatus;

    @SerializedName(value="inviteErrorResolveUrl")
    public String inviteErrorResolveUrl;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
