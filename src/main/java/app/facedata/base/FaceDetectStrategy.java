/*
 * Contract shared by face detectors: bitmap and photo in, WDFaceResult out.
 */
package app.facedata.base;

import android.graphics.Bitmap;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public interface FaceDetectStrategy {
    WDFaceResult detect(Bitmap bitmap, Photo photo);
}
