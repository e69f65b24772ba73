/*
 * Dialog button handler that, whichever button was pressed, calls the static saveAndFinish on the
 * editor activity it was built with.
 */
package app.imageedit;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.edit.CALEditorActivity;

public final class EditorCloseListener implements DialogInterface.OnClickListener {
    public final CALEditorActivity activity;
    public EditorCloseListener(CALEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CALEditorActivity.saveAndFinish(this.activity);
    }
}
