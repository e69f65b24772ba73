package com.google.mlkit.vision.text;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.text.kotlin.CameraXLivePreviewActivity;

/**
 * Entry to the card scanner: gets the camera permission, opens the camera preview and hands its
 * result (RESULT_OK with a {@link CardInfo} under {@link #EXTRA_CARD_INFO}) back to the caller.
 */
public class CardScannerActivity extends AppCompatActivity {
    public static final String EXTRA_CARD_INFO = "card_info";

    private final ActivityResultLauncher<Intent> previewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                setResult(result.getResultCode(), result.getData());
                finish();
            });

    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                // Without the camera there is nothing to scan; the card is typed in instead.
                if (granted) {
                    startPreview();
                } else {
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the preview is already open, and its result still comes back here.
        if (savedInstanceState != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private void startPreview() {
        previewLauncher.launch(new Intent(this, CameraXLivePreviewActivity.class));
    }
}
