package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * The EXIF tags of one image stream, read once when constructed.
 */
public class Exif {

    private final ExifInterface exifInterface;

    public Exif(InputStream inputStream) throws IOException {
        exifInterface = new ExifInterface(inputStream);
    }

    /**
     * The tag's integer value, or defaultValue when the tag is missing or not a number.
     */
    public int getInt(int defaultValue, String tag) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }

    public String getString(String tag) {
        return exifInterface.getAttribute(tag);
    }

    /**
     * Latitude and longitude in degrees, or null when the image has no GPS tags.
     */
    public double[] getLatLong() {
        return exifInterface.getLatLong();
    }
}
