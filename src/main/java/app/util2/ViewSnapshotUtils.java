package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Draws a laid-out view into a bitmap of its size.
 */
public final class ViewSnapshotUtils {

    /**
     * Returns null for a null view or one not yet measured (0 width or height).
     */
    public static Bitmap getSnapshotOfView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // see-through parts show the white page behind the view, not black
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
