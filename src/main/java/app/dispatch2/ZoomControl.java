/*
 * Sets up camera zoom. It picks a zoom strategy from the camera characteristics, derives the zoom
 * state from that strategy's min and max, publishes an initial snapshot through LiveData, and
 * registers a listener that hands every capture result to the strategy. The constructor order
 * matters, because each step reads what the previous step set.
 */
package app.dispatch2;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import camera2compat.CharacteristicsCompat;
import cameracore.CameraLog;
import cameracore.ZoomInfo;
import requestoptions.RequestOptions;
import zoom.ZoomStateSnapshot;

import java.util.concurrent.Executor;

public final class ZoomControl {
    @NonNull
    public final ZoomImpl zoomImpl;
    public boolean initialized = false;
    public final LayoutGenerator cameraControl;
    /**
     * This initializer runs before the constructor body, but it reads zoomImpl only when a result
     * arrives, and that happens after registration at the end of the constructor. It always
     * returns false.
     */
    public LayoutGenerator.CaptureResultListener captureCallback = new LayoutGenerator.CaptureResultListener() {
        @Override
        public final boolean onCaptureResult(@NonNull TotalCaptureResult totalCaptureResult) {
            ZoomControl.this.zoomImpl.onCaptureResult(totalCaptureResult);
            return false;
        }
    };
    public final Executor executor;
    public final MutableLiveData<ZoomInfo> zoomLiveData;
    public final ZoomStateData zoomState;

    public interface ZoomImpl {
        float getMaxZoom();

        float getMinZoom();

        void onCaptureResult(@NonNull TotalCaptureResult totalCaptureResult);

        void resetZoom();

        void setCaptureRequestOptions(@NonNull RequestOptions.Builder builder);
    }

    public ZoomControl(@NonNull LayoutGenerator layoutGenerator, @NonNull CharacteristicsCompat characteristics, @NonNull Executor executor2) {
        this.cameraControl = layoutGenerator;
        this.executor = executor2;
        boolean hasZoomRatioRange = false;
        // CONTROL_ZOOM_RATIO_RANGE exists only from API 30, so older devices always use
        // LegacyZoomImpl.
        if (Build.VERSION.SDK_INT >= 30) {
            Range range;
            try {
                range = (Range) characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            } catch (AssertionError e) {
                CameraLog.w("ZoomControl", "AssertionError, fail to get camera characteristic.", e);
                range = null;
            }
            if (range != null) {
                hasZoomRatioRange = true;
            }
        }
        // Zoom ratio control when the camera reports a zoom ratio range, otherwise the fallback implementation.
        if (hasZoomRatioRange) {
            this.zoomImpl = new RatioZoomImpl(characteristics);
        } else {
            this.zoomImpl = new LegacyZoomImpl(characteristics);
        }
        // The zoom limits come from whichever strategy was chosen, so zoomImpl must be assigned
        // before this line.
        this.zoomState = new ZoomStateData(this.zoomImpl.getMinZoom(), this.zoomImpl.getMaxZoom());
        this.zoomState.initialize();
        this.zoomLiveData = new MutableLiveData<>(ZoomStateSnapshot.create(this.zoomState));
        // Registered last, so the callback can only run once zoomImpl and the zoom state exist.
        layoutGenerator.addCaptureResultListener(this.captureCallback);
    }
}
