/*
 * A PointFactory subclass that only stores a non-null b_2 given at construction and adds no
 * behaviour of its own.
 */
package app.callbacks;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import app.callback.PointFactory;

public final class PreviewStateHolder extends PointFactory {
    @NonNull
    public final androidx.camera.view.b_2 previewTransform;

    static {
        new PointF(2.0f, 2.0f);
    }

    public PreviewStateHolder(@NonNull androidx.camera.view.b_2 previewTransform) {
        this.previewTransform = previewTransform;
    }
}
