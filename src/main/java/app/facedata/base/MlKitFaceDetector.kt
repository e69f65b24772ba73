/*
 * Runs ML Kit face detection on a bitmap and turns the result into a WDFaceResult holding
 * fractions of the image size. init builds the detector once, with a minimum face size chosen from
 * the app's product type. detect blocks on a latch until the asynchronous Task finishes. It then
 * returns the union of all face boxes clamped to 0..1, one box per face and a point from
 * getProminentPoint. On a null bitmap, no faces, failure or interrupt, it returns no total, an
 * empty list and the point (-2, -2).
 */
package app.facedata.base

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import app.context.AppController
import app.product.ProductType
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.mode.WDFace
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import java.util.concurrent.CountDownLatch

class MlKitFaceDetector(): FaceDetectStrategy {
    private val detector:FaceDetector

    init {
        // ML Kit reads the minimum face size as head width over image width. On a 1000 px wide
        // photo, PhotoBooks (0.14) skips faces narrower than about 140 px, while Gifts and the
        // no-product-type case (0.04) keep faces down to about 40 px.
        val minFaceSize = if (AppController.getInstance().config.hasProductType()) {
            when (AppController.getInstance().config.productType) {
                ProductType.PhotoBooks -> 0.14f
                ProductType.Gifts -> 0.04f
                else -> 0.13f
            }
        } else {
            0.04f
        }
        // All landmarks are needed because getProminentPoint reads the eye and nose base
        // landmarks.
        val realTimeOpts = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setMinFaceSize(minFaceSize)
            .build()

        detector = FaceDetection.getClient(realTimeOpts)
    }

    override fun detect(bmp: Bitmap?, photo: Photo?): WDFaceResult {
        var faceTotal: WDFace? = null
        var faceList = ArrayList<WDFace>()
        //center of all the faces
        var point = PointF(-2.0F, -2.0F)

        if (null == bmp) {
            return WDFaceResult(faceTotal, faceList, point)
        }

        // Both listeners count down, so a failure also releases the wait. The latch's
        // countDown/await pair makes the listener's writes to these locals visible to the awaiting
        // thread.
        val cdl = CountDownLatch(1)
        val image = InputImage.fromBitmap(bmp, 0)
        detector.process(image).addOnSuccessListener { facelist: MutableList<Face> ->
            if (facelist.isNotEmpty()) {
                //Rect enclosing all faces, calculated in pixels
                val facelistCopy = facelist
                val combinedRect = getTotalFaceRect(facelist)

                faceTotal = WDFace()

                // Pixel values are divided by the bitmap size; for example, left 250 on a 1000 px
                // wide bitmap gives x 0.25.
                faceTotal!!.x = combinedRect.left.toDouble() / bmp.width
                faceTotal!!.y = combinedRect.top.toDouble() / bmp.height
                faceTotal!!.width = combinedRect.width().toDouble() / bmp.width
                faceTotal!!.height = combinedRect.height().toDouble() / bmp.height

                val minCoord = 0.0
                val maxCoord = 1.0

                // Boxes can extend past the bitmap edges, so the total is clamped and its size
                // shrinks by the overhang. x -0.02 with width 0.30 becomes x 0 with width 0.28,
                // and x 0.9 with width 0.2 becomes width 0.1.
                if (faceTotal!!.x < minCoord) {
                    faceTotal!!.width = faceTotal!!.width + faceTotal!!.x
                    faceTotal!!.x = minCoord
                }

                if (faceTotal!!.x + faceTotal!!.width > maxCoord) {
                    faceTotal!!.width = maxCoord - faceTotal!!.x
                }

                if (faceTotal!!.y < minCoord) {
                    faceTotal!!.height = faceTotal!!.height + faceTotal!!.y
                    faceTotal!!.y = minCoord
                }

                if (faceTotal!!.y + faceTotal!!.height > maxCoord) {
                    faceTotal!!.height = maxCoord - faceTotal!!.y
                }

                val prominentPoint = getProminentPoint(facelistCopy)
                //The coordinates of the center of all faces as a fraction of the image size
                if (prominentPoint != null) {
                    point.x = prominentPoint.x / bmp.width
                    point.y = prominentPoint.y / bmp.height
                }

                // Save each face's coordinates relative to the image size
                for (f in facelistCopy) {
                    val face = WDFace()
                    face.x = f.boundingBox.left.toDouble() / bmp.width
                    face.y = f.boundingBox.top.toDouble() / bmp.height
                    face.width = (f.boundingBox.width()).toDouble() / bmp.width
                    face.height = (f.boundingBox.height()).toDouble() / bmp.height
                    faceList.add(face)
                }
            }
            cdl.countDown()
        }.addOnFailureListener { cdl.countDown() }

        try {
            // Blocks until a listener counts down. Task listeners run on the main thread by
            // default, so this must be called off it. On an interrupt the thread's interrupt
            // status is kept and an empty result is returned.
            cdl.await()
        } catch (ee: InterruptedException) {
            Thread.currentThread().interrupt()
            // Fresh empty values are returned here instead of faceTotal and faceList, which the
            // listener may still be writing.
            return WDFaceResult(null, ArrayList<WDFace>(), PointF(-2.0F, -2.0F))
        }

        return WDFaceResult(faceTotal, faceList, point)
    }

