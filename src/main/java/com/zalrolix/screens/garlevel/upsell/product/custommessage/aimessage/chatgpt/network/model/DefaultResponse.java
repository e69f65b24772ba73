/*
 * Holds one JSON reply from the chat network API, filled in by Gson through the @SerializedName
 * keys. The @Parcel annotation lets Parceler wrap it for a Bundle or an Intent. The getters only
 * return the public fields.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.network.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class DefaultResponse {

    @SerializedName("echo")
    public String echo;

    /**
     * Gson leaves an absent key at the Java default, so a reply without error_code reads 0 and a
     * reply without success reads false.
     */
    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("message")
    public String message;

    @SerializedName("reference")
    public String reference;

    @SerializedName("result")
    public String result;

    @SerializedName("success")
    public boolean success;

    @SerializedName("thread_key")
    public String threadKey;

    @SerializedName("title")
    public String title;

    public String getEcho() {
        return echo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getReference() {
        return reference;
    }

    public String getResult() {
        return result;
    }

    public String getThreadKey() {
        return threadKey;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSuccess() {
        return success;
    }
}
