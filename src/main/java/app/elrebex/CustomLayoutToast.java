/*
 * Builds toasts from the platform's own transient_notification layout, looked up by name at run
 * time, and falls back to a plain Toast.makeText when any step of that fails.
 */
package app.elrebex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class CustomLayoutToast extends Toast {
    public CustomLayoutToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast result;
        // A missing layout or message id resolves to 0, which makes inflation or setText throw.
        // The catch-all turns any such failure into the standard toast, so callers still get a
        // Toast back.
        try {
            result = new CustomLayoutToast(context);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService("layout_inflater");
            Resources res = context.getResources();
            View v = inflate.inflate(res.getIdentifier("transient_notification", "layout", "android"), null);
            TextView tv = v.findViewById(res.getIdentifier("message", "id", "android"));
            tv.setText(text);
            result.setView(v);
            result.setDuration(duration);
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            result = Toast.makeText(context, text, duration);
            return result;
        }
    }

    public static Toast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // The text is resolved outside the try block, so a bad resId throws NotFoundException to
        // the caller instead of falling back.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
