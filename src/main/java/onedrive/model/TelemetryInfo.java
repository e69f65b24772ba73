/*
 * Gson-mapped holder for one string, onClickTelemetryUrl, read from the same JSON key; it is null
 * when the key is absent, and setRawObject stores nothing.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

/**
 * The type Telemetry info.
 */
public class TelemetryInfo implements IJsonBackedObject {

    @SerializedName(value="onClickTelemetryUrl")
    public String onClickTelemetryUrl;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
