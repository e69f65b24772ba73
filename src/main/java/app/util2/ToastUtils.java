/*
 * Shows centred toasts from any thread. showToast displays directly on the main thread, and
 * otherwise posts itself to a main-looper Handler, where the same check then passes. The
 * resource-id overload does nothing for a null context.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {

    public static void showLong(Context context, int resId) {
        if (context != null) {
            showLong(context, context.getString(resId));
        }
    }

    public static void showLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String text, int duration) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showToast(context, text, duration));
        }
    }

}
