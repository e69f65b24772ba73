/*
 * Finds up to 10 faces in a bitmap with android.media.FaceDetector and turns them into a
 * WDFaceResult whose coordinates are fractions of the bitmap size. Each face with confidence above
 * 0.3 becomes a square box centred on its eye midpoint, with a side of twice the eye distance. The
 * kept faces are also merged into one bounding box clipped to the 0..1 range, and the first kept
 * midpoint becomes the face point. When no face passes, the total box is null, the list is empty
 * and the point stays at (-2, -2), the sentinel the manager also uses for a missing result.
 */
package app.facedata.base;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.Logger;
import text.MessageBuilder;
import app.ui.LogStringHelpers;

public final class AndroidFaceDetector implements FaceDetectStrategy {
    /**
     * The threshold is exclusive: a face with confidence exactly 0.3 is dropped here and in the
     * bounding-box loops, which repeat the same test.
     */
    private static final double MIN_CONFIDENCE = 0.3;
    
    @Override
    public WDFaceResult detect(Bitmap bitmap, Photo photo) {
        // (-2, -2) marks "no usable face point"; it is overwritten only when at least one face is
        // kept and a center can be formed.
        PointF facePoint = new PointF(-2.0F, -2.0F);
        // The array length matches the maximum passed to the detector; findFaces fills slots up to
        // the number found and leaves the rest null, so the loops must skip null entries.
        FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 10);
        FaceDetector.Face[] faces = new FaceDetector.Face[10];
        detector.findFaces(bitmap, faces);
        
        List<PointF> detectedPoints = new ArrayList<>();
        List<WDFace> detectedFaces = new ArrayList<>();
        
        // Process detected faces
        for (int i = 0; i < faces.length; i++) {
            FaceDetector.Face detectedFace = faces[i];
            if (detectedFace != null && detectedFace.confidence() > MIN_CONFIDENCE) {
                PointF eyesDistancePoint = new PointF();
                detectedFace.getMidPoint(eyesDistancePoint);
                detectedPoints.add(eyesDistancePoint);

                WDFace face = new WDFace();
                // Worked example: in a 400x300 bitmap, midpoint (200,150) and eye distance 50 give
                // x = 150/400 = 0.375, y = 100/300 ≈ 0.333, width = 100/400 = 0.25 and height =
                // 100/300 ≈ 0.333.
                face.x = (eyesDistancePoint.x - detectedFace.eyesDistance()) / bitmap.getWidth();
                face.y = (eyesDistancePoint.y - detectedFace.eyesDistance()) / bitmap.getHeight();
                face.width = (detectedFace.eyesDistance() * 2f) / bitmap.getWidth();
                face.height = (detectedFace.eyesDistance() * 2f) / bitmap.getHeight();
                detectedFaces.add(face);
            }
        }

