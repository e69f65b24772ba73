/*
 * Wraps a long-click listener and a target view so that the callback can be posted to a Handler
 * and run later. The mode value picks a switch branch, and both branches call onLongClick on the
 * stored view when the listener is non-null, ignoring its return value.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

public final class LongClickRunnable implements Runnable {
    public final int mode;
    public final View.OnLongClickListener listener;
    public final View view;

    public LongClickRunnable(View.OnLongClickListener longClickListener, TextView view, int i) {
        this.mode = i;
        this.listener = longClickListener;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (mode) {
            case 0:
                View.OnLongClickListener listener = this.listener;
                if (listener != null) {
                    listener.onLongClick(view);
                }
                return;
            default:
                View.OnLongClickListener listener2 = this.listener;
                if (listener2 != null) {
                    listener2.onLongClick(view);
                }
                return;
        }
    }
}
