package app.config;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Creates basic graphics objects once so that their classes are already loaded when needed.
 */
public final class GraphicsPrewarm {
    /**
     * Construction alone does the work; the objects are discarded at once.
     */
    public GraphicsPrewarm() {
        new Canvas();
        new Rect();
        new Paint().setAntiAlias(true);
    }
}
