/*
 * Waits for the camera provider from CameraXViewModel, then binds a preview and a keep-latest
 * image analysis of the back camera to this activity's lifecycle. processAnalyzedImage passes each
 * frame to a TextRecognitionProcessor, together with the GraphicOverlay. Card details come back
 * through onCardScanSuccess, which finishes with RESULT_OK and the CardInfo. The close button
 * finishes with RESULT_CANCELED. The processor is stopped before each rebind and in onDestroy.
 */
package com.google.mlkit.vision.text.kotlin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.mlkit.vision.text.CameraXViewModel
import com.google.mlkit.vision.text.CardInfo
import com.google.mlkit.vision.text.CardScanCallback
import com.google.mlkit.vision.text.CardScannerActivity
import com.google.mlkit.vision.text.GraphicOverlay
import com.google.mlkit.vision.text.kotlin.textdetector.TextRecognitionProcessor
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.zalrolix.fpuk.R

/**
 * Camera preview of the card scanner: the back camera's frames go to text recognition, and the
 * first frame that yields the card's details ends the screen with them.
 */
class CameraXLivePreviewActivity : AppCompatActivity(), CardScanCallback {

    private lateinit var previewView: PreviewView
    private lateinit var graphicOverlay: GraphicOverlay
    /**
     * Null until the first bind; frames that arrive before then are closed without being
     * processed.
     */
    private var imageProcessor: VisionProcessorBase<*>? = null
    /**
     * Set again on each bind, so the overlay takes its image size from the first frame of the new
     * analysis.
     */
    private var needUpdateGraphicOverlayImageSourceInfo = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camerax_live_preview)
        previewView = findViewById(R.id.preview_view)
        graphicOverlay = findViewById(R.id.graphic_overlay)
        findViewById<View>(R.id.iv_close).setOnClickListener { v -> handleViewClick(this, v) }
        // Because the view model keeps the provider, an activity re-created after rotation is
        // handed it at once and binds again.
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(CameraXViewModel::class.java)
            .processCameraProvider
            .observe(this) { provider -> bindUseCases(provider) }
    }

    private fun bindUseCases(cameraProvider: ProcessCameraProvider) {
        // Clears the use cases of any earlier binding and stops the old processor before a new one
        // replaces it.
        cameraProvider.unbindAll()
        imageProcessor?.stop()
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        imageProcessor = TextRecognitionProcessor(this, TextRecognizerOptions.DEFAULT_OPTIONS, this)
        needUpdateGraphicOverlayImageSourceInfo = true
        // Frames that arrive while one is still being analysed are dropped, so recognition always
        // works on the newest frame.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // The analyser runs on the main thread, so it can change the overlay and this activity's
        // fields directly.
        analysis.setAnalyzer(ContextCompat.getMainExecutor(this)) { imageProxy -> processAnalyzedImage(this, imageProxy) }
        // Tied to the lifecycle, the camera starts and stops with this activity.
        cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    }

    override fun onCardScanSuccess(cardInfo: CardInfo) {
        // Later frames may report the card again while the screen closes.
        if (isFinishing) {
            return
        }
        // CardScannerActivity's previewLauncher receives this result and passes it to its own
        // caller.
        setResult(Activity.RESULT_OK, Intent().putExtra(CardScannerActivity.EXTRA_CARD_INFO, cardInfo))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        imageProcessor?.stop()
    }

    companion object {
        /** The only control on the screen is the close button: it ends the scan without a card. */
        @JvmStatic
        fun handleViewClick(activity: CameraXLivePreviewActivity, view: View) {
            // RESULT_CANCELED carries no intent, so the caller gets no CardInfo.
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }

        /** Hands one analysed frame to the text recognizer. */
        @JvmStatic
        fun processAnalyzedImage(activity: CameraXLivePreviewActivity, imageProxy: ImageProxy) {
            val processor = activity.imageProcessor
            if (processor == null) {
                // An ImageProxy that is not closed would stop further frames from being delivered
                // to the analysis.
                imageProxy.close()
                return
            }
            if (activity.needUpdateGraphicOverlayImageSourceInfo) {
                // The overlay maps positions in the upright image, so width and height swap for
                // a turned frame.
                val rotation = imageProxy.imageInfo.rotationDegrees
                // For example, a 640x480 frame with a rotation of 90 is reported as 480x640. The
                // flag is false because only the back camera is bound.
                if (rotation == 0 || rotation == 180) {
                    activity.graphicOverlay.setImageSourceInfo(imageProxy.width, imageProxy.height, false)
                } else {
                    activity.graphicOverlay.setImageSourceInfo(imageProxy.height, imageProxy.width, false)
                }
                activity.needUpdateGraphicOverlayImageSourceInfo = false
            }
            processor.processImageProxy(imageProxy, activity.graphicOverlay)
        }
    }
}
