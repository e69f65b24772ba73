/*
 * Dialog button handler that posts the given Runnable to the editor activity's m_handler instead
 * of running it inside the click callback, so it runs later; if that handler is null the click
 * does nothing.
 */
package app.imageedit;

import android.content.DialogInterface;
import android.os.Handler;

import com.zalrolix.calendar.workflow.pages.edit.CALEditorActivity;

public final class EditorPostClickListener implements DialogInterface.OnClickListener {
    public final CALEditorActivity activity;
    public final Runnable action;

    public EditorPostClickListener(CALEditorActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Handler handler = this.activity.m_handler;
        if (handler != null) {
            handler.post(action);
        }
    }
}
