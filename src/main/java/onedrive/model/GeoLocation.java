/*
 * Gson-mapped location given as altitude, latitude and longitude; the fields are boxed Doubles, so
 * a missing key leaves null rather than 0.0.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

/**
 * The type Geo location.
 */
public class GeoLocation implements IJsonBackedObject {

    @SerializedName(value="altitude")
    public Double altitude;

    @SerializedName(value="latitude")
    public Double latitude;

    @SerializedName(value="longitude")
    public Double longitude;

    /**
     * Keeps none of the raw JSON it is handed.
     */
    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
