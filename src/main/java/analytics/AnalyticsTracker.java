/*
 * Sends one analytics event for each checked photo, carrying how many faces were found and where
 * the photo came from, through a single shared instance.
 */
package analytics;

import java.util.HashMap;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import app.ui3.AnalyticsHelper;

/**
 * Reports what face detection found in a photo that the customer put into a design.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker sInstance = new AnalyticsTracker();

    public static AnalyticsTracker getsInstance() {
        return sInstance;
    }

    public void trackFaceResult(WDFaceResult result, Photo photo) {
        HashMap<String, Object> properties = new HashMap<>();
        // A null face list counts as zero faces, and a photo with no source sends an empty string.
        properties.put("FaceCount", result.faces != null ? result.faces.size() : 0);
        properties.put("PhotoSource", photo.from != null ? photo.from.name() : "");
        AnalyticsHelper.logEventWithProperties("GarleVel.Designer.AddPhoto.FaceResult", properties);
    }
}
