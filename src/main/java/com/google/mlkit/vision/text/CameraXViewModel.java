/*
 * Asks CameraX for the process camera provider on the first call to getProcessCameraProvider and
 * publishes it through LiveData once the future completes. The view model survives configuration
 * changes, so a re-created activity gets the same LiveData. An observer that subscribes after the
 * value is set receives it at once.
 */
package com.google.mlkit.vision.text;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Hands the card scanner screen the process camera provider once CameraX has started.
 */
public final class CameraXViewModel extends AndroidViewModel {
    private static final String TAG = "CameraXViewModel";
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        // Only the first call starts the request; later calls return the same LiveData.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
            // Runs on the main executor because setValue may only be called on the main thread.
            cameraProviderFuture.addListener(() -> {
                try {
                    // The listener runs once the future is done, so get() returns without waiting.
                    cameraProviderLiveData.setValue(cameraProviderFuture.get());
                } catch (ExecutionException | InterruptedException e) {
                    // The screen then shows no preview; it can still be closed.
                    Log.e(TAG, "Unhandled exception", e);
                }
            }, ContextCompat.getMainExecutor(getApplication()));
        }
        return cameraProviderLiveData;
    }
}
