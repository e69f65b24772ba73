// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): there is no face
// model on this machine, so the detector it hands out finds no faces in any image.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return image -> Tasks.forResult(Collections.emptyList());
    }
}
