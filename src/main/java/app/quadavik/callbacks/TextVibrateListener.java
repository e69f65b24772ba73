/*
 * Vibrates the device briefly whenever a TextTouchView reports a gesture going out of bounds.
 */
package app.quadavik.callbacks;

import android.content.Context;
import android.os.Vibrator;

import com.zalrolix.views.TextTouchView;
import com.zalrolix.views.quadavik.QuadaVik;

public final class TextVibrateListener implements TextTouchView.TouchBoundsListener {
    public final QuadaVik view;

    public TextVibrateListener(final QuadaVik view) {
        this.view = view;
    }

    @Override
    public void onOutOfBounds() {
        // The Vibrator is fetched lazily and cached on the QuadaVik, so every listener sharing
        // that view reuses it.
        if (null == view.vibrator) {
            view.vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);/* just need once */
        }
        view.vibrator.vibrate(50);/* vibrate 50 milliseconds */
    }
}