        WDFace totalFace = null;
        if (detectedPoints.size() > 0) {
            // Calculate total face area
            int firstIndex = 0;
            // This loop always ends because detectedPoints is non-empty, so some slot passes the
            // same test. Seeding the rectangle with a real face lets the min/max updates below
            // start from actual bounds instead of zero.
            while (faces[firstIndex] == null || faces[firstIndex].confidence() <= MIN_CONFIDENCE) {
                firstIndex++;
            }
            FaceDetector.Face firstFace = faces[firstIndex];
            PointF eyesDistancePoint = new PointF();
            firstFace.getMidPoint(eyesDistancePoint);
            // Same square as the per-face box, in pixels: left/top are the midpoint minus the eye
            // distance, and right/bottom are the midpoint plus the eye distance.
            RectF totalRect = new RectF(
                eyesDistancePoint.x - firstFace.eyesDistance(),
                eyesDistancePoint.y - firstFace.eyesDistance(),
                eyesDistancePoint.x - firstFace.eyesDistance() + 2 * firstFace.eyesDistance(),
                eyesDistancePoint.y - firstFace.eyesDistance() + 2 * firstFace.eyesDistance()
            );

            // Calculate bounding box for all faces
            for (int i = firstIndex + 1; i < faces.length; i++) {
                FaceDetector.Face face = faces[i];
                if (face != null && face.confidence() > MIN_CONFIDENCE) {
                    PointF midPoint = new PointF();
                    face.getMidPoint(midPoint);
                    
                    float left = midPoint.x - face.eyesDistance();
                    float top = midPoint.y - face.eyesDistance();
                    float right = midPoint.x - face.eyesDistance() + 2 * face.eyesDistance();
                    float bottom = midPoint.y - face.eyesDistance() + 2 * face.eyesDistance();
                    
                    if (left < totalRect.left) totalRect.left = left;
                    if (right > totalRect.right) totalRect.right = right;
                    if (top < totalRect.top) totalRect.top = top;
                    if (bottom > totalRect.bottom) totalRect.bottom = bottom;
                }
            }

            // Create total face from bounding box
            totalFace = new WDFace();
            totalFace.x = totalRect.left / bitmap.getWidth();
            totalFace.y = totalRect.top / bitmap.getHeight();
            totalFace.width = totalRect.width() / bitmap.getWidth();
            totalFace.height = totalRect.height() / bitmap.getHeight();

            // Adjust face bounds
            if (totalFace.x < 0) {
                totalFace.width += totalFace.x;
                totalFace.x = 0;
            }
            if (totalFace.x + totalFace.width > 1) {
                totalFace.width = 1 - totalFace.x;
            }
            if (totalFace.y < 0) {
                totalFace.height += totalFace.y;
                totalFace.y = 0;
            }
            if (totalFace.y + totalFace.height > 1) {
                totalFace.height = 1 - totalFace.y;
            }

            // Calculate center point
            List<Float> x = new ArrayList<>();
            List<Float> y = new ArrayList<>();
            for (PointF point : detectedPoints) {
                // Midpoints with a zero or negative coordinate are not counted. If none remain,
                // centerPoint stays null and the face point falls back to the sentinel.
                if (point.x > 0 && point.y > 0) {
                    x.add(point.x);
                    y.add(point.y);
                }
            }

            PointF centerPoint = null;
            if (x.size() > 0) {
                if (x.size() == 1) {
                    centerPoint = detectedPoints.get(0);
                } else {
                    Collections.sort(x);
                    Collections.sort(y);
                    float centerX = (x.get(0) + x.get(x.size() - 1)) / 2f;
                    float centerY = (y.get(0) + y.get(y.size() - 1)) / 2f;
                    centerPoint = new PointF(centerX, centerY);
                }
            }

            // The stored point is the first kept face's midpoint scaled by the bitmap size; for
            // example, (200,150) in a 400x300 bitmap becomes (0.5, 0.5).
            if (centerPoint != null) {
                facePoint.x = detectedPoints.get(0).x / bitmap.getWidth();
                facePoint.y = detectedPoints.get(0).y / bitmap.getHeight();
            } else {
                facePoint.x = -2.0F;
                facePoint.y = -2.0F;
                Logger.e("a", "getCenterPoint: calCenter error " + detectedPoints);
            }

            LogStringHelpers.logIntValue(MessageBuilder.of("getCenterPoint: success id = ").append(photo.id)
                .append(" name = ").append(photo.name)
                .append(" bmp width = ").append(bitmap.getWidth())
                .append(" height = ").append(bitmap.getHeight())
                .append("  photo width = ").append(photo.width)
                .append(" height = "), photo.height, "a");
        } else {
            Logger.e("a", MessageBuilder.of("getCenterPoint: failed id = ").append(photo.id)
                .append(" name = ").append(photo.name)
                .append(" bmp width = ").append(bitmap.getWidth())
                .append(" height = ").append(bitmap.getHeight())
                .append("  photo width = ").append(photo.width)
                .append(" height = ").append(photo.height).toString());
            facePoint.x = -2.0F;
            facePoint.y = -2.0F;
        }

        return new WDFaceResult(totalFace, detectedFaces, facePoint);
    }
}
