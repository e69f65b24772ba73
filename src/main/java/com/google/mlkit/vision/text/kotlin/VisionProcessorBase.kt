package com.google.mlkit.vision.text.kotlin

import android.content.Context
import androidx.annotation.OptIn
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.GraphicOverlay

/**
 * Runs a detector over camera frames: each frame goes to [detectInImage], the result to
 * [onSuccess] or [onFailure], and the frame is closed when detection ends so the camera sends the
 * next one.
 */
abstract class VisionProcessorBase<T>(context: Context) {

    private var isShutdown = false

    @OptIn(ExperimentalGetImage::class)
    fun processImageProxy(image: ImageProxy, graphicOverlay: GraphicOverlay) {
        val mediaImage = image.image
        if (isShutdown || mediaImage == null) {
            image.close()
            return
        }
        detectInImage(InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees))
            .addOnSuccessListener { results ->
                // A result that arrives after stop() is dropped.
                if (!isShutdown) {
                    onSuccess(results, graphicOverlay)
                }
            }
            .addOnFailureListener { e -> onFailure(e) }
            .addOnCompleteListener { task -> closeImage(image, task) }
    }

    open fun stop() {
        isShutdown = true
    }

    abstract fun detectInImage(image: InputImage): Task<T>

    abstract fun onSuccess(results: T, graphicOverlay: GraphicOverlay)

    abstract fun onFailure(e: Exception)

    companion object {
        /** Closes the frame once its detection task has finished. */
        @JvmStatic
        fun closeImage(image: ImageProxy, task: Task<*>) {
            image.close()
        }
    }
}
