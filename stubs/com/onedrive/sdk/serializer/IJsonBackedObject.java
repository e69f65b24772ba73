// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served): a model
// object that keeps the raw JSON it was read from.
package com.onedrive.sdk.serializer;

import com.google.gson.JsonObject;

public interface IJsonBackedObject {
    void setRawObject(ISerializer serializer, JsonObject json);
}
