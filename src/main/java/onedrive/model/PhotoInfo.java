/*
 * Gson-mapped photo metadata: camera make and model, exposure numerator and denominator, focal
 * length, f-number, capture time and ISO, each from the JSON key in its SerializedName;
 * setRawObject keeps nothing.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.Calendar;

/**
 * The type Photo info.
 */
public class PhotoInfo implements IJsonBackedObject {

    @SerializedName(value="cameraMake")
    public String cameraMake;

    @SerializedName(value="cameraModel")
    public String cameraModel;

    /**
     * Boxed Double like the other numbers here, so a missing key leaves null, which must be
     * checked before unboxing.
     */
    @SerializedName(value="exposureDenominator")
    public Double exposureDenominator;

    @SerializedName(value="exposureNumerator")
    public Double exposureNumerator;

    @SerializedName(value="focalLength")
    public Double focalLength;

    @SerializedName(value="fNumber")
    public Double fNumber;

    @SerializedName(value="takenDateTime")
    public Calendar takenDateTime;

    @SerializedName(value="iso")
    public Integer iso;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject json) {}
}
