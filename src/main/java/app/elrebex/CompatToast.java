/*
 * Wraps a toast so it is only shown while the caller is still usable. The toast is built on the
 * application context, while the caller's own context is held only weakly and checked again when
 * show is called.
 */
package app.elrebex;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class CompatToast {
    public WeakReference<Context> context;
    public Toast toast;

    public static CompatToast makeText(Context context, CharSequence text, int duration) {
        CompatToast toast = new CompatToast();
        toast.context = new WeakReference<>(context);
        toast.toast = CustomLayoutToast.makeText(context.getApplicationContext(), text, duration);
        return toast;
    }

    public static CompatToast makeText(Context context, int resId, int duration) {
        CompatToast toast = new CompatToast();
        toast.context = new WeakReference<>(context);
        toast.toast = CustomLayoutToast.makeText(context.getApplicationContext(), resId, duration);
        return toast;
    }

    /**
     * Does nothing if the toast failed to build or the caller was garbage-collected. An Activity
     * caller is skipped once it is finishing, and a BadTokenException from the window manager is
     * logged instead of thrown.
     */
    public final void show() {
        Context context = this.context.get();
        if (this.toast != null && context != null) {
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                try {
                    this.toast.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