    /**
     * Calculates the Rect you would need to capture all faces
     */
    private fun getTotalFaceRect(faceList: MutableList<Face>): Rect {
        // Each edge takes the extreme over all boxes. For example, (10, 20, 110, 140) and (200, 5,
        // 260, 90) give Rect(10, 5, 260, 140). The 0 fallbacks only apply to an empty list, which
        // detect never passes.
        val minLeft = faceList.minOfOrNull { face -> face.boundingBox.left } ?: 0
        val minTop = faceList.minOfOrNull { face -> face.boundingBox.top } ?: 0
        val maxRight = faceList.maxOfOrNull { face -> face.boundingBox.right } ?: 0
        val maxBottom = faceList.maxOfOrNull { face -> face.boundingBox.bottom } ?: 0

        return Rect(minLeft, minTop, maxRight, maxBottom)
    }

    /**
     * Calculates the point midway between the outermost face points. Each face contributes the middle of its eyes,
     * or its nose base if the eyes are not both found.
     */
    private fun getProminentPoint(faces: MutableList<Face>): PointF? {
        val centerPoints = ArrayList<PointF>()

        for (face in faces) {
            val leftEye = face.getLandmark(FaceLandmark.LEFT_EYE)
            val rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE)
            val center = face.getLandmark(FaceLandmark.NOSE_BASE)

            val twoPointsValue = 2f

            var point: PointF? = null

            // A face with neither both eyes nor a nose base adds no point.
            if(leftEye != null && rightEye != null) {
                point = PointF((leftEye.position.x + rightEye.position.x) / twoPointsValue, (leftEye.position.y + rightEye.position.y) / twoPointsValue)
            } else if (center != null) {
                point = center.position
            }
            if (point != null) {
                centerPoints.add(point)
            }
        }
        var returnValue : PointF? = null
        // The result is the centre of the points' bounding box, not their mean. Points (100, 50),
        // (300, 200) and (200, 10) give x (100 + 300) / 2 = 200 and y (10 + 200) / 2 = 105.
        if (centerPoints.size >= 2) {
            centerPoints.sortWith(XCoordinateComparator())

            val middleX = (centerPoints.first().x + centerPoints.last().x) / 2f
            centerPoints.sortWith(YCoordinateComparator())
            val middleY = (centerPoints.first().y + centerPoints.last().y) / 2f

            returnValue = PointF(middleX, middleY)
        } else if(centerPoints.size == 1) {
            returnValue = centerPoints.first()
        }
        // Null when no face gave a point, which leaves detect's point at (-2, -2).
        return returnValue
    }
}
